/*
 * Extends ListView so it draws a pinned header view on top of its rows. The list installs itself
 * as its own scroll listener and passes events on to whatever listener setOnScrollListener stores.
 * On every scroll and every layout it asks the SegmentListAdapter for the header state at the
 * first visible adapter position, then hides, fills, moves or fades the header to match. The
 * header is not a child view, so onMeasure, onLayout and dispatchDraw measure, place and paint it
 * by hand. setSelection is deferred through a Handler, and it also scrolls the selected row out
 * from under the header.
 */
package com.gardetec.widget.segmentlist;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分段列表视图
 */
public class SegmentListView extends ListView 
		implements AbsListView.OnScrollListener {
	
    /**
     * 分段标题动画
     * 
     */
    class SegmentAlphaAnimation extends Animation {
        /**
         * Alpha applied on every frame. applyTransformation ignores interpolatedTime, so the alpha
         * stays constant for the whole run.
         */
        protected float mAlpha = 1f;

        public SegmentAlphaAnimation() {
        }

        public void setAlpha(float alpha) {
            this.mAlpha = alpha;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            t.setAlpha(mAlpha);
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return false;
        }
    }

    /**
     * Set only when the adapter passed to setAdapter is a SegmentListAdapter. While it is null,
     * configureHeaderView does nothing, so the header never appears.
     */
    private SegmentListAdapter mAdapter;
    private OnScrollListener mOnScrollListener;
    private SegmentAlphaAnimation mAnimation;
    private int mScrollState;
    private View mHeaderView;
    private int mHeaderViewHeight;
    private int mHeaderViewWidth;

    public SegmentListView(Context context) {
        super(context);
        init();
    }

    public SegmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SegmentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {

    	this.mAnimation = new SegmentAlphaAnimation();
    	this.mAnimation.setFillEnabled(true);
    	this.mAnimation.setFillBefore(true);
    	this.mAnimation.setFillAfter(true);
    	this.mAnimation.setRepeatCount(Animation.INFINITE);
    	this.mAnimation.setAlpha(0.9f);
    	
        this.mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
        
        // This calls super because the overridden setOnScrollListener only records a delegate and
        // never installs it on the list. Without this call, onScroll would never reach
        // configureHeaderView.
        super.setOnScrollListener(SegmentListView.this);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;

        // Disable vertical fading when the pinned header is present
        if (mHeaderView != null) {
            // The header starts hidden, and configureHeaderView later decides whether it is
            // visible. It is measured here so its size is known before the next measure pass.
            mHeaderView.setVisibility(View.GONE);
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT,
                    MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
                    LayoutParams.WRAP_CONTENT, MeasureSpec.EXACTLY));
            this.mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            this.mHeaderViewHeight = mHeaderView.getMeasuredHeight();
            
            setFadingEdgeLength(0);
        }
        // This triggers onMeasure and onLayout, which remeasure the header and place it for the
        // current first visible row.
        requestLayout();
    }

    public View getPinnedHeaderView() {
    	return this.mHeaderView;
    }
    
    int getPinnedHeaderHeight() {
        return mHeaderViewHeight;
    }

    @Override
    public void setSelection(int position) {
    	// The position travels in arg1 and is applied later by handleSetSelection on the handler's
    	// thread, so the call returns before the selection takes effect.
    	android.os.Message msg = this.mHandler.obtainMessage(0, position, position);
    	this.mHandler.sendMessage(msg);
    }
    
    private void handleSetSelection(int position){
    	setSelectionFromTop(position, 0);
    	ListAdapter adapter = this.getAdapter();
    	if (adapter == null)
    		return;
    	// Positions that fall within the list's own header views are only selected, with no extra
    	// scroll.
    	if (position <= this.getHeaderViewsCount())
    		return;
    	if (this.mHeaderView != null) {
	    	// The list is moved down by the header height so the selected row sits below the
	    	// pinned header. This is skipped when the last row is already visible. smoothScrollBy
	    	// needs API level 8 (FROYO).
	    	if (this.getLastVisiblePosition() < this.getCount() - 1) {
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
	    			this.smoothScrollBy(-this.mHeaderViewHeight, 0);
	    		}
	    	}
    	}
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
    	if(adapter instanceof SegmentListAdapter){
    		mAdapter = (SegmentListAdapter)adapter;
    	}else{
    		mAdapter = null;
    	}
        super.setAdapter(adapter);
    }

    public void setOnScrollListener(OnScrollListener l) {
        // This stores the delegate only. The list itself stays registered as the real listener,
        // and it forwards both callbacks here.
        mOnScrollListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is remeasured with the list's own width spec on every pass. The cached
            // width and height are what onLayout and configureHeaderView use to place it.
            measureChild(mHeaderView, widthMeasureSpec, 
            		MeasureSpec.makeMeasureSpec(
            				LayoutParams.WRAP_CONTENT, MeasureSpec.EXACTLY));
            this.mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            this.mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, this.mHeaderViewWidth, this.mHeaderViewHeight);
            // The header is rechecked after the rows are laid out, because the first visible row
            // can change without any scroll event.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getCount() == 0) 
			return;
        // The header is drawn after the rows so it paints over them. Because it is not a child,
        // this is the only place it gets drawn.
        if (mHeaderView != null && View.VISIBLE == mHeaderView.getVisibility()) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	// The soft keyboard is hidden only when the scroll state actually changes, not on repeated
    	// reports of the same state.
    	if (mScrollState != scrollState){
    		//滚动状态变化时隐藏键盘
    		InputMethodManager inputMgr = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    		inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    	}
        mScrollState = scrollState;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        configureHeaderView(firstVisibleItem);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @SuppressWarnings("deprecation")
	private void configureHeaderView(int position) {
        if (mHeaderView == null) {
            return;
        }

        if(this.mAdapter == null){
    		return;
    	}
        
        // This turns a list position into an adapter position by removing the list's header views.
        // A negative result makes the adapter return GONE.
        position -= this.getHeaderViewsCount();
        
        int state = this.mAdapter.getPinnedHeaderState(position);
        switch (state) {
	        case SegmentListAdapter.PINNED_HEADER_GONE: {
	            mHeaderView.setVisibility(View.GONE);
	            break;
	        }
	
	        case SegmentListAdapter.PINNED_HEADER_VISIBLE: {
	        	this.mAdapter.configurePinnedHeader(mHeaderView, position, 255);
	            // Full alpha is used here. The header is laid out again only if an earlier push-up
	            // left it offset from the top.
	            if (mHeaderView.getTop() != 0) {
	                mHeaderView.layout(0, 0, this.mHeaderViewWidth, this.mHeaderViewHeight);
	            }
	            mHeaderView.setVisibility(View.VISIBLE);
	            break;
	        }
	
	        case SegmentListAdapter.PINNED_HEADER_PUSHED_UP: {
	            // When there are no child rows, the header is left exactly as it was.
	            View firstView = getChildAt(0);
	            if(firstView != null){
	            	int bottom = firstView.getBottom();
		            int headerHeight = mHeaderView.getHeight();
		            int y;
		            int alpha;
		            // The header slides up by however far the first row's bottom is above the
		            // header height, and it fades in proportion. Example: headerHeight 40 and
		            // bottom 30 give y = -10 and alpha = 255 * 30 / 40 = 191.
		            if (bottom < headerHeight) {
		                y = (bottom - headerHeight);
		                alpha = 255 * (headerHeight + y) / headerHeight;
		            } else {
		                y = 0;
		                alpha = 255;
		            }
		            this.mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
		            if (mHeaderView.getTop() != y) {
		                mHeaderView.layout(0, y, this.mHeaderViewWidth, 
		                		y + this.mHeaderViewHeight);
		            }
		            mHeaderView.setVisibility(View.VISIBLE);
	            }
	            break;
	        }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, normally
     * the UI thread.
     */
    private Handler mHandler = new Handler(){
    	public void handleMessage(Message msg){
    		handleSetSelection(msg.arg1);
    	}
    };
    
}
