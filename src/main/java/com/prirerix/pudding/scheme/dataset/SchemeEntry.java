package com.prirerix.pudding.scheme.dataset;

import com.prirerix.pudding.dataset.BaseEntry;

/**
 * A colour scheme: text and background colours, background texture and frame chosen together.
 */
public class SchemeEntry extends BaseEntry {

    int mName;
    int mTextColor;
    int mBackgroundColor;
    String mTexture;
    String mFrame;

    /**
     * @param name string resource of the name shown in the format panel
     */
    public SchemeEntry(String id, int name, int textColor, int backgroundColor, String texture, String frame) {
        // The texture and frame are ids, copied into TextFormat by setScheme(SchemeEntry).
        super(id);
        mName = name;
        mTextColor = textColor;
        mBackgroundColor = backgroundColor;
        mTexture = texture;
        mFrame = frame;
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

    public String getTexture() {
        return mTexture;
    }

    public String getFrame() {
        return mFrame;
    }
}
