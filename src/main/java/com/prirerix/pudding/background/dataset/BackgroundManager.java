package com.prirerix.pudding.background.dataset;

import android.graphics.Color;
import android.text.TextUtils;

import com.calvera.byzm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The backgrounds of the format panel and the colours derived from them.
 */
public class BackgroundManager {

    static final int DEFAULT_BACKGROUND = 0xFFFFFFFF;

    private static BackgroundManager sInstance;

    /**
     * Created on the first call, with no locking.
     */
    public static final BackgroundManager instance() {
        if (sInstance == null) {
            sInstance = new BackgroundManager();
        }
        return sInstance;
    }

    /**
     * The colour to paint: a transparent stored colour means the default white page.
     */
    public static int getBackground(int color) {
        return Color.alpha(color) == 0 ? DEFAULT_BACKGROUND : color;
    }

    /**
     * Selection highlight: the text colour at a quarter opacity.
     */
    public static int getHighlight(int textColor) {
        // Keeps the RGB and sets alpha to 0x40 (64 of 255); e.g. 0xFF333333 becomes 0x40333333.
        return (textColor & 0x00FFFFFF) | 0x40000000;
    }

    ArrayList<BackgroundEntry> mList = new ArrayList<>();

    private BackgroundManager() {
        // List order is the order shown in the panel; a textured entry needs both a texture id and
        // its drawable.
        mList.add(new BackgroundEntry(null, R.string.background_white, 0xFF333333, 0xFFFFFFFF, 0));
        mList.add(new BackgroundEntry(null, R.string.background_beige, 0xFF5D4037, 0xFFF3E5C0, 0));
        mList.add(new BackgroundEntry(null, R.string.background_ink, 0xFFEEEEEE, 0xFF263238, 0));
        mList.add(new BackgroundEntry("xuan", R.string.background_xuan, 0xFF3E2723, 0xFFF5EBD8, R.drawable.texture_xuan));
        mList.add(new BackgroundEntry("bamboo", R.string.background_bamboo, 0xFF1B3A1B, 0xFFDCE8D5, R.drawable.texture_bamboo));
    }

    public List<BackgroundEntry> getList() {
        return mList;
    }

    /**
     * The drawable of a texture id, 0 if there is none.
     */
    public int getResid(String texture) {
        // Null or empty means a plain colour, so there is no drawable.
        if (TextUtils.isEmpty(texture)) {
            return 0;
        }
        for (BackgroundEntry entry : mList) {
            if (texture.equals(entry.getId())) {
                return entry.getResid();
            }
        }
        return 0;
    }
}
