/*
 * Asks each row's view holder, through UpdateSectionMargin, whether a line belongs under it and
 * how far to indent it; other holders get no line. getItemOffsets reserves drawable-height space
 * below those rows, below the last adapter item when mLast is set, and above item 0 when mTop is
 * set. onDraw paints the lines under the rows, using the same tests, so any change to one
 * condition must be made in both.
 */
package com.prirerix.pudding.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Dividers inside sections: a row whose holder reports a margin above 0 gets a line under it,
 * indented by that margin. Optionally full-width lines above the first and under the last row.
 */
public class SectionDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Implemented by view holders: the leading margin of the line under the row, 0 for none.
     */
    public interface UpdateSectionMargin {
        /**
         * A value above 0 puts a line under the row, indented by that many px; 0 or a negative
         * value means no line.
         */
        int getMargin();
    }

    Drawable mDrawable;
    /**
     * Under the last item the indent still comes from the holder, so a holder reporting 0 gets a
     * full-width line there.
     */
    boolean mLast = true;
    boolean mTop = true;

    /**
     * The context is not kept; nothing is reserved or drawn until a drawable is set.
     */
    public SectionDividerItemDecoration(Context context) {
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public void setLast(boolean last) {
        mLast = last;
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
        int position = parent.getChildAdapterPosition(view);
        // The item count is read from the adapter, and is 0 when none is attached.
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.top = (mTop && position == 0) ? height : 0;
        // With a height of 2, a row whose holder reports 72 gets 2 below. Item 9 of 10, reporting
        // 0 with mLast set, also gets 2. Other rows get 0.
        outRect.bottom = (getMargin(parent, view) > 0 || (mLast && position == count - 1)) ? height : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDrawable == null) {
            return;
        }
        int height = mDrawable.getIntrinsicHeight();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            int margin = getMargin(parent, child);
            // This repeats the getItemOffsets test, so every line lands in space that was reserved
            // for it.
            if (margin > 0 || (mLast && position == count - 1)) {
                mDrawable.setBounds(left + margin, child.getBottom(), right, child.getBottom() + height);
                mDrawable.draw(c);
            }
            if (mTop && position == 0) {
                // Full width, in the space reserved above item 0.
                mDrawable.setBounds(left, child.getTop() - height, right, child.getTop());
                mDrawable.draw(c);
            }
        }
    }

    int getMargin(RecyclerView parent, View child) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
        // Rows whose holder does not implement the interface count as margin 0, with no line.
        return holder instanceof UpdateSectionMargin ? ((UpdateSectionMargin) holder).getMargin() : 0;
    }
}
