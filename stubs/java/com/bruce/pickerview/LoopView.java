/*
 * Stand-in for the PickView wheel picker (no served package has this form of it): a column of
 * text rows that the user drags or flings, settling with one row in the middle band; it tells its
 * LoopListener which row that is. Rows wrap round unless setNotLoop() was called.
 */
package com.bruce.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;

public class LoopView extends View {

	static final int VISIBLE_ROWS = 5;
	static final float ROW_SPACING = 2.0f;

	final ArrayList<String> mItems = new ArrayList<>();
	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final OverScroller mScroller;
	final GestureDetector mDetector;

	boolean mLoop = true;
	int mFontHeight;
	/** scroll position in rows: row k is in the middle when it equals k */
	float mPosition;
	boolean mTouched;
	/** the row in the middle when the user's touch began */
	int mTouchItem;
	LoopListener mListener;

	/** moves the wheel one animation frame along its scroller */
	final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public LoopView(Context context) {
		this(context, null);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		mLinePaint.setColor(0xFFD0D0D0);
		mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		mFontHeight = getFontHeight(mPaint);
		mScroller = new OverScroller(context);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				setPosition(mPosition + dy / getRowHeight());
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				int row = getRowHeight();
				int min = mLoop ? Integer.MIN_VALUE / 2 : 0;
				int max = mLoop ? Integer.MAX_VALUE / 2 : Math.max(0, mItems.size() - 1) * row;
				mScroller.fling(0, Math.round(mPosition * row), 0, Math.round(-vy), 0, 0, min, max);
				postOnAnimation(mStep);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// a tap on a row above or below the middle turns the wheel to it
				settleTo(Math.round(mPosition) + Math.round((e.getY() - getHeight() / 2f) / getRowHeight()));
				return true;
			}
		});
	}

	public static int getFontHeight(Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		return (int) Math.ceil(metrics.descent - metrics.ascent);
	}

	public void setFontHeight(int height) {
		mFontHeight = height;
		requestLayout();
		invalidate();
	}

	public void setNotLoop() {
		mLoop = false;
	}

	public void setTypeface(Typeface typeface) {
		mPaint.setTypeface(typeface);
		invalidate();
	}

	public Typeface getTypeface() {
		return mPaint.getTypeface();
	}

	public float getTextSize() {
		return mPaint.getTextSize();
	}

	public void setArrayList(ArrayList<String> list) {
		mItems.clear();
		mItems.addAll(list);
		setPosition(mPosition);
	}

	public void setInitPosition(int position) {
		mScroller.forceFinished(true);
		removeCallbacks(mStep);
		mTouched = false;
		setPosition(position);
	}

	/**
	 * The row in the middle band: 0 for an empty wheel.
	 */
	public int getSelectedItem() {
		int size = mItems.size();
		if (size == 0) {
			return 0;
		}
		int row = Math.round(mPosition);
		return mLoop ? ((row % size) + size) % size : Math.max(0, Math.min(size - 1, row));
	}

	public void setListener(LoopListener listener) {
		mListener = listener;
	}

	int getRowHeight() {
		return Math.max(1, Math.round(mFontHeight * ROW_SPACING));
	}

	void setPosition(float position) {
		if (!mLoop) {
			position = Math.max(0, Math.min(Math.max(0, mItems.size() - 1), position));
		}
		mPosition = position;
		invalidate();
	}

	void settleTo(int row) {
		int height = getRowHeight();
		int from = Math.round(mPosition * height);
		if (!mLoop) {
			row = Math.max(0, Math.min(Math.max(0, mItems.size() - 1), row));
		}
		mScroller.startScroll(0, from, 0, row * height - from);
		removeCallbacks(mStep);
		postOnAnimation(mStep);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mScroller.forceFinished(true);
			removeCallbacks(mStep);
			mTouched = true;
			mTouchItem = getSelectedItem();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = mDetector.onTouchEvent(event);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			settleTo(Math.round(mPosition));
		}
		return handled || super.onTouchEvent(event);
	}

	void step() {
		if (mScroller.computeScrollOffset()) {
			setPosition((float) mScroller.getCurrY() / getRowHeight());
			postOnAnimation(mStep);
		} else if (mPosition != Math.round(mPosition)) {
			settleTo(Math.round(mPosition));
		} else if (mTouched) {
			// settled after the user's turn
			mTouched = false;
			if (mListener != null && !mItems.isEmpty() && getSelectedItem() != mTouchItem) {
				mListener.onItemSelect(this, getSelectedItem());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getRowHeight() * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int row = getRowHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - row / 2f, getWidth(), centerY - row / 2f, mLinePaint);
		canvas.drawLine(0, centerY + row / 2f, getWidth(), centerY + row / 2f, mLinePaint);

		int size = mItems.size();
		if (size == 0) {
			return;
		}
		Paint.FontMetrics metrics = mPaint.getFontMetrics();
		float baseline = -(metrics.ascent + metrics.descent) / 2f;
		int half = (int) Math.ceil(centerY / row);
		int first = (int) Math.floor(mPosition);
		for (int k = first - half; k <= first + half + 1; k++) {
			int index = mLoop ? ((k % size) + size) % size : k;
			if (index < 0 || index >= size) {
				continue;
			}
			float offset = (k - mPosition) * row;
			// the middle row is dark, the others fade out towards the edges
			float distance = Math.min(1f, Math.abs(offset) / centerY);
			boolean middle = Math.abs(offset) < row / 2f;
			mPaint.setColor(middle ? 0xFF313131 : 0xFFAFAFAF);
			mPaint.setAlpha(middle ? 255 : Math.round(255 * (1f - distance * 0.7f)));
			canvas.drawText(mItems.get(index), centerX, centerY + offset + baseline, mPaint);
		}
	}
}
