/*
 * Loads local image files off the UI thread and caches them as soft references keyed by path.
 * loadDrawable returns a live cached drawable at once; otherwise it starts a thread that reads the
 * EXIF orientation, picks a sample size from the requested size, decodes and rotates the file,
 * stores the result and posts it through a Handler to the ImageCallback. On out-of-memory, clear
 * empties the cache and refreshPic retries at half resolution.
 */
package com.bramerel.business.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 完成本地图片的异步加载，注意 loadDrawable
 */
public class AsynImagesLoader {

	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache;
	private int pic_H = 10;
	private int pic_W = 800;
	private Bitmap bitmap;

	/**
	 * Empties the whole cache, so every later loadDrawable call reads its file again, then asks
	 * the VM to collect and finalize.
	 */
	public void clear() {
		Log.e("play", "clear");
		imageCache.clear();
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				try {
					bitmap = null;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		System.gc();
		System.runFinalization();
	}

	public AsynImagesLoader() {
		imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	}
	/**
	 * 异步下载方法
	 */
	public Drawable loadDrawable(final String imageUrl, final int pic_width, final int pic_height, final ImageCallback imageCallback, final boolean reload) {
		// Returns the cached drawable only when an entry exists, its soft reference still holds a
		// drawable and reload is false. Every other case returns null now and delivers the result
		// later through imageCallback, including an entry that holds null from a failed or
		// collected load.
		pic_H = pic_height;
		pic_W = pic_width;
		if (imageCache.containsKey(imageUrl)) {// 当有一个强引用指向这个缓存对象时，不会回收
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);

			Drawable drawable = softReference.get();
			if (drawable != null) {
				if (reload == false) {
					return drawable;
				} else {
					Log.e("relaoding", "reloading~~~~");
					// 如果是重复下载则先把原来缓存的内容清除
					softReference.clear();
				}
			}
		}
		// Handler() binds to the calling thread's Looper, so loadDrawable must be called on a
		// thread that has one, such as the UI thread, and imageLoaded runs there.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				// 这个是在ui程序中
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl, reload);
			}
		};

		// 下载需要新开辟一个线程，下载完后就把它放进开辟这线程的那个线程的消息队列中即handler的队列

		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					drawable = loadImageFromUrl(imageUrl, pic_height, pic_width);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed load still caches a soft reference to null and the callback gets null,
				// so callbacks must accept a null drawable.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);

				handler.sendMessage(message);
			}
		}.start();
		return null;
	}
	/**
	 * 图片下载
	 */
	public Drawable loadImageFromUrl(String url, int pic_h, int pic_w) {
		Drawable drawable = null;
		// If the file has no readable EXIF data, the IOException is logged and degree stays 0, so
		// the image is shown unrotated. Flip orientations also leave 0.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(url);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
			case ExifInterface.ORIENTATION_NORMAL:
				degree = 0;
				break;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.e("url", url);
		// inSampleSize comes from GetScale, which uses only the requested size, not the file's own
		// pixel size.
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

		// Determine how much to scale down the image
		int scaleFactor = GetScale(url, pic_h, pic_w);

		// Decode the image file into a Bitmap sized to fill the view
		bmpFactoryOptions.inSampleSize = scaleFactor;
		bmpFactoryOptions.inJustDecodeBounds = false;

		try {
			Bitmap bitmap = BitmapFactory.decodeFile(url, bmpFactoryOptions);
			if (degree != 0) {
				Log.e("rotate", degree + "");
				// 旋转图片 动作
				Matrix matrix = new Matrix();
				// createBitmap with this matrix makes a new bitmap whose width and height swap for
				// 90 and 270 degrees.
				matrix.postRotate(degree);
				// 创建新的图片
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			if (bitmap != null)
				drawable = new BitmapDrawable(bitmap);
		} catch (OutOfMemoryError oom) {
			Log.e("Out", "Memory");
			// Dropping the cache frees memory before refreshPic decodes the file again at half
			// resolution; it returns null if that also runs out of memory.
			clear();
			drawable = refreshPic(degree, url);
		}

		return drawable;
	}

	/**
	 * Performs the same decode and rotation as loadImageFromUrl but with a fixed inSampleSize of
	 * 2, so a 4000 by 3000 file decodes to 2000 by 1500.
	 */
	private Drawable refreshPic(int degree, String url) {
		BitmapDrawable bitmapDrawable = null;
		try {
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

			// Decode the image file into a Bitmap sized to fill the view
			bmpFactoryOptions.inSampleSize = 2;
			bmpFactoryOptions.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeFile(url, bmpFactoryOptions);
			if (degree != 0) {
				Log.e("rotate", degree + "");
				// 旋转图片 动作
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				// 创建新的图片
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			bitmapDrawable = new BitmapDrawable(bitmap);
		} catch (OutOfMemoryError oom) {
			Log.e("Out222", "Memory");
			clear();
			bitmapDrawable = null;
		}
		return bitmapDrawable;
	}

	/**
	 * Chooses the sample size from the taller or wider requested side: height over 1000 when
	 * height is greater, otherwise width over 2500, truncated and raised to at least 1. For
	 * example, h=3000 and w=2000 give 3, while the defaults 800 wide by 10 high give 0.32, which
	 * truncates to 0 and becomes 1. Any exception returns the initial 2.
	 */
	private static int GetScale(String str, int h, int w) {
		int scale_result = 2;
		try {
			File f = new File(str);
			f.length();
			double scale_h = h / 1000.0;
			double scale_w = w / 2500.0;
			if (h > w) {
				scale_result = (int) scale_h;
			} else {
				scale_result = (int) scale_w;
			}
			Log.e("sample", scale_result + "");
			if (scale_result == 0) {
				scale_result = 1;
			}
		} catch (Exception e) {
			return scale_result;
		}
		Log.e("sample", scale_result + "  ");
		return scale_result;
	}

	/**
	 * Results arrive on the thread that called loadDrawable; this loader only calls the
	 * three-argument form.
	 */
	public interface ImageCallback { // 回带数据
		public void imageLoaded(Drawable imageDrawable, String imageUrl, boolean reload);

		public void imageLoaded(Drawable imageDrawable, ImageView img, String imageUrl, boolean reload);
	}
}
