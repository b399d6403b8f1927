/*
 * Carries one chosen text size, as an int fixed at construction.
 */
package com.prirerix.pudding.compose.event;

/**
 * Text size in sp.
 */
public class FormatTextSizeEvent {
    public final int mTextSize;

    public FormatTextSizeEvent(int textSize) {
        mTextSize = textSize;
    }
}
