package com.prirerix.pudding.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.calvera.byzm.R;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Puts a copy of a JPEG into the gallery: Pictures/<app name>/ on shared storage, registered
 * with MediaStore.
 */
public class MediaStoreUtils {

    /**
     * Returns the gallery copy, or null when it could not be written or registered.
     */
    public static File write(Context context, String title, int width, int height, File source) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        long now = System.currentTimeMillis();
        File target = new File(dir, title + "_" + now + ".jpg");
        try {
            FileUtils.copyFile(source, target);
        } catch (Exception e) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, target.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.DATA, target.getAbsolutePath());
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
        }
        if (uri == null) {
            target.delete();
            return null;
        }
        return target;
    }
}
