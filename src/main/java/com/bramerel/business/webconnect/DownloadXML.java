/*
 * Downloads an XML image list named after a number, parses it with ParseXMLImages and hands the
 * result to the caller's Handler. The URL is xml_address, then bsq_number, then ".xml", so prefix
 * P and number "42" give "P42.xml". On success, one Message carries "second", "subtitle", "imgUrl"
 * and the "imglist" list of url/size maps.
 */
package com.bramerel.business.webconnect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadXML extends Thread{
	private String bsq_number;
	private String xml_address;
	private Handler handler;
	private HashMap<String, Object> imageInfo = new HashMap<String, Object>();
	
	public DownloadXML(String bsq_number,String xml_ip,Handler handler){
		this.bsq_number = bsq_number;
		this.handler = handler;
		this.xml_address = xml_ip;
	}
	
	public void run(){
		
		String xml_url = xml_address+bsq_number+".xml";
		Log.e("xml_url", xml_url);
		try {
			URL url = new URL(xml_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream xmlInStream = conn.getInputStream();
			if (xmlInStream == null) {
				Log.e("version", "文件数据流错误");
			}
			// parseXml returns null when parsing fails, which makes the get calls below throw and
			// lands in the generic catch.
			imageInfo = ParseXMLImages.parseXml(xmlInStream);
			xmlInStream.close();
			Log.e("frequency","second"+imageInfo.get("second"));
			
			String root_Addr = (String) imageInfo.get("rootUrl");
			String img_File = (String) imageInfo.get("imgFile");
			String subtitle = (String) imageInfo.get("subtitle");
			// A missing or non-numeric "second", or a null map from parseXml, throws. That goes to
			// the generic catch, which sends an empty message with what 0. An IOException, such as
			// an unreachable server or an HTTP error, sends the same empty message.
			int second = Integer.valueOf(imageInfo.get("second").toString());
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String,Object>> imgList = (ArrayList<HashMap<String, Object>>) imageInfo.get("imglist");		

			Message msg1 = handler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putInt("second", second);
			b1.putString("subtitle", subtitle);
			// Joins the <url> and <imgFile> values and adds a trailing slash, giving a base path
			// to which list entries can be appended.
			b1.putString("imgUrl",root_Addr+img_File+"/");
			b1.putSerializable("imglist", imgList);
			msg1.setData(b1);
			handler.sendMessage(msg1);
		
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch (Exception e1){
			handler.sendEmptyMessage(0);
		}
	}		
	
}
