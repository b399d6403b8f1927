/*
 * Defines the contract for a sectioned list adapter with a pinned header. Subclasses map positions
 * to segments and back and fill in the header view. getPinnedHeaderState uses that mapping to tell
 * the list whether the header is hidden, shown, or being pushed up by the next segment.
 */
package com.gardetec.widget.segmentlist;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * 分段列表适配器
 */
public abstract class SegmentListAdapter extends BaseAdapter {

    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;
    
    public abstract Object[] getSegments();

    public abstract int getSegmentForPosition(int position);
    
    public abstract int getPositionForSegment(int section);

    public abstract void configurePinnedHeader(View v, int position, int alpha);
    
    public int getPinnedHeaderState(int position) {
        if (position < 0 || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }

        // The header should get pushed up if the top item shown
        // is the last item in its segment.
        int section = getSegmentForPosition(position);
        int nextSectionPosition = getPositionForSegment(section + 1);
        // Example: if segment 1 starts at position 5, position 4 gets PUSHED_UP. A result of -1
        // means there is no next segment, so the header stays VISIBLE.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }

        return PINNED_HEADER_VISIBLE;
    }
}
