/*
 * Makes room for one drawable-height line below each RecyclerView row, and above adapter position
 * 0 when mTop is set. It then paints the line into that room. getItemOffsets reserves the space,
 * and draw fills it, called from onDraw (under the rows) or onDrawOver (over them) as mDrawOver
 * selects. Nothing is reserved or drawn until a drawable is set.
 */
package com.prirerix.pudding.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider under every row, indented by a leading margin; optionally one above the first row.
 */
public class LeadingMarginDividerItemDecoration extends RecyclerView.ItemDecoration {

    Drawable mDrawable;
    /**
     * In px; it indents only the lines under rows, while the line above the first row spans the
     * full width.
     */
    int mMargin;
    boolean mDrawOver = true;
    boolean mTop = true;

    /**
     * The context is not kept; setDrawable must be called before anything is reserved or drawn.
     */
    public LeadingMarginDividerItemDecoration(Context context) {
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }

    public void setDrawOver(boolean drawOver) {
        mDrawOver = drawOver;
    }

    public void setTop(boolean top) {
        mTop = top;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDrawable == null) {
            return;
        }
        int height = mDrawable.getIntrinsicHeight();
        // The line's height comes from the drawable's intrinsic height. With a height of 2, the
        // first row gets 2 above and 2 below, and every other row gets 0 above and 2 below.
        outRect.set(0, (mTop && parent.getChildAdapterPosition(view) == 0) ? height : 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only one of onDraw and onDrawOver calls draw, so each line is painted once per frame.
        if (!mDrawOver) {
            draw(c, parent);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDrawOver) {
            draw(c, parent);
        }
    }

    void draw(Canvas c, RecyclerView parent) {
        if (mDrawable == null) {
            return;
        }
        int height = mDrawable.getIntrinsicHeight();
        // Lines stay inside the list's horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding the row's translation keeps the line attached to a row that is moving in an
            // animation.
            int bottom = child.getBottom() + Math.round(child.getTranslationY());
            // With padding 0 and a margin of 72, the line runs from x = 72 to the right edge,
            // directly under the row.
            mDrawable.setBounds(left + mMargin, bottom, right, bottom + height);
            mDrawable.draw(c);
            // Only the first adapter row, and only while it is laid out, gets the extra line above
            // it.
            if (mTop && parent.getChildAdapterPosition(child) == 0) {
                int top = child.getTop() + Math.round(child.getTranslationY());
                // It sits in the space that getItemOffsets reserved above row 0.
                mDrawable.setBounds(left, top - height, right, top);
                mDrawable.draw(c);
            }
        }
    }
}
