/*
 * Sends a crash report string to the GetError SOAP method on a background thread. When a reply
 * arrives, it posts a Bundle with "done" set to true to the caller's Handler. If the call fails,
 * connectWebServiceGet returns null and getProperty throws. The catch only logs, so the Handler
 * gets no message on failure.
 */
package com.bramerel.business.webconnect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SendErrorMessage extends Thread{
	private static final String NAMESPACE = "http://tempuri.org/";

	private static String URL = "http://report.example/Communal.asmx";

	private static final String METHOD_NAME = "GetError";

	private Context mContext;
	private String message;
	private Handler handler;
	
	public SendErrorMessage(Context mContext,String crashReport,Handler handler){
		this.mContext = mContext;
		message = crashReport;
		this.handler = handler;
	}
	
	public void run(){
		try{
			
			SoapObject returnString=connectWebServiceGet();

			// Checks only that a return property exists; its value is not used.
			returnString.getProperty(0);
			
			Message msg1 = handler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putBoolean("done", true);
			msg1.setData(b1);
			handler.sendMessage(msg1);
		}catch(Exception e){
			Log.e("demo", ""+e.getMessage());
		}
	}

	private SoapObject connectWebServiceGet() throws IOException {

		SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
		rpc.addProperty("ErrorMessage",message);
		// Sends the integer 0 as "types" alongside the report text.
		rpc.addProperty("types", 0);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		
		MarshalBase64 mb = new MarshalBase64();
		mb.register(envelope);

		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;

		try {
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
