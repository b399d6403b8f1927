/*
 * Draws a four-character idiom as a square stamp: a two-by-two grid of cells, each holding a
 * pinyin line over a large character, with a half-transparent frame and divider lines on top.
 * setIdiom checks and stores the text, capitalising each pinyin, then invalidates. onDraw passes
 * the view size, position and text to the nested renderer. The renderer picks colours by position,
 * and a texture the same way if any were added, and reuses paints built once in its init.
 */
package com.gardetec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;

import com.calvera.byzm.R;

import java.util.ArrayList;

public class IdiomStampView extends View {
	
	IdiomStampRender mRender;
	/**
	 * Selects the colour pair and texture by pos modulo each list's size, so it must not be
	 * negative.
	 */
	int mPos;
	/**
	 * Holds the four characters from setIdiom; it stays null until a call succeeds, which keeps
	 * onDraw from drawing.
	 */
	String mCalvera;
	/**
	 * A fresh array built by setIdiom, so later changes to the caller's array do not reach the
	 * view.
	 */
	String[] mPinYin;
	
	public IdiomStampView(Context context) {
		this(context, null);
	}

	public IdiomStampView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IdiomStampView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	void init() {
		// Mask filters need a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
		
		mRender = new IdiomStampRender(getContext());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (TextUtils.isEmpty(mCalvera)) {
			return;
		}
		
		int width = getWidth();
		int height = getHeight();
		
		IdiomStampRender render = mRender;
		if (render != null) {
			render.draw(canvas, width, height, mPos, mCalvera, mPinYin);
		}
	}
	
	private void setRender(IdiomStampRender render) {
		mRender = render;
	}
	
	/**
	 * Accepts exactly four characters and four pinyin entries, otherwise it leaves the view
	 * unchanged and returns false. The first letter of each lowercase pinyin is capitalised, for
	 * example "yi" becomes "Yi"; null or empty entries become empty strings.
	 */
	public boolean setIdiom(int pos, String calvera, String[] pinyin) {
		if (TextUtils.isEmpty(calvera) || calvera.length() != 4
	    	|| pinyin == null || pinyin.length != 4) {
			return false;
		}
		
		mPos = pos;
		mCalvera = calvera;
		mPinYin = new String[pinyin.length];
		
		for (int i=0; i<pinyin.length; i++) {
			if (TextUtils.isEmpty(pinyin[i]) == false) {
				char ch = pinyin[i].charAt(0); 
				// Only ASCII lowercase is capitalised; a first letter with a tone mark, such as
				// 'ā', is kept unchanged.
				if (ch >= 'a' && ch <= 'z') {
					String upper = pinyin[i].substring(0, 1).toUpperCase();
					mPinYin[i] = upper + pinyin[i].substring(1);
				} else {
					mPinYin[i] = pinyin[i];
				}
			} else {
				mPinYin[i] = "";
			}
		}
		
		invalidate();
		return true;
	}
	
    /**
     * Sizes the filter from the screen's shorter edge: type 0 gives an inner blur of 1.8% of it,
     * and any other type gives an emboss lit from (10, 10, 10). For a 1080-pixel edge the emboss
     * blur radius is 1080 × 0.0046296297 ≈ 5 and the ambient light is ≈ 0.1.
     */
    public static MaskFilter createMaskFilter(Context context, int type) {
		MaskFilter maskFilter = null;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int short_edge = dm.widthPixels;
        if (dm.heightPixels < short_edge) {
            short_edge = dm.heightPixels;
        }
        if (type == 0) {
            maskFilter = new BlurMaskFilter(short_edge * 0.018f,
                    BlurMaskFilter.Blur.INNER);
        } else {
            float[] direction = new float[] { 10, 10, 10 };
            float ambient = short_edge * 9.259259e-05f;
            float blurRadius = short_edge * 0.0046296297f;
            float specularExponent = blurRadius;
            maskFilter = new EmbossMaskFilter(direction, ambient,
                    specularExponent, blurRadius);
        }
		return maskFilter;
    }
	
	/**
	 * Does the drawing for the view; paints, colours and the frame are set up once in init and
	 * reused, with only text size, style and colour changed per cell.
	 */
	private static class IdiomStampRender {
		
