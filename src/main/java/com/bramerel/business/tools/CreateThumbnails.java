/*
 * Reads a picture's pixel size, gets its EXIF orientation from GetEXIF, and passes the path and
 * orientation to FileManagement for the thumbnail. The size is kept in fields, so getInitial_width
 * and getInitial_height report the last picture given to CreateThumb and are zero before the first
 * call.
 */
package com.bramerel.business.tools;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.List;

/**
 * Writes a JPEG thumbnail beside a picture, turned by the picture's EXIF orientation, and keeps the
 * picture's own size.
 */
public class CreateThumbnails {
    private Context mContext;
    private int initial_width;
    private int initial_height;

    public CreateThumbnails(Context context) {
        mContext = context;
    }

    /**
     * Returns the thumbnail's path, the picture's path with "_thumb.jpg" appended.
     */
    public String CreateThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no bitmap memory is used; for a file that can't be
        // decoded, both sizes come back as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        initial_width = options.outWidth;
        initial_height = options.outHeight;

        // Index 9 of the EXIF list is the orientation code FileManagement turns by.
        List<String> exif = new GetEXIF(mContext).getEXIF(path, 0);
        // A list of ten or fewer entries falls back to orientation 0; a non-numeric entry makes
        // parseInt throw.
        int orientation = exif.size() > 9 ? Integer.parseInt(exif.get(9)) : 0;
        FileManagement fileManagement = new FileManagement(mContext);
        return fileManagement.SaveThumbnail(fileManagement.CreateThumbnails(path, orientation, 0), path + "_thumb.jpg");
    }

    public int getInitial_width() {
        return initial_width;
    }

    public int getInitial_height() {
        return initial_height;
    }
}
