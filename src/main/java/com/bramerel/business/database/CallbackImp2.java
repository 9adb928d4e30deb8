/*
 * Puts a loaded drawable into an ImageView. The three-argument callback uses the view given to the
 * constructor, and the four-argument one uses the view passed in.
 */
package com.bramerel.business.database;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CallbackImp2 implements AsynImagesLoader.ImageCallback{
	private ImageView imageView;

	public CallbackImp2(ImageView  imageView){
		this.imageView=imageView;
	}
	/**
	 * Leaves imageView null, so only the four-argument imageLoaded can be used.
	 */
	public CallbackImp2(){
		
	}
	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl,
			boolean reload) {
		imageView.setImageDrawable(imageDrawable);
	}
	@Override
	public void imageLoaded(Drawable imageDrawable, ImageView img,
			String imageUrl, boolean reload) {
		img.setImageDrawable(imageDrawable);
	}

}
