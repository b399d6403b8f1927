/*
 * Carries one picked scheme entry, whose colours, texture and frame are applied together.
 */
package com.prirerix.pudding.compose.event;

import com.prirerix.pudding.scheme.dataset.SchemeEntry;

public class FormatSchemeEvent {
    public final SchemeEntry mEntry;

    public FormatSchemeEvent(SchemeEntry entry) {
        mEntry = entry;
    }
}
