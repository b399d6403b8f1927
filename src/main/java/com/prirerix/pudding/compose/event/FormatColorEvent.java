/*
 * Carries one chosen colour as an int, fixed at construction.
 */
package com.prirerix.pudding.compose.event;

public class FormatColorEvent {
    public final int mColor;

    public FormatColorEvent(int color) {
        mColor = color;
    }
}
