/*
 * Shows loaded drawables in an ImageSwitcher or a given ImageView and keeps the last decoded
 * Bitmap, which callers read back with returnBitCache. The thumbnail bitmap is only set through
 * setThumbBitCache.
 */
package com.bramerel.business.database;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

public class CallbackImpl implements AsynImagesLoader.ImageCallback {
	private ImageSwitcher imageView;
	private Bitmap bmp;
	private Bitmap thumb_bmp;

	public CallbackImpl(ImageSwitcher imageView) {
		this.imageView = imageView;
	}

	/**
	 * Leaves imageView null, so only the four-argument imageLoaded works.
	 */
	public CallbackImpl() {

	}

	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl, boolean reload) {
		imageView.setImageDrawable(imageDrawable);
		// Drawables must be BitmapDrawable. A null drawable casts without error, and the
		// NullPointerException from getBitmap is swallowed, so bmp keeps its previous value.
		BitmapDrawable tmp = (BitmapDrawable) imageDrawable;
		try {
			bmp = tmp.getBitmap();
		} catch (Exception e) {

		}
	}

	@Override
	public void imageLoaded(Drawable imageDrawable, ImageView img, String imageUrl, boolean reload) {
		img.setImageDrawable(imageDrawable);
		BitmapDrawable tmp = (BitmapDrawable) imageDrawable;
		if (tmp != null)
			bmp = tmp.getBitmap();
	}

	public Bitmap returnBitCache() {
		return bmp;
	}
	public Bitmap returnThumbCache() {
		return thumb_bmp;
	}

	public void setBitCache(Bitmap tmp) {
		bmp = tmp;
	}
	public void setThumbBitCache(Bitmap thumb) {
		thumb_bmp =thumb; 
	}
}
