/*
 * Loads a local image file as a Drawable, downsampled by a factor computed from the caller's
 * target height and width, and turned by its EXIF orientation. loadImageFromUrl reads the
 * orientation first, then decodes with GetScale's sample size and rotates the result. Running out
 * of memory returns null.
 */
package com.bramerel.business.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;

//获取图片
public class GetRefreshImage {
	/**
	 * 本地加载图片
	 *
	 * @param url
	 *            图片的本地路径(path + fileName)
	 * @return
	 */
	public Drawable loadImageFromUrl(String url, int pic_height, int pic_width) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(url);
			//角度的获取
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			// Unreadable EXIF leaves degree at 0, so the image loads unrotated.
			e.printStackTrace();
		}

		Log.e("url", url);
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The sample size comes from the requested size, not from the file's pixel dimensions.
		options.inSampleSize = GetScale(url, pic_height, pic_width);
		options.inJustDecodeBounds = false;
		BitmapDrawable d = null;
		try {
			bitmap = BitmapFactory.decodeFile(url, options);
			if (degree != 0) {
				Log.e("rotate", degree + "");
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			d = new BitmapDrawable(bitmap);
		} catch (OutOfMemoryError e) {
		}
		return d;
	}
	// 得到缩放因子
	private static int GetScale(String filepath, int pic_height, int pic_width) {

		int sample = 4;
		try {
			File f = new File(filepath);
			f.length();
			// Taller targets divide height by 600 and others divide width by 800, truncated:
			// 1200x1600 (h x w) gives 2 and 1000x700 gives 1. Anything under 600 or 800 gives 0,
			// which the decoder treats like 1.
			double sh = pic_height / 600.0;
			double sw = pic_width / 800.0;
			if (pic_height > pic_width)
				sample = (int) sh;
			else
				sample = (int) sw;
			Log.e("sample",sample+"");
		} catch (Exception e) {
			return sample;
		}
		Log.e("sample",sample+"  ");
		return sample;
	}
}
