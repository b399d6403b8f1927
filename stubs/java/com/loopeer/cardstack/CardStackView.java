/*
 * Stand-in for loopeer's CardStackView (no served package has this form of it): the adapter's
 * cards stacked from the top, each covering all but the top strip of the one before; a tap on a
 * card expands it to its full height (a second tap folds it back). The stack scrolls when it is
 * taller than the view.
 */
package com.loopeer.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class CardStackView extends ViewGroup {

	/** the strip of a covered card that stays in sight */
	final int mHeaderHeight;
	final OverScroller mScroller;
	final int mTouchSlop;
	final int mMinFling;
	final int mMaxFling;

	Adapter mAdapter;
	final ArrayList<ViewHolder> mViewHolders = new ArrayList<>();
	int mExpanded = -1;
	int mContentHeight;

	float mLastY;
	boolean mDragging;
	VelocityTracker mVelocity;

	public CardStackView(Context context) {
		this(context, null);
	}

	public CardStackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()));
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFling = configuration.getScaledMinimumFlingVelocity();
		mMaxFling = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Creates, binds and stacks a card for every item of the adapter.
	 */
	@SuppressWarnings("unchecked")
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		mViewHolders.clear();
		mExpanded = -1;
		scrollTo(0, 0);

		int count = adapter.getItemCount();
		for (int i = 0; i < count; i++) {
			final ViewHolder holder = adapter.onCreateView(this, adapter.getItemViewType(i));
			mViewHolders.add(holder);
			addView(holder.itemView);
			adapter.onBindViewHolder(holder, i);

			final int position = i;
			holder.itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(position);
				}
			});
		}
	}

	/**
	 * The first card whose holder is of the class, or null.
	 */
	public ViewHolder findViewHolder(Class<? extends ViewHolder> clazz) {
		for (ViewHolder holder : mViewHolders) {
			if (clazz.isInstance(holder)) {
				return holder;
			}
		}
		return null;
	}

	public List<? extends ViewHolder> getViewHolders() {
		return mViewHolders;
	}

	void toggle(int position) {
		int previous = mExpanded;
		mExpanded = previous == position ? -1 : position;
		if (previous >= 0) {
			mViewHolders.get(previous).onItemExpand(false);
		}
		if (mExpanded >= 0) {
			mViewHolders.get(mExpanded).onItemExpand(true);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		int y = getPaddingTop();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			y += getStep(i, child);
		}
		mContentHeight = y + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(mContentHeight, heightMeasureSpec));
	}

	/**
	 * The distance from the top of card i to the top of the next one.
	 */
	int getStep(int i, View child) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int full = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
		return (i == mExpanded || i == getChildCount() - 1) ? full : Math.min(full, mHeaderHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = getPaddingTop();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int left = getPaddingLeft() + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			y += getStep(i, child);
		}
		scrollTo(0, Math.min(getScrollY(), getScrollRange()));
	}

	int getScrollRange() {
		return Math.max(0, mContentHeight - getHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				mDragging = !mScroller.isFinished();
				mScroller.forceFinished(true);
				trackVelocity(event);
				break;
			case MotionEvent.ACTION_MOVE:
				trackVelocity(event);
				if (Math.abs(event.getY() - mLastY) > mTouchSlop) {
					mDragging = true;
					mLastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		trackVelocity(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				float dy = mLastY - event.getY();
				if (!mDragging && Math.abs(dy) > mTouchSlop) {
					mDragging = true;
				}
				if (mDragging) {
					scrollTo(0, Math.max(0, Math.min(getScrollRange(), getScrollY() + Math.round(dy))));
					mLastY = event.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mVelocity.computeCurrentVelocity(1000, mMaxFling);
					int velocity = Math.round(-mVelocity.getYVelocity());
					if (Math.abs(velocity) > mMinFling) {
						mScroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, getScrollRange());
						postInvalidateOnAnimation();
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				mVelocity.recycle();
				mVelocity = null;
				return true;
		}
		return super.onTouchEvent(event);
	}

	void trackVelocity(MotionEvent event) {
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(event);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	public abstract static class Adapter<VH extends ViewHolder> {

		protected abstract VH onCreateView(ViewGroup parent, int viewType);

		protected abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}
	}

	public abstract static class ViewHolder {

		public final View itemView;

		public ViewHolder(View view) {
			itemView = view;
		}

		public Context getContext() {
			return itemView.getContext();
		}

		public abstract void onItemExpand(boolean b);
	}
}
