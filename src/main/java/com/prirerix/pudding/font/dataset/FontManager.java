/*
 * Keeps one shared instance, created on first use, holding three fixed font entries in the order
 * the panel lists them. obtain finds an entry by id, and getTypeface turns an id into a system
 * typeface through it, with the default typeface for anything else.
 */
package com.prirerix.pudding.font.dataset;

import android.graphics.Typeface;

import com.calvera.byzm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts of the format panel, by id.
 */
public class FontManager {

    private static FontManager sInstance;

    public static final FontManager getInstance() {
        if (sInstance == null) {
            sInstance = new FontManager();
        }
        return sInstance;
    }

    ArrayList<FontEntry> mList = new ArrayList<>();

    private FontManager() {
        mList.add(new FontEntry("default", R.string.font_default, "sans-serif"));
        mList.add(new FontEntry("serif", R.string.font_serif, "serif"));
        mList.add(new FontEntry("monospace", R.string.font_monospace, "monospace"));
    }

    public List<FontEntry> getList() {
        // Returns the manager's own list, not a copy, so changes by callers change what obtain
        // finds.
        return mList;
    }

    public FontEntry obtain(String id) {
        for (FontEntry entry : mList) {
            // A linear scan that returns the first entry with an equal id, or null when none
            // matches.
            if (entry.getId().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The default typeface for an unknown or empty id.
     */
    public Typeface getTypeface(String id) {
        FontEntry entry = obtain(id);
        if (entry == null) {
            return Typeface.DEFAULT;
        }
        // The family name is passed to Typeface.create in normal style, so "serif" yields the
        // system serif face.
        return Typeface.create(entry.getFamily(), Typeface.NORMAL);
    }
}
