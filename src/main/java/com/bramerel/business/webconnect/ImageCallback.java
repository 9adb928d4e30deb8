/*
 * Receives a loaded bitmap together with the URL it came from.
 */
package com.bramerel.business.webconnect;

import android.graphics.Bitmap;

public interface ImageCallback {
	public void loadImage(String mUrl,Bitmap bitmap);
}
