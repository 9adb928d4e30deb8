/*
 * Worker thread that fetches the server's version XML, parses it with ParseXmlUtils and compares
 * its versionCode with the installed package's versionCode. It always posts one message to the
 * handler with an "Update" flag plus current version name, new version name, description and URL.
 * Because run posts through the handler, the thread must be built with the two-argument
 * constructor and started with start() so the network call stays off the UI thread. Network or
 * number errors are printed and no message is sent.
 */
package com.bramerel.business.updatetool;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * @ClassName:         UpdateManualVersion
 * @Description:       比较本地版本和服务器版本，并把结果发送给Handler
 */
public class UpdateManualVersion extends Thread {
	
	/*Activity*/
	private Activity activity;
	
    /*存储xml文件获取来的数据*/
    private HashMap<String, String> updateInfo = new HashMap<String, String>();
    
    /*消息处理*/
    private Handler handler;

	/**
	 * Leaves handler unset, so run cannot post its result on an instance built this way.
	 */
	public UpdateManualVersion(Activity activity) {
		super();
		this.activity = activity;
	}
	public UpdateManualVersion(Activity activity, Handler handler) {
		super();
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * 进程更新版本信息
	 */
	public void run() {
		
		// If the package lookup fails this is 0, so any positive server code will be reported as
		// an update.
		int versionCode = getVersionCode();  //本地版本号
		Log.e("version", "local" + versionCode);
		String xml_url = "http://www.update-server.example/XM/pk_business_software_version.xml";
		InputStream xmlInStream ;
		try {
			URL url = new URL(xml_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Blocking network read on this worker thread.
			xmlInStream = conn.getInputStream();
			if(xmlInStream == null) {
				Log.e("version", "文件数据流错误");
			}
			// parseXml does not throw; a failed parse yields an empty map.
			updateInfo = ParseXmlUtils.parseXml(xmlInStream);
			xmlInStream.close();
			Log.e("version", "server" + updateInfo.get("versionCode")); //文件获取来的版本号
	 		// A missing or non-numeric versionCode throws NumberFormatException, caught below, so
	 		// the handler then gets no message.
	 		int server_code = Integer.parseInt(updateInfo.get("versionCode"));
	 		Message msg = handler.obtainMessage();
 			Bundle b = new Bundle();
	 		// With a server code of 5 and a local code of 4 the flag is true; equal or lower
	 		// server codes give false.
	 		if (server_code > versionCode) {
	 			b.putBoolean("Update", true);
	 		} else {
	 			b.putBoolean("Update", false);
	 		}
	 		b.putString("nowVersion", getVersionName());
 			b.putString("VersionName", updateInfo.get("versionName"));
 			b.putString("description", updateInfo.get("description"));
 			// The parser's "Url" key is passed on to the handler as "url".
 			b.putString("url", updateInfo.get("Url"));
			Log.e("update", "" + updateInfo.get("description"));
 			msg.setData(b);
 				
 			// The handler processes the message on its own looper's thread, so UI work happens
 			// there, not here.
 			handler.sendMessage(msg);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 获取版本号码类
	 * @return
	 */
	public int getVersionCode() {
		// 0 is returned when the package name is not found.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
					"com.bramerel.business", 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			return versionCode;
		}
	
	/**
     * 获取版本名字类
     * @return
     */
    public String getVersionName() {
    	// An empty string is returned when the package name is not found.
    	String versionName = "";
    	try {
			// 获取软件版本名，对应AndroidManifest.xml下android:versionName
    		PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
					"com.bramerel.business", 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
