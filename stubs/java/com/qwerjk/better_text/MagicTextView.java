/*
 * Stand-in for android-better-text's MagicTextView (no served package has it): a TextView that
 * draws inner shadows on its glyphs, each of a blur radius, an offset and a colour.
 */
package com.qwerjk.better_text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

public class MagicTextView extends AppCompatTextView {

	final ArrayList<Shadow> mInnerShadows = new ArrayList<>();
	Bitmap mShadowBitmap;
	Canvas mShadowCanvas;

	public MagicTextView(Context context) {
		super(context);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * @param r  blur radius in pixels
	 * @param dx horizontal offset of the shadow, in pixels
	 * @param dy vertical offset of the shadow, in pixels
	 */
	public void addInnerShadow(float r, float dx, float dy, int color) {
		mInnerShadows.add(new Shadow(r, dx, dy, color));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mInnerShadows.isEmpty() || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}

		if (mShadowBitmap == null || mShadowBitmap.getWidth() != getWidth() || mShadowBitmap.getHeight() != getHeight()) {
			mShadowBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mShadowCanvas = new Canvas(mShadowBitmap);
		}

		TextPaint paint = getPaint();
		for (Shadow shadow : mInnerShadows) {
			Canvas c = mShadowCanvas;
			// the glyphs in the shadow colour ...
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			super.onDraw(c);
			c.drawColor(shadow.color, PorterDuff.Mode.SRC_IN);
			// ... less where the shifted, blurred glyphs cover them
			c.save();
			c.translate(shadow.dx, shadow.dy);
			paint.setMaskFilter(shadow.r > 0 ? new BlurMaskFilter(shadow.r, BlurMaskFilter.Blur.NORMAL) : null);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			super.onDraw(c);
			c.restore();
			paint.setMaskFilter(null);
			paint.setXfermode(null);

			canvas.drawBitmap(mShadowBitmap, 0, 0, null);
		}
	}

	static class Shadow {
		final float r, dx, dy;
		final int color;

		Shadow(float r, float dx, float dy, int color) {
			this.r = r;
			this.dx = dx;
			this.dy = dy;
			this.color = color;
		}
	}
}
