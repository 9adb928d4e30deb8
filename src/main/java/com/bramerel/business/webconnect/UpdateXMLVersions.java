/*
 * Asks an .asmx SOAP service on a background thread whether the app needs an upgrade, and reports
 * the answer to a Handler. The constructor reads the installed versionName and sets the static
 * endpoint from the given host. run calls connectWebServiceGet, which sends the version and user
 * number together as one JSON string. run then posts a message whose Bundle holds the boolean
 * "update": true only when the text of the first reply property is exactly "1", and false for any
 * other text or any exception.
 */
package com.bramerel.business.webconnect;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

// 升级
public class UpdateXMLVersions extends Thread {
	private static final String NAMESPACE = "http://tempuri.org/";
	// namespace + method_name ==> SOAPAction
	private static final String METHOD_NAME = "UpdateVersions";
	/**
	 * This is the default endpoint, but each constructor call replaces it, and because it is
	 * static the newest value applies to every instance.
	 */
	private static String Url = "http://172.16.85.248/Communal.asmx";
	private Handler handler;
	private String versionName = "";
	private String userNumber = "";

	// 构造方法
	public UpdateXMLVersions(Activity activity, String userNum,String root_ip,
			Handler handler) {
		super();
		// 获得版本名称
		PackageManager pm = activity.getPackageManager();
		// If the package lookup throws, versionName stays empty and the service receives an empty
		// Versions value.
		try {
			versionName = pm.getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		this.handler = handler;
		this.userNumber = userNum;
		Url = "http://"+root_ip+"/Communal.asmx";
	}

	@Override
	public void run() {
		// A null reply from connectWebServiceGet makes getProperty throw, so each failure reaches
		// the catch below, which still notifies the handler with update false.
		try {
			// 连接
			SoapObject detail = connectWebServiceGet();
			Object detail2 = detail.getProperty(0);
			String return_string = detail2.toString();
			Log.e("return", "" + return_string);
			// 发送一条消息，通知是否需要升级
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			// 结束结果
			if (return_string.equals("1")) {
				b.putBoolean("update", true);
			} else {
				b.putBoolean("update", false);
			}
			msg.setData(b);
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.getStackTrace();
			// 发送一条消息，通知不需要升级
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("update", false);
			msg.setData(b);
			handler.sendMessage(msg);
		}

	}

	// 连接
	@SuppressWarnings({ "rawtypes", "unused" })
	private SoapObject connectWebServiceGet() throws IOException {
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// 版本信息转化成JSON字符串传递过去
		String versionjson = "";
		// JSONObject builds the string here; if that throws, the catch builds the same text by
		// hand, for example version 1.2 and user 007 give {"Versions":"1.2","UserNumber":"007"}.
		try {
			JSONObject json = new JSONObject();
			json.put("Versions", versionName);
			json.put("UserNumber", userNumber);
			versionjson = json.toString();
		} catch (Exception e) {
			// JSON对象创建失败，直接创建JSON字符串
			versionjson = "{\"Versions\":\""
					+ versionName
					+ "\",\"UserNumber\":\""
					+ userNumber + "\"}";
		}
		request.addProperty("json", versionjson);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		new MarshalBase64().register(envelope);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(Url, 10000);
		transport.debug = true; // 这一行是调试用的，可以看到请求和响应的xml
		try {
			transport.call(NAMESPACE + METHOD_NAME, envelope);
			if (envelope.getResponse() != null) {
				return (SoapObject) envelope.bodyIn; // 返回结果转型
			}
		} catch (Exception e) {
			Log.e("fail", "update version");
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Log.e("out of memory", "update version");
			e.printStackTrace();
		}
		return null;
	}

}
