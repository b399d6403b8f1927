package com.prirerix.pudding.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen sizes and dp conversion.
 */
public class WindowUtils {

    /**
     * Resolves a dimension attribute of the context's theme to pixels, e.g. actionBarSize; 0 if the
     * theme lacks it.
     */
    public static int getIntAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // Rounds to whole pixels, and any nonzero size gives at least 1 px.
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }

    /**
     * System resources need no context, so this works before any activity exists.
     */
    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the whole display, system bars included.
     */
    public static int getRealHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static float dp2px(float dp) {
        // Uses system density, not a context's, and does not round: 16 dp at density 2.0 gives 32
        // px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
