/*
 * Shows network images in the ImageView rows of an adapter, backed by a two-level memory cache.
 * loadImage looks in a hard-reference LRU map, then in a soft-reference map. On a miss it shows a
 * placeholder and starts an ImageLoadTask, which downloads over HTTP off the UI thread. A decoded
 * bitmap goes into the first level and the adapter is notified, so the next loadImage for that url
 * hits the cache. Every loadImage restarts a 30 second timer that empties both levels if no
 * further load arrives.
 */
package com.bramerel.business.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bramerel.business.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageNetLoader {

	private static final String TAG = "ImageLoader";
	private static final int MAX_CAPACITY = 10; // 一级缓存的最大容量，超出时最旧的图片会被移入二级缓存
	private static final long DELAY_BEFORE_PURGE = 30000; // 最后一次加载图片30秒后，两级缓存都会被清除

	// mFirstLevelCache 是有容量限制的硬引用缓存，可以防止被gc回收
	private HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {
		private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            // The map keeps access order, so the eldest entry is the least recently used one. put
            // calls this after inserting, so the 11th distinct url moves the least recently used
            // bitmap into mSecondLevelCache and drops it here. mSecondLevelCache is initialised
            // after this map, but this method only runs from put, after construction.
            if (size() > MAX_CAPACITY)
            {
            	// 当一级缓存超过最大容量时，则将最旧的缓存放到二级缓存中
                mSecondLevelCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            }
            else
                return false;
        }
    };

    // mSecondLevelCache 是一个软引用来保存最近使用的图片，由于内存方面的原因, gc会更加积极地将这些缓存释放
    private ConcurrentHashMap<String, SoftReference<Bitmap>> mSecondLevelCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(  MAX_CAPACITY / 2);

    // 如果30秒内没有再加载图片，则清理缓存
    //handler.postDelayed(runnable, time)：把runnable绑定到handler上，并且在指定的时间后执行。
    private Runnable mClearCache = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    /**
     * Handler() binds to the Looper of the thread that builds this loader, so mClearCache runs on
     * that thread, which must have a Looper.
     */
    private Handler mPurgeHandler = new Handler();

    private void resetPurgeTimer() 
    {
        // Removing the pending run first means only the latest reset counts: loads at 0 s and 20 s
        // purge at 50 s, not at 30 s.
        mPurgeHandler.removeCallbacks(mClearCache);
        mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
    }

    // 清除两级缓存
    private void clear() {
    	mFirstLevelCache.clear();
    	mSecondLevelCache.clear();
    }

    // 根据url获取缓存
    // 高速缓存里面的数据分为两层,
    // 第一层是硬引用,用LinkedHashMap命名为mFirstLevelCache
    // 第二层是软引用用ConcurrentHashMap<String, SoftReference<Bitmap>>命名为mSecondLevelCache
	public Bitmap getBitmapFromCache(String url) 
	{
		// 首先从一级缓存中获取
		Bitmap bitmap = getFromFirstLevelCache(url);
		if (bitmap == null) {
			//从二级缓存中获取
			bitmap = getFromSecondLevelCache(url);
		}
		return bitmap;
	}
	// 从二级缓存中获取缓存
	private Bitmap getFromSecondLevelCache(String url) 
	{
        SoftReference<Bitmap> softReference = mSecondLevelCache.get(url);
        Bitmap bitmap = null;
        if (softReference != null) 
        {
            bitmap = softReference.get();
            // The garbage collector has cleared this bitmap, so the dead entry is dropped and the
            // caller sees a miss.
            if (bitmap == null) {
            	mSecondLevelCache.remove(url);
            }
        }
        return bitmap;
    }
	
	// 从一级缓存中获取缓存
	private Bitmap getFromFirstLevelCache(String url) 
	{
        // The first level is guarded by its own monitor, the same lock addImage2Cache takes; the
        // second level is a ConcurrentHashMap.
        synchronized (mFirstLevelCache) {
            Bitmap bitmap = mFirstLevelCache.get(url);
            if (bitmap != null) 
            {
                // 如果找到的话，把元素移到队列的尽头,按最近最少使用的原则淘汰
            	mFirstLevelCache.remove(url);
            	mFirstLevelCache.put(url, bitmap);
                return bitmap;
            }
        }
        return null;
    }
	
	
    /**
     * 先找一级缓存,再找二级缓存,如果都没有，从网络获取
     */
    public void loadImage(String url,BaseAdapter adapter,ImageView imageView) 
    {
        // The timer is reset before the lookup, so cache hits keep the caches alive too.
        resetPurgeTimer();
        Bitmap bitmap = getBitmapFromCache(url);
        
		Log.e("loading",""+imageView);
        if (bitmap == null) 
        {
        	// The task never touches imageView; it caches the bitmap and notifies the adapter, so
        	// the image appears on a later loadImage that finds it in the cache.
        	imageView.setImageResource(R.drawable.loading);
        	// 利用AsyncTask加载网络图片
        	ImageLoadTask imageLoadTask = new ImageLoadTask();
        	imageLoadTask.execute(url,adapter,imageView);
        }
        else// 如果本地存在缓存
        { 
        	imageView.setImageBitmap(bitmap);
        }
    }
	
    /**
     * Params are the url, the adapter (may be null) and the image view, in that order; the
     * download runs in the background and caching runs on the UI thread.
     */
    class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> 
    {
        String url; 
        BaseAdapter adapter; 
        
        @Override
        protected Bitmap doInBackground(Object...params)
        {
        	
        	url = (String)params[0];
        	//防止不需要回调对应的listview进行更新
        	if(params[1]!=null)
        		adapter = (BaseAdapter)params[1];
        	else
        		adapter = null;
        	
            return loadImageFromInternet(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) 
        {
            {//将图片添加到缓存区
            	// A null result is neither cached nor followed by a refresh, so the placeholder
            	// stays.
            	if(result!=null)
            	{
            		addImage2Cache(url, result);
				
            		// 通知图片刷新
            		if(adapter!=null)
            		{
            			adapter.notifyDataSetChanged();
            		}
            	}
            }
        }
    }

    // 添加图片到一级缓存
    public void addImage2Cache(String url,Bitmap value) 
    {
    	if (value != null && url != null) 
    	{
    		synchronized (mFirstLevelCache) 
			{
				mFirstLevelCache.put(url, value);
			}
		}
    }
    
    /**
     * Returns null on a non-200 status, a missing entity, an undecodable body, or an IO or
     * protocol failure; the finally closes the client on every return.
     */
    public Bitmap loadImageFromInternet(String imageUrl)
    {
		Bitmap bitmap = null;
        HttpClient client = AndroidHttpClient.newInstance("Android");
        // params 就是设置各种HTTP 协议参数
        HttpParams params = client.getParams();
        // 连接超时设置(可以自由设置)
        HttpConnectionParams.setConnectionTimeout(params, 3000);
        //Socket缓冲区大小设置
        HttpConnectionParams.setSocketBufferSize(params, 3000);
            
        HttpGet getRequest = null;
        InputStream is = null;
        try 
        {
            getRequest = new HttpGet(imageUrl);
            // 向远端服务器发送连接请求
            HttpResponse response = client.execute(getRequest);
            // 取连接响应状态码
            int stateCode = response.getStatusLine().getStatusCode();
            if (stateCode != HttpStatus.SC_OK) 
            {
                Log.d("ImageLoader", "func [loadImage] stateCode=" + stateCode);
                return bitmap;
            }
     
            HttpEntity entity = response.getEntity();
            if (entity != null)
            {
                try 
                {
                    is = entity.getContent();
                    bitmap = BitmapFactory.decodeStream(is);
     
                } 
                finally 
                {
                    // These run even if decoding throws, releasing the connection before an outer
                    // handler aborts the request.
                    if (is != null) 
                    {
                        is.close();
                    }
                    entity.consumeContent();
                }
            }
        } 
        catch (ClientProtocolException e) 
        { 
        	getRequest.abort();
        	e.printStackTrace();
        } 
        catch (IOException e) 
        { 
            getRequest.abort();
            e.printStackTrace();
        }
        finally 
        {
        	((AndroidHttpClient) client).close();
		}
        return bitmap;
    }
}
