/*
 * A tab stop placed at the width of MARGIN, measured with the attached TextView's current paint,
 * so a tab indents by that width. It returns 0 when no view is set or the view's alignment is not
 * TEXT_START.
 */
package com.prirerix.pudding.idiom;

import android.text.TextPaint;
import android.text.style.TabStopSpan;
import android.view.View;
import android.widget.TextView;

public class IdiomTabStopSpan implements TabStopSpan {

    static final String MARGIN = "　　";
    TextView mView;

    public IdiomTabStopSpan(TextView view) {
        super();
        mView = view;
    }

    public void setView(TextView view) {
        mView = view;
    }

    @Override
    public int getTabStop() {
        if (mView == null) {
            return 0;
        }
        if (mView.getTextAlignment() != View.TEXT_ALIGNMENT_TEXT_START) {
            return 0;
        }

        TextPaint paint = mView.getPaint();
        return (int)paint.measureText(MARGIN);
    }

}
