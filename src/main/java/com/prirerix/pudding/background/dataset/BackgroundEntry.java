package com.prirerix.pudding.background.dataset;

import com.prirerix.pudding.dataset.BaseEntry;

/**
 * A background of the format panel: its colour, an optional texture, and the text colour that
 * reads well on it.
 */
public class BackgroundEntry extends BaseEntry {

    /**
     * mName is a string resource id, which the format panel reads with getString.
     */
    int mName;
    int mTextColor;
    int mBackgroundColor;
    int mResid;

    /**
     * @param texture texture id, null for a plain colour
     * @param resid   drawable of the texture, 0 for a plain colour
     */
    public BackgroundEntry(String texture, int name, int textColor, int backgroundColor, int resid) {
        // The texture is the entry's id, which BackgroundManager.getResid matches against.
        super(texture);
        mName = name;
        mTextColor = textColor;
        mBackgroundColor = backgroundColor;
        mResid = resid;
    }

    public int getName() {
        return mName;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getResid() {
        return mResid;
    }
}
