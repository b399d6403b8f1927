package com.prirerix.pudding.frame.dataset;

import com.prirerix.pudding.dataset.BaseEntry;

/**
 * A frame drawn around the text: the drawable, its margins from the page edge and the room it
 * leaves clear for the text, both in dp.
 */
public class FrameEntry extends BaseEntry {

    int mName;
    int mResid;
    /**
     * Room the frame leaves clear for the text, in dp.
     */
    Insets mInsets;
    /**
     * Distance of the frame drawable from the page edge, in dp.
     */
    Insets mMargin;

    /**
     * @param resid drawable of the frame, 0 for no frame
     */
    public FrameEntry(String id, int name, int resid, Insets insets, Insets margin) {
        super(id);
        mName = name;
        mResid = resid;
        mInsets = insets;
        mMargin = margin;
    }

    public int getName() {
        return mName;
    }

    public Insets getInsets() {
        return mInsets;
    }

    public Insets getMargin() {
        return mMargin;
    }

    /**
     * Values are dp, while FrameDrawable takes px, so they are converted before use.
     */
    public static class Insets {
        public int mLeft;
        public int mTop;
        public int mRight;
        public int mBottom;

        public Insets(int left, int top, int right, int bottom) {
            mLeft = left;
            mTop = top;
            mRight = right;
            mBottom = bottom;
        }
    }
}
