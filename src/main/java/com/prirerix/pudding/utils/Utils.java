package com.prirerix.pudding.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Gallery entries that the camera fills in.
 */
public class Utils {

    /**
     * A new, empty image entry for the camera to write to; null when MediaStore refuses it.
     */
    public static Uri createImageUri(Context context) {
        ContentValues values = new ContentValues();
        // The millisecond stamp gives entries created in different milliseconds different names.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void deleteImageUri(Context context, Uri uri) {
        // With a null selection and null arguments, the whole entry the uri names is removed.
        context.getContentResolver().delete(uri, null, null);
    }
}
