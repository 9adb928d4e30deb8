/*
 * Holds an image path, its callback and its bitmap; two tasks compare equal by path, and clear
 * recycles the bitmap.
 */
package com.bramerel.business.webconnect;

import android.graphics.Bitmap;

public class Task {
	public String path;
	public ImageCallback callback;
	public Bitmap bitmap;
	private static Task task;
	
	public boolean equals(Object o){
		Task task = (Task)o;
		return task.path.equals(this.path);
	}
	
	public void clear(){
		task = null;
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
}
