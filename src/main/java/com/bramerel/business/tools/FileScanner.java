/*
 * Walks directory trees and collects JPEG files larger than 102400 bytes as maps with keys
 * image_id, source_path, name, size and modify. getPictureListOnSys recurses into every subfolder
 * and tags entries with image_id -1. getInternalPictureListOnSys skips folders under the
 * external_sdcard, DCIM and MySharePhoto paths or matching a filter list, and tags entries with 0.
 * Both append to one instance list that is never cleared and return that list itself, so repeated
 * scans on the same instance accumulate entries.
 */
package com.bramerel.business.tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bramerel.business.database.MyAlbumDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileScanner {

    private MyAlbumDatabase myAlbumDatabase;
    private String ex_path = Environment.getExternalStorageDirectory() + "/external_sdcard";
    private String thumb_path=Environment.getExternalStorageDirectory() + "/DCIM";
    private String share_path=Environment.getExternalStorageDirectory() + "/MySharePhoto/";
    /**
     * Path fragments; the internal scan does not descend into any folder whose absolute path
     * contains one of them.
     */
    private String filter_file[]={"com.sohu.sohuvideo","com.tmall.wireless.hd","kingsoftoffice","kugouhd","letvpad","netease","pptv","wandoujia"};
    private ArrayList<HashMap<String, Object>> file_list = new ArrayList<HashMap<String,Object>>();
    private static final String TAG = "FileScan";

    public ArrayList<HashMap<String, Object>> getPictureListOnSys(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            getFileInfo(files);
        }
        Log.e("file_exist",path.exists()+""+path);
        return file_list;
    }
    private void getFileInfo(File[] files) {
        // listFiles returns null for unreadable folders and non-directories, and such input simply
        // adds nothing.
        if (files == null) {
        } else {
            for (File file : files) {
                // 检查此路径名的文件是否是一个目录（文件夹）
                if (file.isDirectory()) {
                    Log.i(TAG, "若是文件目录。继续读1" + file.getName().toString()
                            + file.getPath().toString());
                    getFileInfo(file.listFiles());
                    Log.i(TAG, "若是文件目录。继续读2" + file.getName().toString()
                            + file.getPath().toString());
                } else {
                    String fileName = file.getName();
                    // Only the .jpg, .JPG and .jpeg suffixes match, case-sensitively, so .JPEG or
                    // .Jpg files are skipped; the size test drops files of 100 KiB or less.
                    if ((fileName.endsWith(".jpg") ||fileName.endsWith(".JPG")|| fileName
                            .endsWith(".jpeg"))&&file.length()>102400) {
                        HashMap<String, Object> list = new HashMap<String, Object>();
                        list.put("image_id", -1);
                        list.put("source_path", file.getAbsolutePath());
                        Log.e("path",file.getAbsolutePath());
                        list.put("name", fileName);
                        list.put("size", file.length());
                        list.put("modify", file.lastModified());
                        file_list.add(list);
                    }
                }
            }
        }
    }

    private ArrayList<HashMap<String, Object>> getFileList() {
        return file_list;
    }

    /**
     * 获取内部存储卡的图片
     *
     * @param path
     * @param context
     * @return
     */
    public ArrayList<HashMap<String, Object>> getInternalPictureListOnSys(File path, Context context) {
        myAlbumDatabase = new MyAlbumDatabase(context);
        if (path.exists()) {
            File[] files = path.listFiles();
            getInternalFileInfo(files);
        }
        return file_list;
    }

    private void getInternalFileInfo(File[] files) {
        if (files == null) {

        } else {
            for (File file : files) {
                // 检查此路径名的文件是否是一个目录（文件夹）
                if (file.isDirectory()) {
                    // These are plain string prefix checks: a folder such as DCIM2 next to DCIM is
                    // skipped too. Because share_path ends in a slash, the MySharePhoto folder
                    // itself is still entered and only its subfolders are skipped.
                    if (!(file.getPath().startsWith(ex_path)||file.getPath().startsWith(thumb_path)||file.getPath().startsWith(share_path))) {
                        if(!ContainFilter(file.getAbsolutePath()))
                            getInternalFileInfo(file.listFiles());
                        else
                            Log.e("is_Directory",file.getAbsolutePath());
                    }
                } else {
                    String fileName = file.getName();
                    if (fileName.endsWith(".jpg") ||fileName.endsWith(".JPG")|| fileName.endsWith(".jpeg")) {
                        long size=file.length();
                        if(size>102400) {
                            Log.e("Has_import", "false " + file.getPath());
                            HashMap<String, Object> list = new HashMap<String, Object>();
                            // 0 rather than -1 marks entries found by the internal scan.
                            list.put("image_id", 0);
                            list.put("source_path", file.getAbsolutePath());
                            list.put("name", fileName);
                            list.put("size", size);
                            list.put("modify", file.lastModified());
                            file_list.add(list);
                        }
                    }
                }
            }
        }
    }
    /**
     * Tests for a substring anywhere in the path, so a fragment such as pptv matches any folder
     * whose path merely contains it.
     */
    private boolean ContainFilter(String path){
        for(int i=0;i<filter_file.length;i++){
            if(path.contains(filter_file[i]))
                return true;
        }
        return false;
    }

}
