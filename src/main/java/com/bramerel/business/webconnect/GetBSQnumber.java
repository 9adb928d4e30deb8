/*
 * Asks the GetTheNumber SOAP method which number belongs to this machine and reports the answer to
 * the caller's Handler. The constructor points the endpoint at root_ip. run() calls
 * connectWebServiceGet, reads the first return property and posts a Bundle with "number", "name"
 * and "address"; all three are empty on any failure. Url and machineID are static, so a newer
 * instance changes them for any older instance that has not run yet.
 */
package com.bramerel.business.webconnect;

import android.content.Context;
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

public class GetBSQnumber extends Thread{
	private static final String NAMESPACE = "http://tempuri.org/";

	private static String Url = "http://172.16.85.248/Communal.asmx";

	private static final String METHOD_NAME = "GetTheNumber";

	private Context mContext;
	private HashMap<String,Object> pic_info;
	private String picName = "";
	private String picPath = "";
	private String bsq_number = "";
	private String bsq_nickname = "";
	private String xml_url = "";
	private static String machineID;
	private Handler handler;
	
	public GetBSQnumber(Context mContext,String machineId,String root_ip,Handler handler){
		this.mContext = mContext;
		machineID = machineId;
		// Overwrites the static endpoint that every GetBSQnumber instance shares.
		Url = "http://"+root_ip+"/Communal.asmx";
		this.handler = handler;
		Log.e("bsq_business", machineId+"  ");
	}
	
	public void run(){
		try{
			
			SoapObject returnString=connectWebServiceGet();

			Object soapChilds = returnString.getProperty(0);
			String result = soapChilds.toString();
			Log.e("return", "" + result);
			// Handles three reply forms. "0" means no number, so every field is cleared. Text
			// containing "{" is parsed as JSON with "number", "name" and "url" keys. Anything else
			// is taken as the bare number, with no name or address.
			if(result.equals("0")){
				bsq_number = "";
				bsq_nickname = "";
				xml_url = "";
			}else if(result.contains("{")){
				Log.e("bsq_num", result);
				// Invalid JSON or a missing key throws JSONException; the catch below then sends
				// all three fields empty.
				JSONObject json = new JSONObject(result);
				bsq_number = json.getString("number");
				bsq_nickname = json.getString("name");
				xml_url = json.getString("url");
				if(bsq_nickname.equals("")){
					bsq_nickname="";
				}
				Log.e("bsq_nickname", bsq_nickname);
			}else{
				bsq_number = result;
				bsq_nickname = "";
				xml_url = "";
			}
			Message msg1 = handler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putString("number", bsq_number);
			b1.putString("name", bsq_nickname);
			b1.putString("address", xml_url);
			msg1.setData(b1);
			handler.sendMessage(msg1);
		}catch(Exception e){
			e.getStackTrace();
			Message msg1 = handler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putString("number", "");
			b1.putString("name", "");
			b1.putString("address", "");
			msg1.setData(b1);
			handler.sendMessage(msg1);
			
		}
	}
		
	/**
	 * Returns whatever run last stored, which is the empty string before run assigns a value.
	 */
	public String getNumber(){
		Log.e("number1", bsq_number);
		return bsq_number;
	}
	
	private SoapObject connectWebServiceGet() throws IOException {

		SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
		
		String json_str = "";
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("MachineID", machineID);
			jsonObject.put("MarkType", 1);
			json_str = jsonObject.toString();
		}catch(Exception e){
			json_str = "{\"MachineID\":\""+machineID+"\",\"MarkType\":\"1\"}";
		}
		rpc.addProperty("json", json_str);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		MarshalBase64 mb = new MarshalBase64();
		mb.register(envelope);

		envelope.setOutputSoapObject(rpc);

		// The second argument is the timeout in milliseconds, so the call gives up after 10
		// seconds.
		HttpTransportSE transport = new HttpTransportSE(Url,10000);
		transport.debug = true;
		try {
			transport.call(NAMESPACE+METHOD_NAME, envelope);
			if (envelope.getResponse() != null) {
				return (SoapObject) envelope.bodyIn;
			}
		}catch(Exception e){
			Log.e("fail", "get number");
			e.printStackTrace();
		}catch(OutOfMemoryError err){
			Log.e("out of memory", "get number");
			err.printStackTrace();
		}

		return null;

	}
}