		Context mContext;
		/**
		 * Each pair is a fill colour (first) and an outline colour (second).
		 */
		ArrayList<Pair<Integer, Integer>> mColorArray;
		Drawable mFrameDrawable;
		Paint mLinePaint;
		Paint mPinyinPaint;
		Paint mHanziPaint;
		Paint mTexturePaint;
		ArrayList<Bitmap> mTextureArray;
		Rect srcRect;
		Rect dstRect;
		
		public IdiomStampRender(Context context) {
			mContext = context;
			init();
		}
		
		void init() {
			mColorArray = new ArrayList<Pair<Integer, Integer>>();
			// Twelve pairs, so position 13 uses the second pair.
			mColorArray.add(new Pair<Integer, Integer>(0xfffd6461, 0xfffc3d39));
			mColorArray.add(new Pair<Integer, Integer>(0xfff7a650, 0xfffc982f));
			mColorArray.add(new Pair<Integer, Integer>(0xfff4cd56, 0xfffdcc37));
			mColorArray.add(new Pair<Integer, Integer>(0xff71ca58, 0xff7bdb5d));
			mColorArray.add(new Pair<Integer, Integer>(0xff00ffff, 0xff8e8e91));
			mColorArray.add(new Pair<Integer, Integer>(0xff51baf2, 0xff35b2f5));
			mColorArray.add(new Pair<Integer, Integer>(0xffd08ce0, 0xffcb78df));
			mColorArray.add(new Pair<Integer, Integer>(0xffe1e2e4, 0xff8e8e91));
			mColorArray.add(new Pair<Integer, Integer>(0xfff0dac2, 0xff8e8e91));
			mColorArray.add(new Pair<Integer, Integer>(0xffcacbd0, 0xff8e8e91));
			mColorArray.add(new Pair<Integer, Integer>(0xfff7d2cc, 0xff8e8e91));
			mColorArray.add(new Pair<Integer, Integer>(0xffffffff, 0xffa6a6a6));
			
			mFrameDrawable = mContext.getResources().getDrawable(R.drawable.shape_stamp_slide_frame, null);
			mFrameDrawable.setAlpha(128);		
			mFrameDrawable.invalidateSelf();
			
			mLinePaint = new Paint();
			mLinePaint.setColor(0xffffffff);
			mLinePaint.setStyle(Paint.Style.STROKE);
			mLinePaint.setStrokeWidth(5);
			mLinePaint.setAlpha(128);
			mLinePaint.setAntiAlias(true);
			
			// Type 1 selects the emboss filter from createMaskFilter.
			final int maskType = 1;
			MaskFilter filter = IdiomStampView.createMaskFilter(mContext, maskType);
			mPinyinPaint = new Paint();
			mPinyinPaint.setColor(0xffffffff);
			mPinyinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mPinyinPaint.setTypeface(Typeface.DEFAULT);
			mPinyinPaint.setTextAlign(Paint.Align.CENTER);
			mPinyinPaint.setAntiAlias(true);
			
			filter = IdiomStampView.createMaskFilter(mContext, maskType);
			mHanziPaint = new Paint();
			mHanziPaint.setColor(0xffffffff);
			mHanziPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mHanziPaint.setTypeface(Typeface.DEFAULT_BOLD);
			mHanziPaint.setTextAlign(Paint.Align.CENTER);
			mHanziPaint.setAntiAlias(true);
			mHanziPaint.setMaskFilter(filter);
			
			filter = IdiomStampView.createMaskFilter(mContext, maskType);
			mTexturePaint = new Paint();
			mTexturePaint.setMaskFilter(filter);
			
			// SRC_IN keeps texture pixels only where the layer already has content, so the texture
			// tints the drawn stamp and leaves the transparent area empty.
			mTexturePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			
			srcRect = new Rect();
			dstRect = new Rect();
		}
		
		/**
		 * The list is created on the first add; draw treats a missing or empty list as no texture.
		 */
		public void addTexture(Bitmap bitmap) {
			if (mTextureArray == null) {
				mTextureArray = new ArrayList<Bitmap>();
			}
			mTextureArray.add(bitmap);
		}
		
