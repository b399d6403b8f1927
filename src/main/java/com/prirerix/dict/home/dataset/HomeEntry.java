/*
 * Maps a home entry from JSON: a name, text and background colors as strings, a texture and a
 * separate flag, with the colors parsed lazily into ints. getTextColor and getBackgroundColor
 * cache their result in transient fields, which Gson skips, using 0 to mean not parsed yet. An
 * empty string gives white text or a black background. A color that parses to 0 is not cached, so
 * it is parsed again on every call.
 */
package com.prirerix.dict.home.dataset;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.prirerix.pudding.color.ColorUtils;
import com.prirerix.pudding.dataset.BaseEntry;

public class HomeEntry extends BaseEntry {

    @SerializedName("name")
    String mName;

    @SerializedName("fgColor")
    String mTextColor;

    @SerializedName("bgColor")
    String mBackgroundColor;

    @SerializedName("bgTexture")
    String mBackgroundTexture;

    @SerializedName("separate")
    boolean mSeparate;

    transient int mFgColor = 0;
    transient int mBgColor = 0;

    public HomeEntry(String key) {
        super(key);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getTextColor() {
        if(mFgColor != 0) {
            return mFgColor;
        }
        if(TextUtils.isEmpty(mTextColor)) {
            mFgColor = Color.WHITE;
        }
        else {
            mFgColor = ColorUtils.parseColor(mTextColor);
        }
        return mFgColor;
    }

    public int getBackgroundColor() {
        if(mBgColor != 0) {
            return mBgColor;
        }
        if(TextUtils.isEmpty(mBackgroundColor)) {
            mBgColor = Color.BLACK;
        }
        else {
            mBgColor = ColorUtils.parseColor(mBackgroundColor);
        }
        return mBgColor;
    }

    public String getBackgroundTexture() {
        return mBackgroundTexture;
    }

    public boolean isSeparate() {
        return mSeparate;
    }
}
