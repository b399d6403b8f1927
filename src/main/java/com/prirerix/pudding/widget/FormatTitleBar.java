/*
 * Inflates its layout into itself when built and keeps the back button, title and done button
 * found there. The setters only touch those three children, so the layout must contain btn_back,
 * tv_title and btn_done; without them findViewById returns null and the setters throw.
 */
package com.prirerix.pudding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvera.byzm.R;

/**
 * Title bar of the format panel: a back button (shown inside a group), the title and a done
 * button.
 */
public class FormatTitleBar extends LinearLayout {

    View mBackBtn;
    TextView mTitleView;
    View mDoneBtn;

    public FormatTitleBar(Context context) {
        this(context, null);
    }

    public FormatTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // With attachToRoot true, the layout's views become children of this bar.
        LayoutInflater.from(context).inflate(R.layout.layout_format_title_bar, this, true);
        mBackBtn = findViewById(R.id.btn_back);
        mTitleView = findViewById(R.id.tv_title);
        mDoneBtn = findViewById(R.id.btn_done);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setBackVisible(boolean visible) {
        // INVISIBLE, not GONE, so a hidden back button keeps its space and the title does not
        // shift.
        mBackBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        mBackBtn.setOnClickListener(listener);
    }

    public void setOnDoneClickListener(View.OnClickListener listener) {
        mDoneBtn.setOnClickListener(listener);
    }
}
