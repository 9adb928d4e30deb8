/*
 * Reads, scales, rotates and writes JPEG bitmaps on local storage. CreateThumbnails decodes a
 * photo at reduced resolution, fits it into a 400-wide or 320-tall box and turns it by an
 * orientation code. SaveThumbnail and SavePicture write a bitmap to a given path. CollectPhoto
 * stores a bitmap in a per-app folder, prefixing copy to the name until it is free. The save
 * methods return their input path whether or not writing worked, while CreateThumbnails and
 * CollectPhoto return null on failure.
 */
package com.bramerel.business.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 管理文件的类
 */
public class FileManagement {
    /**
     * Folder under the app's internal files directory, ending in a slash so file names can be
     * appended directly.
     */
    private String root_path;
    public FileManagement(Context mcontext) {
        root_path=mcontext.getFilesDir().getAbsolutePath()+"/MyAdvertisementPhoto/";
    }

    /**
     * 根据路径生成缩略图
     * @param filepath
     */
    Bitmap CreateThumbnails(String filepath, int orientation,int to_rotate) {
        Bitmap ro_bmp = null;
        try {
            BitmapFactory.Options options=new BitmapFactory.Options();
            // Decodes every eighth pixel in each direction, so a 4000x3000 photo arrives as
            // 500x375 before the box fit below.
            options.inSampleSize = 8;
            Bitmap source = BitmapFactory.decodeFile(filepath,options);
            int height=source.getHeight();
            int width=source.getWidth();

            int last_width,last_height;
            // Portrait images fit 320 high and all others 400 wide, keeping the ratio, so a square
            // takes the wide branch. For example, 375x500 (w x h) becomes 240x320 and 500x375
            // becomes 400x300.
            if(height>width){
                double scale=320.0/height;
                last_width=(int) (width*scale);
                last_height=320;
                to_rotate=(to_rotate+1)%2;
            }
            else{
                double scale=400.0/width;
                last_height=(int) (height*scale);
                last_width=400;
            }
            Log.e("thumb_pic",last_height+" "+last_width);
            ro_bmp = ThumbnailUtils.extractThumbnail(source, last_width, last_height);

            Matrix matrix=new Matrix();
            // The codes match the angle strings GetEXIF produces: 1 turns the thumbnail 90
            // degrees, 2 turns it 180 and 3 turns it 270, while any other value leaves it as is.
            switch (orientation) {
                case 1:
                    matrix.postRotate(90f);
                    ro_bmp = Bitmap.createBitmap(ro_bmp, 0, 0, ro_bmp.getWidth(), ro_bmp.getHeight(), matrix, true);
                    to_rotate=(to_rotate+1)%2;
                    break;
                case 3:
                    matrix.postRotate(270f);
                    ro_bmp = Bitmap.createBitmap(ro_bmp, 0, 0, ro_bmp.getWidth(), ro_bmp.getHeight(), matrix, true);
                    to_rotate=(to_rotate+1)%2;
                    break;
                case 2:
                    matrix.postRotate(180f);
                    ro_bmp = Bitmap.createBitmap(ro_bmp, 0, 0, ro_bmp.getWidth(), ro_bmp.getHeight(), matrix, true);
                    break;
            }
        } catch (Exception e) {
            // A file that cannot be decoded gives a null source whose getHeight throws, so such
            // files also end here and return null.
            e.printStackTrace();
            ro_bmp = null;
        }
        return ro_bmp;

    }
    /**
     * Writes JPEG at quality 100 and returns to_path unchanged, even when the file could not be
     * opened or written.
     */
    String SaveThumbnail(Bitmap thumb_bit,String to_path) {
        File file_thumb = new File(to_path);
        try {
            FileOutputStream out = new FileOutputStream(file_thumb);
            if(thumb_bit.compress(Bitmap.CompressFormat.JPEG, 100, out)){
                out.flush();
                out.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return to_path;
    }

    /**
     * 保存图片文件
     * @param pic
     * @param path
     */
    private String SavePicture(Bitmap pic, String path) {
        File file_thumb = new File(path);
        try {
            FileOutputStream out = new FileOutputStream(file_thumb);
            // Quality 90; as with SaveThumbnail, the path is returned whether or not the write
            // succeeded.
            if (pic.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }
    //得到缩放因子
    private static int GetScale(BitmapFactory.Options options) {

        int sample = 4;
        int h = options.outHeight;
        int w = options.outWidth;
        try {
            // Integer division runs before widening to double, so results truncate to whole steps
            // of 1366 on the longer side: 4000x3000 gives 2, and anything under 1366 gives 0.
            double sh = h / 1366;
            double sw = w / 1366;
            if (h > w)
                sample = (int) sh;
            else
                sample = (int) sw;
            Log.e("sample",sample+" "+h+"  "+w);
        } catch (Exception e) {
        }
        return sample;
    }
    /**
     * 删除文件
     */
    public void DeleteFile(String path){
        try {
            File file=new File(path);
            // The delete result and any exception are ignored, so a missing file passes without
            // notice.
            file.delete();
        }
        catch (Exception e){

        }
    }
    /**
     * 将您喜爱的广告存入应用的文件目录，重名时在文件名前加 copy
     * @param mBitmap 文件图片
     * @param filename 文件名称
     */
    public String CollectPhoto(Bitmap mBitmap,String filename){
        String toPath=root_path+filename;
        Log.e("download","save:"+toPath);
        File tofile = new File(toPath);
        if(!tofile.getParentFile().exists()){
            tofile.getParentFile().mkdirs();
        }
        // Prepends copy until the name is free: if a.jpg is taken the name becomes copya.jpg, then
        // copycopya.jpg.
        while(tofile.exists()){
            filename="copy"+filename;
            tofile=new File(root_path+filename);
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tofile));
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
            // Replaces the first candidate path with the file actually written, which may carry
            // copy prefixes; a write error yields null instead.
            toPath=tofile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            toPath=null;
        }
        return toPath;
    }
}
