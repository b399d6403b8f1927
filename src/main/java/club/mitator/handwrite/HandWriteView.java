/*
 * Records finger strokes as paths and draws them. When a stroke is finished it builds a matcher
 * from the shared recogniser, tells the listener the stroke ended, then runs the matching in a
 * posted task and hands the candidates to the listener. The recogniser is static, so the first
 * view loads it and later views share it. clear drops every stroke and redraws an empty pad.
 */
package club.mitator.handwrite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import hanzilookup.HanziLookup;
import hanzilookup.data.StrokesMatcher;

/**
 * Writing pad: draws the strokes made with a finger and, after each stroke, asks the recogniser
 * for the characters that fit the strokes so far. The answer is posted, so it arrives after
 * onStrokeEnd.
 */
public class HandWriteView extends View {

	static final String STROKE_DATA = "handwrite/strokes.txt";
	static final int CANDIDATE_NUM = 10;

	/**
	 * Set by the first constructor call; every later view reuses it.
	 */
	static HanziLookup sLookup;

	Paint mPaint;
	ArrayList<Path> mStrokes = new ArrayList<>();
	/**
	 * The stroke being drawn; it is null between ACTION_UP or ACTION_CANCEL and the next
	 * ACTION_DOWN, so stray move events are ignored.
	 */
	Path mPath;
	OnHandWriteListener mListener;

	public HandWriteView(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeWidth(6);
		if (sLookup == null) {
			sLookup = loadLookup(context);
		}
	}

	/**
	 * The stroke data ships as an asset; without it the recogniser knows no character.
	 */
	static HanziLookup loadLookup(Context context) {
		try (InputStream in = context.getAssets().open(STROKE_DATA)) {
			return new HanziLookup(in);
		} catch (IOException e) {
			try {
				return new HanziLookup(new ByteArrayInputStream(new byte[0]));
			} catch (IOException never) {
				return null;
			}
		}
	}

	public void setStrokeWidth(float width) {
		mPaint.setStrokeWidth(width);
	}

	public void setOnHandWriteListener(OnHandWriteListener listener) {
		mListener = listener;
	}

	public HanziLookup getHanziLookup() {
		return sLookup;
	}

	public void clear() {
		mStrokes.clear();
		mPath = null;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPath = new Path();
			mPath.moveTo(x, y);
			mStrokes.add(mPath);
			if (mListener != null) {
				mListener.onStrokeBegan(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPath != null) {
				mPath.lineTo(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPath != null) {
				mPath.lineTo(x, y);
				mPath = null;
				recognize();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mPath != null) {
				// A cancelled stroke is removed, so neither drawing nor the next recognition
				// counts it.
				mStrokes.remove(mPath);
				mPath = null;
			}
			break;
		}
		invalidate();
		return true;
	}

	void recognize() {
		// The stroke count is taken now (3 after the third stroke), with CANDIDATE_NUM, 10, as the
		// candidate count.
		final StrokesMatcher matcher = sLookup.match(mStrokes.size(), CANDIDATE_NUM);
		if (mListener != null) {
			mListener.onStrokeEnd(this);
		}
		post(new Runnable() {
			@Override
			public void run() {
				// doMatching runs on the UI thread when the posted task comes up; the listener is
				// read again here, so one cleared in between gets nothing.
				Character[] candidates = matcher.doMatching();
				if (mListener != null) {
					mListener.onHandWrite(HandWriteView.this, matcher, candidates);
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Path path : mStrokes) {
			canvas.drawPath(path, mPaint);
		}
	}
}
