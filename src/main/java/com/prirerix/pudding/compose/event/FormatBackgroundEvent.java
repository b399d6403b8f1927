package com.prirerix.pudding.compose.event;

/**
 * A background comes with the text colour that reads well on it; the texture id may be null.
 */
public class FormatBackgroundEvent {
    /**
     * Colours are packed ARGB ints, in the same form TextFormat stores them.
     */
    public final int mFGColor;
    public final int mBGColor;
    public final String mTextureId;

    public FormatBackgroundEvent(int fgColor, int bgColor, String textureId) {
        mFGColor = fgColor;
        mBGColor = bgColor;
        mTextureId = textureId;
    }
}
