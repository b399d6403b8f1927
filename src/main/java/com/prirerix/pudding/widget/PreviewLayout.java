/*
 * Owns one frame drawable, which each draw pass resizes to the whole view and paints before the
 * children. It therefore lands above the view's own background and beneath everything the children
 * draw.
 */
package com.prirerix.pudding.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prirerix.pudding.drawable.FrameDrawable;

/**
 * The page that the idiom text is laid out on. Its frame is drawn over the background and under
 * the text.
 */
public class PreviewLayout extends LinearLayout {

    FrameDrawable mFrameDrawable = new FrameDrawable();

    public PreviewLayout(Context context) {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With this layout as callback, and verifyDrawable accepting the frame, an invalidate the
        // frame requests redraws this layout.
        mFrameDrawable.setCallback(this);
    }

    public FrameDrawable getFrameDrawable() {
        return mFrameDrawable;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mFrameDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Bounds are reset on every pass, so the frame follows size changes with no onSizeChanged
        // hook.
        mFrameDrawable.setBounds(0, 0, getWidth(), getHeight());
        mFrameDrawable.draw(canvas);
        super.dispatchDraw(canvas);
    }
}
