/*
 * Fetches one listed image into the app's files directory, records it in the album database and
 * tells the caller's Handler whether that worked. run() builds the full URL from root_img and the
 * entry's "url". If the database already has that URL, only its stored index is updated. Otherwise
 * GetImgFromUrl saves the file, CreateThumbnails makes a thumbnail and reports the image size, and
 * a row is inserted. The outcome goes out as the Bundle boolean "done", which is false when the
 * download fails or any exception is thrown.
 */
package com.bramerel.business.webconnect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bramerel.business.database.MyAlbumDatabase;
import com.bramerel.business.tools.CreateThumbnails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class DownloadImage extends Thread{
	private String picUrl;
	private int picIndex;
	private String picSize;
	private Handler handler;
	private String root_path;
	private Context mcontext;
	private MyAlbumDatabase myAlbumDatabase;
	private String root_img;
	
	/**
	 * pic_info must hold "url" and "size"; if either key is missing, toString throws
	 * NullPointerException here in the constructor.
	 */
	public DownloadImage(Context context,HashMap<String,Object> pic_info,int index,String root_ip,Handler handler) {
		this.mcontext = context;
		this.picUrl = pic_info.get("url").toString();
		this.picSize = pic_info.get("size").toString();
		this.picIndex = index;
		this.root_img = root_ip;
		this.handler = handler;
		myAlbumDatabase = new MyAlbumDatabase(context);
	}
	
	public void run(){
		try{
			String picName = picUrl;
			String url = root_img + picName;
			Log.e("path", url);
			boolean done_state;
						
			if(myAlbumDatabase.Has_imported(url)){
				
				myAlbumDatabase.UpdateIndex(url, picIndex);
				done_state = true;
			}else{
				Log.e("insert", url);
				// Null means the download, a path check or the size check failed, and no row is
				// inserted then.
				String path = this.GetImgFromUrl(url,picName,picSize);
				if(path!=null){
					CreateThumbnails cthumb = new CreateThumbnails(mcontext);
					String thumb = cthumb.CreateThumb(path);
					int width = cthumb.getInitial_width();
					int height = cthumb.getInitial_height();
					myAlbumDatabase.Insert_Row(path, url, picIndex, width, height, thumb);
					done_state = true;
				}else{
					done_state = false;
				}
				
			}
        	
        	Message msg1 = handler.obtainMessage();
        	Bundle b1 = new Bundle();
        	b1.putBoolean("done", done_state);
        	msg1.setData(b1);
        	handler.sendMessage(msg1);
		}catch(Exception e){
        	Message msg1 = handler.obtainMessage();
        	Bundle b1 = new Bundle();
        	b1.putBoolean("done", false);
        	msg1.setData(b1);
        	handler.sendMessage(msg1);
		}


	}
	

	private String GetImgFromUrl(String imgUrl,String filename,String imgSize){
		try {
			Log.e("url", "url" + imgUrl);
			root_path = mcontext.getFilesDir().getAbsolutePath();
			URL url = new URL(imgUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			conn.getContentLength();
			InputStream is = conn.getInputStream();
			// The list name is appended directly to the files directory path, with no separator
			// added, so a name like "/pics/1.jpg" lands in a pics folder under it.
			String s = root_path + filename;
			File tofile = new File(s);
			// Stops before writing when the canonical path does not begin with the canonical files
			// directory, for example a name that climbs out with "..".
			if(!isUnderRoot(tofile)){
				is.close();
				return null;
			}
			if(!tofile.getParentFile().exists()){
				tofile.getParentFile().mkdirs();
			}
			// On a clash, "copy" is put in front of the whole name, repeating until the path is
			// free. The changed name alters the path, so it is checked again below.
			while(tofile.exists()){
				filename = "copy"+filename;
				s = root_path + filename;
				tofile = new File(s);
			}
			if(!isUnderRoot(tofile)){
				is.close();
				return null;
			}
			// Creates the folder of the possibly renamed path, which can differ from the one made
			// above.
			tofile.getParentFile().mkdirs();
			Log.e("download", "save:" + s);
			FileOutputStream fos = new FileOutputStream(tofile);
			byte buf[] = new byte[1024];
			do {
				int numread = is.read(buf);
				if (numread <= 0) {
					break;
				}
				fos.write(buf, 0, numread);

			} while (true);
			fos.close();
			is.close();
			File f = new File(s);
			String f_len = String.valueOf(f.length());
			Log.e("img", f_len+"  s:"+imgSize);
			// an empty size means the expected length is unknown
			if(!f_len.equals(imgSize)&&!"".equals(imgSize)){
				f.delete();
				s = null;
			}
			
			return s;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}

	private boolean isUnderRoot(File file) throws IOException {
		String base = new File(root_path).getCanonicalPath();
		return file.getCanonicalPath().startsWith(base);
	}

}
