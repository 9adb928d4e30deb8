/*
 * Reports a device number to the UpdateState operation of a SOAP 1.1 .asmx service on a background
 * thread and logs the first property of the reply. The constructor stores the number and builds
 * the endpoint from the given host in static fields, so the most recently constructed instance
 * sets them for every instance. run then calls connectWebServiceGet, which returns the reply body,
 * or null when the call throws or the response is null.
 */
package com.bramerel.business.webconnect;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UpdateState extends Thread {
	private static final String NAMESPACE = "http://tempuri.org/";
	private static String URL;
	private static final String METHOD_NAME = "UpdateState";
	private static String bsq_number = "";
	private HashMap<String, Object> pic_info;
	private String picName = "";
	private String picPath = "";
	private Context mContext;

	public UpdateState(String number, String root_ip) {
		super();
		bsq_number = number;
		URL = "http://" + root_ip + "/Communal.asmx";
		Log.e("bsq_business", bsq_number + "  " + URL);
	}

	@Override
	public void run() {
		try {
			// 连接
			SoapObject result = connectWebServiceGet();
			Object detail = result.getProperty(0);
			String return_string = detail.toString();
			Log.e("return_set_state", "" + return_string);
		} catch (Exception e) {
			e.getStackTrace();
		}

	}

	// XML方式进行网络连接。
	// 连接
	@SuppressWarnings({ "rawtypes", "unused" })
	private SoapObject connectWebServiceGet() throws IOException {
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// 设备编号
		request.addProperty("UserNumber", bsq_number);

		// dotNet namespace-qualifies the parameters as an .asmx service expects.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		new MarshalBase64().register(envelope);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(URL, 10000);
		transport.debug = true; // 这一行是调试用的，可以看到请求和响应的xml
		try {
			transport.call(NAMESPACE + METHOD_NAME, envelope);
			if (envelope.getResponse() != null) {
				return (SoapObject) envelope.bodyIn; // 返回结果转型
			}
		} catch (Exception e) {
			Log.e("fail", "set State");
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Log.e("out of memory", "set State");
			e.printStackTrace();
		}
		// Reaching this line means a failure was logged or the response was null, so getProperty
		// in run throws and its catch ends the thread.
		return null;
	}
}