		/**
		 * The stamp is a square 80% of the view's smaller side, centred and split into four cells.
		 * For a 500×400 view: size = min(400, 320) = 320, cellSize = 160, left = 90, top = 40.
		 */
		void draw(Canvas canvas, int totalWidth, int totalHeight, int pos, String calvera, String[] pinyin) {
			canvas.drawColor(Color.TRANSPARENT);
			
			int size = (int)(0.8 * totalWidth);
			int tmp = (int)(0.8 * totalHeight);
			if (size > tmp) {
				size = tmp;
			}
			int cellSize = size / 2;
			int left = (totalWidth - size) / 2;
			int top = (totalHeight - size) / 2;
			
			// This save moves the origin to the stamp's corner for every later step and is undone
			// by the final restore; each inner save and restore offsets one cell from there.
			canvas.save();
			canvas.translate(left, top);
			// The top-left cell needs no extra translate, so it is drawn under the outer save
			// alone.
			draw(canvas, pos, calvera.charAt(0), pinyin[0], cellSize, cellSize);
			
			canvas.save();
			canvas.translate(cellSize, 0);
			draw(canvas, pos, calvera.charAt(1), pinyin[1], cellSize, cellSize);
			canvas.restore();
			
			canvas.save();
			canvas.translate(0, cellSize);
			draw(canvas, pos, calvera.charAt(2), pinyin[2], cellSize, cellSize);
			canvas.restore();
			
			canvas.save();
			canvas.translate(cellSize, cellSize);
			draw(canvas, pos, calvera.charAt(3), pinyin[3], cellSize, cellSize);
			canvas.restore();
			
			// The frame and dividers are drawn after the cells so they sit on top of the text.
			mFrameDrawable.setBounds(0, 0, size, size);
			mFrameDrawable.draw(canvas);
			canvas.drawLine(0, cellSize, size, cellSize, mLinePaint);
			canvas.drawLine(cellSize, 0, cellSize, size, mLinePaint);
			
			Bitmap texture = null;
			if (mTextureArray != null && !mTextureArray.isEmpty()) {
				texture = mTextureArray.get(pos % mTextureArray.size());
			}
			
			// The texture goes last so SRC_IN blends it with everything already drawn; it is
			// stretched over the whole square.
			if (texture != null) { 
				srcRect.set(0, 0, texture.getWidth(), texture.getHeight());
				dstRect.set(0, 0, size, size);
				canvas.drawBitmap(texture, srcRect, dstRect, mTexturePaint);
			}
			
			canvas.restore();
		}
		
		/**
		 * Draws one cell: pinyin in the top 28% of the cell at a text size of 12% of its height,
		 * then the character at 61.8% of the height, centred in the whole cell. Each text is drawn
		 * twice, first as an outline stroke in the pair's second colour, then as a fill in its
		 * first.
		 */
		void draw(Canvas canvas, int pos, char hanzi, String pinyin, int width, int height) {
			final float pinyinSize = 0.28f;
			final float hanziSize = 0.618f;
			
			Paint paint = mPinyinPaint;
			paint.setTextSize(0.12f * height);
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			float textHeight = fontMetrics.bottom - fontMetrics.top;
			int max = (int)(pinyinSize * height);
			// Centres a text box of height textHeight in the band 0..max and converts that to a
			// baseline. For a 160-pixel cell, max = (int)44.8 = 44, so if textHeight is 24 the box
			// starts at 10 and the baseline is 34 minus fontMetrics.bottom.
			float offset = (float)max - (max - textHeight) / 2 - fontMetrics.bottom;
			Pair<Integer, Integer> pair = mColorArray.get(pos % mColorArray.size());

            // Stroke comes before fill so the fill covers the inner half of the outline, leaving a
            // visible border.
            paint.setStyle(Paint.Style.STROKE);
			paint.setColor(pair.second);
            canvas.drawText(pinyin, width / 2, offset, paint);

            paint.setStyle(Paint.Style.FILL);
			paint.setColor(pair.first);
            canvas.drawText(pinyin, width / 2, offset, paint);
			
			String str = String.valueOf(hanzi);
			paint = mHanziPaint;
			paint.setTextSize(hanziSize * height);
			fontMetrics = paint.getFontMetrics();
			textHeight = fontMetrics.bottom - fontMetrics.top;
			max = height;
			offset = (float)max - (max - textHeight) / 2 - fontMetrics.bottom;
			pair = mColorArray.get(pos % mColorArray.size());

            paint.setStyle(Paint.Style.STROKE);
			paint.setColor(pair.second);
            canvas.drawText(str, width / 2, offset, paint);

            paint.setStyle(Paint.Style.FILL);
			paint.setColor(pair.first);
            canvas.drawText(str, width / 2, offset, paint);
		}
	}
}
