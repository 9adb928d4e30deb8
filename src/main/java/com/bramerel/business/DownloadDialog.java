/*
 * Downloads an APK from a url into the app's external files directory on a worker thread and shows
 * progress in a bar. When the download ends it launches the package installer and finishes the
 * given Activity. The worker posts DOWN_UPDATE after every read and DOWN_OVER once the stream
 * ends, and mHandler turns these into progress updates and the install step on the thread that
 * built the dialog. Pressing back sets interceptFlag to stop the loop, calls the RecoverListener
 * and dismisses. The download starts in the constructor, before showDialog is called.
 */
package com.bramerel.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bramerel.business.tools.RecoverListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadDialog extends Dialog{

    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    /**
     * Written by the back-key listener and read by the download loop on another thread; the loop
     * checks it only after each write, so one more buffer may be written after back is pressed.
     */
    private boolean interceptFlag = false;
    private Thread downLoadThread;
    private Activity activity;
    private Context context;
    private Dialog dialog;
    private ProgressBar mProgress;
    private int progress = 0;
    /**
     * These defaults are replaced at the start of the download, and installApk runs only after
     * that, so the file it opens is the one under getExternalFilesDir.
     */
    private String savePath = Environment.getExternalStorageDirectory() + "/updatedemo/";
    private String saveFileName = savePath + "iframe_software.apk";
    private String apkUrl;
    private RecoverListener listener;

    public void setListener(RecoverListener listener){
        this.listener = listener;
    }


    public DownloadDialog(Context context, Activity activity, String url){
        super(context);
        this.activity = activity;
        this.context = context;
        apkUrl = url;
        dialog = new Dialog(context, R.style.mask_dialog);
        LinearLayout popView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.update_layout, null);

        mProgress = popView.findViewById(R.id.update_progress);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.e("Back_btn",""+keyCode);
                // Only the back key is consumed; every other key returns false so the dialog
                // handles it normally. Back also keeps the installer from launching, because the
                // loop then exits without sending DOWN_OVER.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    Log.e("Back_btn","press");
                    interceptFlag = true;
                    // The listener has to be set through setListener before back is pressed, since
                    // it is called without a check.
                    listener.recoverActivity();
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setContentView(popView,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

        // The runnable and handler are field initializers, which Java runs before the constructor
        // body, so both exist when the thread starts here.
        downloadApk();

    }

    public void showDialog(){
        dialog.show();
    }


    private void downloadApk()
    {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    private Runnable mdownApkRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                Log.e("url","url"+apkUrl);
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                savePath = context.getExternalFilesDir(null) + "/update_apk/";
                saveFileName = savePath + "iframe_software.apk";
                Log.e("software",saveFileName);
                File file = new File(savePath);
                if (!file.exists())
                {
                    file.mkdirs();
                }
                File apkFile = new File(saveFileName);

                FileOutputStream fos = new FileOutputStream(apkFile);

                int count = 0;
                byte[] buf = new byte[1024];

                do
                {
                    int numread = is.read(buf);
                    if (numread > 0)
                        count += numread;
                    // Percentage of bytes read so far over the Content-Length. For example, 51200
                    // of 204800 bytes gives 25. The final read adds nothing to count, so the bar
                    // keeps its last value.
                    progress = (int) (((float) count / length) * 100);
                    //更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at end of stream; the loop breaks before the write, so a
                    // non-positive count is never written and DOWN_OVER is sent once, only on a
                    // natural end.
                    if (numread <= 0)
                    {
                        //下载完成通知安装
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);

                fos.close();
                is.close();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }

        }
    };


    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    private void installApk()
    {
        File apkfile = new File(saveFileName);
        // If the download failed before the file was created, nothing is launched and the Activity
        // stays open.
        if (!apkfile.exists())
        {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        // Points the viewer at the raw file path with the package-archive MIME type so the system
        // installer handles it; the Activity passed in is then finished.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
        activity.finish();
    }


}
