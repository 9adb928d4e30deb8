/*
 * Background thread that turns a GPS coordinate, given as comma-separated degree, minute and
 * second fractions, into a city name using Baidu's geocoder web service. run converts both strings
 * to decimal degrees, issues an HTTP GET and reads the whole response body. It takes
 * result.addressComponent.city from the JSON and posts it to the handler in a Bundle under the key
 * city. The message is sent after all error handling, so the handler hears back either way, with
 * an empty city on failure. Launch it with start() so the network call stays off the calling
 * thread.
 */
package com.bramerel.business.tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据经纬度获取所在城市--从百度服务器获取
 */
public class GetCityNetwork extends Thread {
    private Handler handler;
    private String latitude,longitude;
    public GetCityNetwork(String latitude,String longitude,Handler handler) {
        this.latitude=latitude;
        this.longitude=longitude;
        this.handler=handler;
    }
    @Override
    public void run() {
        StringBuilder builder = new StringBuilder();
        URL serverAddress = null;
        String city="";
        try {
            // Coordinates go in latitude,longitude order; a string that fails to parse is sent as
            // 0.0.
            serverAddress = new URL("http://api.map.baidu.com/geocoder?location="
                    + Double.toString(getDecimalDegrees(latitude)) + "," + Double.toString(getDecimalDegrees(longitude))
                    + "&output=json");
            Log.e("location",serverAddress.toString());

            // 需要在 AndroidManifest.xml 中声明网络权限
            HttpURLConnection connection = (HttpURLConnection) serverAddress.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            // A read that exceeds 10 seconds throws, is caught below and leaves city empty.
            connection.setReadTimeout(10 * 1000);
            connection.connect();

            try {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String str;
                while ((str = br.readLine()) != null) {
                    builder.append(str);
                }
                br.close();
                Log.e("location",builder.toString());
                try {
                    JSONObject jo1=new JSONObject(builder.toString());
                    // Each level is parsed again from its string form; a missing key throws
                    // JSONException, which is logged, and city stays empty.
                    String str1=jo1.getString("result");
                    JSONObject jo2=new JSONObject(str1);
                    str1=jo2.getString("addressComponent");
                    JSONObject jo3=new JSONObject(str1);
                    city=jo3.getString("city");
                    Log.e("location",city);
                }catch (JSONException e){
                    Log.e("location","失败");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("location" + e);
        }
        Message msg=handler.obtainMessage();
        Bundle b=new Bundle();
        b.putString("city",city);
        msg.setData(b);
        handler.sendMessage(msg);
    }
    /**
     * 将度分秒转化成为经纬度的double类型
     */
    private double getDecimalDegrees(String tmp) {
        double location = 0;
        try {
            // Expects three comma-separated fractions: 30/1,15/1,3600/100 gives 30 + 15/60 +
            // 36/3600 = 30.26. No hemisphere sign is applied, and a null or comma-less string
            // yields 0.
            String degree = tmp.substring(0, tmp.indexOf(","));
            String minute = tmp.substring(tmp.indexOf(",") + 1,
                    tmp.lastIndexOf(","));
            String second = tmp.substring(tmp.lastIndexOf(",") + 1,
                    tmp.length());

            location = FractoDouble(degree) + FractoDouble(minute) / 60
                    + FractoDouble(second) / 3600;

        } catch (Exception e) {

        }
        return location;
    }

    private double FractoDouble(String frac) {
        double d = 0;
        try {
            String numerator = frac.substring(0, frac.indexOf("/"));
            String denominator = frac.substring(frac.indexOf("/") + 1, frac.length());
            // A missing slash or unparsable part gives 0, while a zero denominator gives Infinity
            // or NaN instead of throwing.
            d = Double.parseDouble(numerator) / Double.parseDouble(denominator);
        } catch (Exception e) {

        }
        return d;
    }

}
