/*
 * Event that carries one alignment choice posted by the format panel.
 */
package com.prirerix.pudding.compose.event;

import android.text.Layout;

public class FormatAlignmentEvent {
    public final Layout.Alignment mAlign;

    public FormatAlignmentEvent(Layout.Alignment align) {
        mAlign = align;
    }
}
