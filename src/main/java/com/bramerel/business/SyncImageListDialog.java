/*
 * Downloads a list of images one at a time while a full-screen dialog shows a counter and a
 * percentage bar. The constructor starts the first download at once. Each message handled by the
 * Handler created for that step advances index, updates the display and starts the next step.
 * After the last one, it reports through DownloadStoplistener.resume whether every step said done.
 * index, count and download_all are shared across these steps.
 */
package com.bramerel.business;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramerel.business.webconnect.DownloadImage;
import com.bramerel.business.webconnect.DownloadStoplistener;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncImageListDialog extends Dialog {
	private Dialog dialog;
	private Context context;
	private ProgressBar mProgress;
	private TextView mProgressText;
	private ArrayList<HashMap<String, Object>> imgList;
	private Handler handler_download;
	/**
	 * index is both the next image to fetch and the number handled so far; count is fixed from the
	 * list size at construction.
	 */
	private int index = 0, count;
	private DownloadStoplistener listener;
	private String root_ip;
	/**
	 * Stays true only if every handled message carries done as true; one failure clears it for the
	 * rest of the run.
	 */
	private boolean download_all = true ;
	
	public SyncImageListDialog(Context c, String ip, ArrayList<HashMap<String, Object>> imgArray) {
		super(c);
		context = c;
		imgList = imgArray;
		root_ip = ip;
		count = imgList.size();
		dialog = new Dialog(context, R.style.mask_dialog);
		LinearLayout popView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.download_layout, null);
		mProgress = popView.findViewById(R.id.download_progress);
		mProgressText = popView.findViewById(R.id.progress_index);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(popView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		dialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// the back key is swallowed while downloading
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.e("Back_btn","press");
					return true;
				}
				return false;
			}
		});
		// Downloading starts here, so setListener must be called right after construction, before
		// the last step is handled.
		DownloadImages();
	}
	public void setListener(DownloadStoplistener l) {
		listener = l;
	}
	
	// downloads the images one after another, each finished download starts the next
	private void DownloadImages() {
		mProgressText.setText("更新中。。。" + index + "/" + count);
		handler_download = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message without the done key reads as false and counts as a failed image.
				boolean done = msg.getData().getBoolean("done");
				if (!done) {
					download_all = false;
				}
				Log.e("loading", index + "done");
				index++;
				mProgressText.setText("更新中。。。" + index + "/" + count);
				// For example, after the 3rd of 4 images index is 3, giving 300.0 / 4 = 75
				// percent.
				double total = index * 100.0;
				double current = total / count;
				int percent = (int) current;
				mProgress.setProgress(percent);
				if (index < count) {
					DownloadImages();
				} else {
					listener.resume(download_all);
				}
			}
		};
		// On an empty list, get(0) throws and the catch only prints it, so no step runs and resume
		// is never called.
		try {
			DownloadImage download = new DownloadImage(context, imgList.get(index), index, root_ip,
					handler_download);
			download.start();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void OpenDialog() {
		dialog.show();
	}
	
	public void CloseDialog() {
		dialog.dismiss();
	}
}
