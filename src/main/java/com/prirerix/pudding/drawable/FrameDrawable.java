/*
 * Wraps another drawable and, on each draw, sets its bounds to this drawable's bounds shrunk by
 * four px margins. Because of this, the frame follows size changes without being set again.
 * setDrawable swaps the inner drawable and its margins and asks for a redraw. Alpha and the colour
 * filter go only to the inner drawable held at the time they are set.
 */
package com.prirerix.pudding.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a frame drawable inside its bounds, set in from each edge by a margin in px; draws nothing
 * without one.
 */
public class FrameDrawable extends Drawable {

    Drawable mDrawable;
    int mStart;
    int mTop;
    int mEnd;
    int mBottom;

    public void setDrawable(Drawable drawable) {
        // Zero margins, so the frame fills the whole bounds.
        setDrawable(drawable, 0, 0, 0, 0);
    }

    public void setDrawable(Drawable drawable, int start, int top, int end, int bottom) {
        mDrawable = drawable;
        mStart = start;
        mTop = top;
        mEnd = end;
        mBottom = bottom;
        // Asks the callback holding this drawable to redraw with the new frame.
        invalidateSelf();
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable == null) {
            return;
        }
        Rect bounds = getBounds();
        // Bounds of (0, 0, 100, 200) with margins start 10, top 20, end 10 and bottom 20 give (10,
        // 20, 90, 180). Start and end always map to left and right.
        mDrawable.setBounds(bounds.left + mStart, bounds.top + mTop, bounds.right - mEnd, bounds.bottom - mBottom);
        mDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        if (mDrawable != null) {
            mDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mDrawable != null) {
            mDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Always translucent, since there may be no frame, or one with transparent parts.
        return PixelFormat.TRANSLUCENT;
    }
}
