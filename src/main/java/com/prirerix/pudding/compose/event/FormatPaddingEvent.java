package com.prirerix.pudding.compose.event;

/**
 * Paddings in dp; a negative value leaves that axis unchanged.
 */
public class FormatPaddingEvent {
    public final int mPaddingTop;
    public final int mPaddingLeft;

    /**
     * Zero is a real padding here; only negative values are skipped.
     */
    public FormatPaddingEvent(int paddingTop, int paddingLeft) {
        mPaddingTop = paddingTop;
        mPaddingLeft = paddingLeft;
    }
}
