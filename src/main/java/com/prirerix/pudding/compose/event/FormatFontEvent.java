/*
 * Carries the font entry picked in the panel, fixed at construction.
 */
package com.prirerix.pudding.compose.event;

import com.prirerix.pudding.font.dataset.FontEntry;

public class FormatFontEvent {
    public final FontEntry mFont;

    public FormatFontEvent(FontEntry font) {
        mFont = font;
    }
}
