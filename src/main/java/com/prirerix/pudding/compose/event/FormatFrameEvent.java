/*
 * Carries the id of one picked frame, fixed at construction.
 */
package com.prirerix.pudding.compose.event;

public class FormatFrameEvent {
    public final String mFrameId;

    public FormatFrameEvent(String frameId) {
        mFrameId = frameId;
    }
}
