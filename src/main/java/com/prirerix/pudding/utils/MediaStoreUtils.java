/*
 * Builds a target file name from the title and the current time in ms. Before Android 10 it copies
 * the source there first. It then registers a MediaStore row, and on Android 10 and later writes
 * the bytes through the row's uri. Any failure removes the row and the target file and returns
 * null.
 */
package com.prirerix.pudding.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.calvera.byzm.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.OutputStream;

/**
 * Puts a copy of a JPEG into the gallery: Pictures/<app name>/ on shared storage, registered
 * with MediaStore. Since Android 10 MediaStore makes the file and the copy is written through it.
 */
public class MediaStoreUtils {

    /**
     * Returns the gallery copy, or null when it could not be written or registered.
     */
    public static File write(Context context, String title, int width, int height, File source) {
        String folder = context.getString(R.string.app_name);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        long now = System.currentTimeMillis();
        // The title 'idiom' at time 12345 gives 'idiom_12345.jpg', and the time keeps repeated
        // saves of one title apart.
        File target = new File(dir, title + "_" + now + ".jpg");
        boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // Before Android 10 the file is copied first, so the DATA column set below points at a
        // file that exists.
        if (!scoped) {
            try {
                FileUtils.copyFile(source, target);
            } catch (Exception e) {
                return null;
            }
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, target.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        // The same instant as in the file name, in ms.
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        if (scoped) {
            // On Android 10 and later MediaStore picks the location from this relative path and
            // the display name; older versions take the absolute path.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
        } else {
            values.put(MediaStore.Images.Media.DATA, target.getAbsolutePath());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null && scoped) {
                // try-with-resources closes the stream even when the copy fails.
                try (OutputStream os = resolver.openOutputStream(uri)) {
                    FileUtils.copyFile(source, os);
                }
            }
        } catch (Exception e) {
            // A row whose copy failed is removed, so the gallery keeps no empty entry.
            if (uri != null) {
                resolver.delete(uri, null, null);
                uri = null;
            }
        }
        if (uri == null) {
            // This also removes the direct copy made before Android 10.
            target.delete();
            return null;
        }
        // On Android 10 and later this is the path that was built above, while the bytes went
        // through the uri.
        return target;
    }
}
