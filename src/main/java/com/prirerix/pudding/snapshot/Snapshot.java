package com.prirerix.pudding.snapshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Draws a laid-out view into a bitmap at its full size, however many screens tall it is.
 */
public class Snapshot {

    /**
     * For pictures saved as JPEG: no alpha, on white. Null when the view has no size or memory
     * runs out.
     */
    public static Bitmap capture(View view) {
        // RGB_565 has no alpha, so the white fill keeps transparent areas from coming out black.
        return draw(view, Bitmap.Config.RGB_565, Color.WHITE);
    }

    /**
     * Keeps transparency, for pictures shown over other views.
     */
    public static Bitmap captureView(View view) {
        return draw(view, Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
    }

    static Bitmap draw(View view, Bitmap.Config config, int background) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out has zero size.
        if (width <= 0 || height <= 0) {
            return null;
        }

        try {
            // Size grows with the view, e.g. 1080 x 5000 in ARGB_8888 takes 21.6 MB, half that in
            // RGB_565.
            Bitmap bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(background);
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
