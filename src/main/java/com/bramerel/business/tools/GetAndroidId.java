/*
 * Does a single Settings.Secure lookup through the context's content resolver; like any
 * Settings.Secure.getString, it returns null when the setting is absent.
 */
package com.bramerel.business.tools;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device's ANDROID_ID, which the app stores as its machine id.
 */
public class GetAndroidId {
    private Context mContext;

    public GetAndroidId(Context context) {
        mContext = context;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
