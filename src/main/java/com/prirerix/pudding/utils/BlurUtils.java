package com.prirerix.pudding.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap by shrinking it by the radius and scaling it back with filtering.
 */
public class BlurUtils {

    /**
     * @param recycle whether the source bitmap is recycled once blurred
     */
    public static Bitmap blur(Context context, Bitmap source, float radius, boolean recycle) {
        if (source == null) {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        // A radius below 1 means no shrinking. Example: 1080 x 1920 with radius 8 shrinks to 135 x
        // 240.
        float scale = Math.max(1f, radius);
        int w = Math.max(1, Math.round(width / scale));
        int h = Math.max(1, Math.round(height / scale));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        Bitmap result = Bitmap.createScaledBitmap(small, width, height, true);
        // createScaledBitmap can return its input when the size is unchanged, so only a distinct
        // bitmap is recycled.
        if (small != source && small != result) {
            small.recycle();
        }
        if (recycle && source != result) {
            source.recycle();
        }
        return result;
    }
}
