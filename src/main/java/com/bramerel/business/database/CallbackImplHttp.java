/*
 * Sets the downloaded drawable, possibly null, on the ImageView given at construction. The
 * four-argument callback, which AsyncHttpImagesLoader does not call, does nothing.
 */
package com.bramerel.business.database;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CallbackImplHttp implements AsyncHttpImagesLoader.ImageHttpCallback {
	private ImageView imageView;

	public CallbackImplHttp(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl, boolean reload) {
		imageView.setImageDrawable(imageDrawable);
	}

	@Override
	public void imageLoaded(Drawable imageDrawable, ImageView img, String imageUrl, boolean reload) {
	}

}
