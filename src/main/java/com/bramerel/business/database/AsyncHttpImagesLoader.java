/*
 * Downloads images over HTTP on a background thread and keeps them in a map of soft references
 * keyed by URL. loadDrawable serves a live cached entry directly; otherwise a worker thread
 * fetches and decodes the response at half resolution, caches the result even when null, and posts
 * it to ImageHttpCallback on the calling thread. clear empties the cache and is also the response
 * to out-of-memory during decoding.
 */
package com.bramerel.business.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncHttpImagesLoader {
	/**
	 * use softly-referenced objects to bypass the VM heap limiting
	 */
	
	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache;
	private int pic_H = 696;
	private int pic_W = 518;
	private Bitmap bitmap;

	public void clear() {
		imageCache.clear();
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				try {
					bitmap.recycle();
					bitmap = null;
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
				}
			}
		}
		System.gc();
		System.runFinalization();
	}

	public AsyncHttpImagesLoader() {
		imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	}

	/**
	 * Returns a drawable only on a cache hit with reload false. Otherwise it returns null and the
	 * image arrives later through imageCallback, possibly as null.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageHttpCallback imageCallback, final boolean reload) {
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
		// Created on the calling thread, which therefore needs a Looper; handleMessage runs there.
		final Handler handler = new Handler() {

			public void handleMessage(Message message) { // 這是在調用端的線程中執行

				imageCallback.imageLoaded((Drawable) message.obj, imageUrl, reload);

			}
		};

		// 下载需要新开辟一个线程，下载完后就把它放进开辟这个线程的那个线程的消息队列中即handler的队列

		new Thread() {

			@Override
			public void run() {
				Drawable drawable = null;
				try {
					// A failed download or any exception leaves drawable null.
					Bitmap data = getBitmapFromUrl(imageUrl);
					if (data != null)
						drawable = new BitmapDrawable(data);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Caching the null from a failed download does not block retries, because a
				// reference to null counts as a miss on the next call.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);

				handler.sendMessage(message);
			}
		}.start();
		return null;

	}

	/**
	 * Wraps loadImageFromInternet so that any exception yields null, and logs the URL in every
	 * case.
	 */
	private Bitmap getBitmapFromUrl(String urlString) {
		Bitmap data = null;
		HttpURLConnection con = null;

		try {
			data = loadImageFromInternet(urlString);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
			Log.e("url", urlString);
		}

		return data;
	}

	private Bitmap loadImageFromInternet(String urlString) { // 下载图片的主要工作
		// Creates a fresh client for each call; the outer finally closes it, even after the early
		// return for a non-200 status.
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		InputStream is = null;
		HttpEntity entity = null;
		Bitmap bitmap = null;
		HttpParams httpParameters = client.getParams();
		// The connection timeout is 3000 ms; the second setting is a socket buffer size of 3000
		// bytes, not a read timeout.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 3000);
		HttpGet get = null;
		try {
			get = new HttpGet(urlString);
			HttpResponse response = client.execute(get);
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() != HttpStatus.SC_OK) {
				Log.e("ImageDown", "OK");
				return bitmap;
			}
			entity = response.getEntity();

			if (entity != null) {
				try {
					is = entity.getContent();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Every download decodes at half width and height, so 1200 by 800 becomes 600
					// by 400.
					options.inSampleSize = 2;

					bitmap = BitmapFactory.decodeStream(is, null, options);

				} catch (OutOfMemoryError oom) {
					// On out-of-memory the cache is emptied and the bitmap stays null.
					clear();
				} finally {
					if (is != null) {
						is.close();
					}
					// An IOException from closing the stream or consuming the entity reaches the
					// outer catch, which aborts the request.
					entity.consumeContent();
				}
			}
		} catch (ClientProtocolException e) {
			get.abort();
			e.printStackTrace();
		} catch (IOException e) {
			get.abort();
			e.printStackTrace();
		} finally {
			client.close();
		}

		return bitmap;
	}

	public interface ImageHttpCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl, boolean reload);

		public void imageLoaded(Drawable imageDrawable, ImageView img, String imageUrl, boolean reload);
	}
}
