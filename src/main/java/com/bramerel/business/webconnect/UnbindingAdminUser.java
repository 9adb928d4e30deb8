/*
 * Runs the RemoveUser SOAP call on a background thread to unbind a user from this machine and
 * reports the result to the caller's Handler. The constructor stores the admin name, machine ID
 * and user number. run() has connectWebServiceGet send them as one JSON string, then posts the
 * first return property under "binding_result". Any exception, including one caused by a null
 * response, posts "-1" under the same key.
 */
package com.bramerel.business.webconnect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UnbindingAdminUser extends Thread{
	private static final String NAMESPACE = "http://tempuri.org/";

	private static String URL = "http://binding.example/Communal.asmx";

	private static final String METHOD_NAME = "RemoveUser";

	private HashMap<String,Object> pic_info;
	private String picName = "";
	private String picPath = "";
	private String bsq_number = "";
	private String machineID;
	private String admin_user;
	private Handler handler;
	
	public UnbindingAdminUser(String adminName,String machineId,String userNumber,Handler handler){
		this.admin_user = adminName;
		machineID = machineId;
		bsq_number = userNumber;
		this.handler = handler;
	}
	
	public void run(){
		try{
			
			// Null when the transport throws or the response is empty; getProperty then throws,
			// and the catch posts "-1".
			SoapObject returnString=connectWebServiceGet();

			Object soapChilds = returnString.getProperty(0);
			
			String result = soapChilds.toString();
			Log.e("return", "" + result);
			
			Message msg1 = handler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putString("binding_result", result);
			msg1.setData(b1);
			handler.sendMessage(msg1);
		}catch(Exception e){
			e.getStackTrace();
			Message msg1 = handler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putString("binding_result", "-1");
			msg1.setData(b1);
			handler.sendMessage(msg1);
			
		}
	}

	private SoapObject connectWebServiceGet() throws IOException {

		SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
		
		String json_str = "";
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("UserName", admin_user);
			jsonObject.put("UserNumber", bsq_number);
			jsonObject.put("MachineID", machineID);
			json_str = jsonObject.toString();
		}catch(Exception e){
			// Used only if JSONObject.put throws; it builds the same three keys by concatenation.
			json_str = "{\"UserName\":\""+admin_user+"\",\"UserNumber\":\""+bsq_number+"\",\"MachineID\":\""+machineID+"\"}";
		}
		rpc.addProperty("json", json_str);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// dotNet mode makes ksoap2 encode parameters in the form ASP.NET web services expect.
		envelope.dotNet = true;
		
		MarshalBase64 mb = new MarshalBase64();
		mb.register(envelope);

		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;

		
		try {
			// The SOAPAction is the namespace followed directly by the method name; exceptions
			// here are logged and turned into a null return.
			transport.call(NAMESPACE+METHOD_NAME, envelope);
			if (envelope.getResponse() != null) {
				return (SoapObject) envelope.bodyIn;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}
}
