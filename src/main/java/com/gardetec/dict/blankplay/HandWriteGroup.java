/*
 * Fills a RelativeLayout with a single HandWriteView and passes its stroke and recognition events
 * to an OnHwrListener. Static sStatus and sError are shared by all instances; the first instance
 * built while the status is STATUS_NONE runs prepare(). prepare() marks the status ready and picks
 * an error code from network connectivity. At each stroke end the group captures the lookup's
 * latest matcher and clears it when a new stroke begins. onHandWrite forwards only results
 * produced by that same matcher object, so results from strokes that were followed by another are
 * dropped.
 */
package com.gardetec.dict.blankplay;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import club.mitator.handwrite.HandWriteView;
import club.mitator.handwrite.OnHandWriteListener;

import com.calvera.byzm.R;

import hanzilookup.data.StrokesMatcher;

public class HandWriteGroup extends RelativeLayout implements OnHandWriteListener {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_ENGINE = 2;


    public static final int STATUS_NONE = -1;
    public static final int STATUS_READY = 1;

    /**
     * Shared by every instance: prepare() sets these once, and they stay set until release() puts
     * them back to STATUS_NONE and ERROR_NONE.
     */
    static int sStatus = STATUS_NONE;
    static int sError;

    HandWriteView mLocalHwrView;
    StrokesMatcher mMatcher;
    /**
     * Starts true and is set true again after each recognition result, which lets the next stroke
     * notify the listener.
     */
    boolean mStrokComplete = true;

    OnHwrListener mListener;

    public interface OnHwrListener {

        void onStrokeBegan(HandWriteGroup group);

        void onStrokeEnd(HandWriteGroup group);

        void onHandWrite(HandWriteGroup group, Character[] match);

        void onHandWriteError(HandWriteGroup group, int from, String message);
    }

    public HandWriteGroup(Context context) {
        super(context);
        init(context);
    }

    public HandWriteGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HandWriteGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onStrokeBegan(HandWriteView view) {
        // Clearing the matcher means a result arriving during this stroke for an earlier matcher
        // fails the identity check in onHandWrite.
        mMatcher = null;
        // The listener hears onStrokeBegan only on the view's first stroke and on the first stroke
        // after a result, not on every stroke.
        if (mStrokComplete) {
            mStrokComplete = false;
            if (mListener != null) {
                mListener.onStrokeBegan(this);
            }
        }
    }

    @Override
    public void onStrokeEnd(HandWriteView view) {
        // Remembers the matcher for this stroke; onHandWrite compares against it by reference, not
        // by contents.
        mMatcher = mLocalHwrView.getHanziLookup().getLastMatcher();
        if (mListener != null) {
            mListener.onStrokeEnd(this);
        }
    }

    @Override
    public void onHandWrite(HandWriteView view, StrokesMatcher matcher, Character[] result) {
        // Set before the stale check, so even a dropped result lets the following stroke report
        // onStrokeBegan.
        mStrokComplete = true;
        if (mMatcher != matcher) {
            return;
        }

        if (mListener != null) {
            mListener.onHandWrite(this, result);
        }
    }

    void init(Context ctx) {
        if (sStatus == STATUS_NONE) {
            prepare(ctx);
        }

        HandWriteView handWriteView = new HandWriteView(ctx);
        // The stroke width comes from a dimension resource, and the view is added filling the
        // whole group.
        float strokeWidth = getContext().getResources().getDimension(R.dimen.stroke_width);
        handWriteView.setStrokeWidth(strokeWidth);
        handWriteView.setOnHandWriteListener(this);
        handWriteView.setBackgroundColor(Color.TRANSPARENT);
        this.addView(handWriteView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLocalHwrView = handWriteView;

        if (sError == ERROR_ENGINE) {
            mLocalHwrView.setVisibility(View.VISIBLE);
        }
        mLocalHwrView.setVisibility(View.VISIBLE);
    }

    public void setOnHwrListener(OnHwrListener l) {
        mListener = l;
    }

    public void setLocal(boolean local) {
        mLocalHwrView.setVisibility(View.VISIBLE);
    }

    public boolean isLocal() {
        return mLocalHwrView.getVisibility() == View.VISIBLE;
    }

    public void clear(boolean fade) {
        if (mLocalHwrView.getVisibility() == View.VISIBLE) {
            mLocalHwrView.clear();
        }
    }

    public static final int getStatus() {
        return sStatus;
    }

    public static final int getError() {
        return sError;
    }

    private static final void prepare(Context ctx) {
        if (sStatus != STATUS_NONE) return;

        sStatus = STATUS_READY;
        sError = ERROR_NONE;
        // A connected network records ERROR_ENGINE, no network records ERROR_NETWORK, so after
        // prepare() sError is never ERROR_NONE.
        if (isNetworkAvailable(ctx)) {
            sError = ERROR_ENGINE;
        } else {
            sError = ERROR_NETWORK;
        }
    }

    private static final void release() {
        sStatus = STATUS_NONE;
        sError = ERROR_NONE;
    }

    /**
     * Returns true only when a ConnectivityManager exists, an active network is reported and
     * connected, and its state is CONNECTED; any other case gives false.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }

}
