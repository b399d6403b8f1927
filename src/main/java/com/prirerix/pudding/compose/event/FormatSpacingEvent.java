package com.prirerix.pudding.compose.event;

/**
 * Spacings in percent (100 = normal); zero or less leaves that spacing unchanged.
 */
public class FormatSpacingEvent {
    public final int mLineSpacing;
    public final int mLetterSpacing;

    /**
     * Unlike padding, zero also counts as unchanged; TextFormat's line default is 130.
     */
    public FormatSpacingEvent(int lineSpacing, int letterSpacing) {
        mLineSpacing = lineSpacing;
        mLetterSpacing = letterSpacing;
    }
}
