/*
 * Crops a bitmap to the screen's aspect ratio and blurs it with RenderScript on an AsyncTask
 * worker thread. On the UI thread it then sets the result as a faint background of the given
 * ImageView. blurImage does the work inside doInBackground and returns null on any failure, which
 * onPostExecute takes as a signal to leave the view unchanged.
 */
package com.bramerel.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.widget.ImageView;

public class MakeBlurBackground extends AsyncTask<Integer,Integer,Bitmap>{

    private String TAG =  "make blur";
    private Context context;
    private ImageView rootView;
    private Bitmap source_bmp;
    private int screen_height,screen_width;

    public MakeBlurBackground(Context context, int screen_w, int screen_h, ImageView rootView, Bitmap bmp){
        this.context = context;
        this.rootView = rootView;
        this.source_bmp = bmp;
        this.screen_height = screen_h;
        this.screen_width = screen_w;
    }

    @Override
    protected void onPreExecute() {
        Log.e(TAG,"start recover");
    }

    @Override
    protected Bitmap doInBackground(Integer... integers) {
        return blurImage();
    }

    private Bitmap blurImage(){
        Bitmap back_bmp;
        RenderScript rs = null;
        try {
            // Centre crop to the screen ratio. A 1000x1000 source on a 1080x1920 screen gives
            // crop_height min(1000, 1777) = 1000 and crop_width min(1000, 562) = 562, so x = 219
            // and y = 0.
            final int crop_height = Math.min(source_bmp.getHeight(), (int) ((float) (source_bmp.getWidth() * screen_height) / screen_width));
            final int crop_width = Math.min(source_bmp.getWidth(), (int) ((float) (source_bmp.getHeight() * screen_width) / screen_height));
            final int x = (source_bmp.getWidth() - crop_width) / 2;
            final int y = (source_bmp.getHeight() - crop_height) / 2;
            final Bitmap resize_bmp = Bitmap.createBitmap(source_bmp, x, y, crop_width, crop_height);

            rs = RenderScript.create(context);
            final Allocation overlayAlloc = Allocation.createFromBitmap(rs, resize_bmp);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
            blur.setInput(overlayAlloc);
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            blur.setRadius(25);
            // The blur reads and writes the same allocation, and the result is then copied into a
            // fresh ARGB_8888 bitmap of the cropped size.
            blur.forEach(overlayAlloc);
            back_bmp = Bitmap.createBitmap(resize_bmp.getWidth(), resize_bmp.getHeight(), Bitmap.Config.ARGB_8888);
            overlayAlloc.copyTo(back_bmp);
        }catch (Exception | OutOfMemoryError e){
            // Out-of-memory is caught along with exceptions, so a failed blur yields null instead
            // of ending the task with an error.
            Runtime.getRuntime().gc();
            back_bmp = null;
        }finally {
            // The RenderScript context is released whether or not the blur succeeded.
            if (rs != null)
                rs.destroy();
        }
        return back_bmp;
    }


    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            rootView.setBackground(new BitmapDrawable(context.getResources(), result));
            // An alpha of 70 out of 255 leaves the blurred image at about 27% opacity.
            rootView.getBackground().setAlpha(70);
            Log.e(TAG,"finish recover");
        }else {
            Log.e(TAG,"finish recover is null");
        }
    }


}
