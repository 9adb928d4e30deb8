package com.bramerel.business.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class GetNetState {
 private boolean   is_conn;	
	public GetNetState(Context mContext) {
		// The state is checked once, at construction. GetNetState() returns that cached value.
		is_conn=isNetworkConnected(mContext);
	}	
	public  boolean GetNetState() {
		return is_conn;
	}
// 获取联网状态
	private boolean isNetworkConnected(Context context) {
		// Returns false only when Wi-Fi is down, ethernet is down or absent, and mobile is down or
		// absent. Every other case returns true, including a null context.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				boolean wifi=mWiFiNetworkInfo.isConnected();
				Log.e("wifi",wifi+"");
				if(wifi) return wifi;
				NetworkInfo mEthernetNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
				if(mEthernetNetworkInfo == null || !mEthernetNetworkInfo.isConnected()){
					NetworkInfo m3gNetwork = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					return m3gNetwork != null && m3gNetwork.isConnected();
				}
			}
		}
		return true;
	}
}
