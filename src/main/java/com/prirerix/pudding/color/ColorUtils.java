package com.prirerix.pudding.color;

import android.graphics.Color;

/**
 * Colours written in data files ("#RRGGBB" or "#AARRGGBB").
 */
public class ColorUtils {

    /**
     * 0 when the text is not a colour.
     */
    public static int parseColor(String color) {
        // trim on null throws too, so null also gives 0; "#00000000" parses to 0 as well.
        try {
            return Color.parseColor(color.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
