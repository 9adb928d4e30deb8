/*
 * Polls the GetState SOAP method with a user number and tells the caller's Handler whether new
 * pictures exist. run() sets has_new only when the first return property is exactly "1". The
 * finally block posts a Bundle with the boolean "HasNew" in every case, so failures and any other
 * reply report false. The static URL is rebuilt from root_ip by each constructor.
 */
package com.bramerel.business.webconnect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetNewPictures extends Thread{
	private static final String NAMESPACE = "http://tempuri.org/";
	private static String URL = "";
	private String set_ip_address = "ip_address";
	private static final String METHOD_NAME = "GetState";
	
	private String myNumber;
	private Handler myHandler;
	private boolean has_new = false;
	private String result;
	
	public GetNewPictures(String myNumber,String root_ip,Handler handler){
		this.myNumber = myNumber;
		this.myHandler = handler;
		URL = "http://"+root_ip+"/Communal.asmx";
		Log.e("bsq_business_getNew", myNumber+"  "+URL);
	}
	
	public void run(){
		try{
			// Null on failure; the NullPointerException that follows is caught, leaving has_new
			// false.
			SoapObject returnString=connectWebServiceGet();

			Object soapChilds = returnString.getProperty(0);
			result = soapChilds.toString();
			Log.e("getNew_pic", result);
			if(result.equals("1")){
				has_new = true;
			}
			
		}catch(Exception e){
			e.getStackTrace();
			Log.e("GetNewPic",""+e.getMessage());
		}finally{
			Message msg1 = myHandler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putBoolean("HasNew", has_new);
			msg1.setData(b1);
			myHandler.sendMessage(msg1);			
		}

		

	}
	

	private SoapObject connectWebServiceGet() {

		SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
		// The user number is sent as a plain SOAP parameter rather than inside a JSON string.
		rpc.addProperty("UserNumber", myNumber);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		MarshalBase64 mb = new MarshalBase64();
		mb.register(envelope);

		envelope.setOutputSoapObject(rpc);

		// Times out after 10000 milliseconds.
		HttpTransportSE transport = new HttpTransportSE(URL,10000);
		transport.debug = true;
		try {
			transport.call(NAMESPACE+METHOD_NAME, envelope);
			if (envelope.getResponse() != null) {
				return (SoapObject) envelope.bodyIn;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("result", "Error to get New Photo！"+e.getMessage());
		}catch(OutOfMemoryError err){
			Log.e("out of memory", "get new photo");
			err.printStackTrace();
		}
		return null;

	}
}
