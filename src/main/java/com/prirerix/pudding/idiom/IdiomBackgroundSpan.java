package com.prirerix.pudding.idiom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.widget.TextView;

/**
 * Draws one drawable behind a block of paragraphs (the user's sentence or memo); the tag tells
 * which block a tap on it opens.
 */
public class IdiomBackgroundSpan implements LineBackgroundSpan {

    /**
     * Tells which block a tap on this background opens.
     */
    String mTag;
    Drawable mDrawable;
    TextView mView;

    public IdiomBackgroundSpan() {
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    /**
     * With the view's layout the block is drawn once, from its first line to its last; without it
     * each line gets its own piece.
     */
    public void setView(TextView view) {
        mView = view;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lineNumber) {
        if (mDrawable == null) {
            return;
        }

        // getLayout is null until the view has been laid out; lines are then drawn piece by piece.
        Layout layout = mView != null ? mView.getLayout() : null;
        if (layout != null && text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            int spanStart = spanned.getSpanStart(this);
            int spanEnd = spanned.getSpanEnd(this);
            // Only the line holding the start of the block draws it.
            if (spanStart < start || spanStart >= end) {
                return;
            }
            int first = layout.getLineForOffset(spanStart);
            // spanEnd - 1 is the last character inside the span; the max keeps an empty span on
            // its start line.
            int last = layout.getLineForOffset(Math.max(spanStart, spanEnd - 1));
            // Left and right come from this line, top and bottom from the first and last lines of
            // the block.
            mDrawable.setBounds(left, layout.getLineTop(first), right, layout.getLineBottom(last));
        } else {
            mDrawable.setBounds(left, top, right, bottom);
        }
        mDrawable.draw(canvas);
    }
}
