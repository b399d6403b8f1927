/*
 * Runs a wallpaper engine that draws one idiom stamp per frame on the wallpaper colour, over a
 * glow made from the stamp's own shape when a blur type and amount are set. Each engine shuffles
 * its own copy of the common idiom ids and advances one step every INTERVAL while visible. All
 * rescheduling goes through drawFrame, which cancels any pending step first, so at most one step
 * is queued. A tap sends the current idiom and the shuffled order to WallpaperActivity.
 */
package com.calvera.byzm;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;

import com.gardetec.dict.dataset.CommonDataset;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.utils.PrefUtil;
import com.gardetec.widget.IdiomStampView;

/**
 * The live wallpaper: the idiom stamp of the slideshow, in the blur chosen in LiveActivity, moving
 * on through the shuffled common idioms. A tap on the wallpaper opens the menu of
 * WallpaperActivity for the idiom shown.
 */
public class LiveWallpaper extends WallpaperService {

	static final long INTERVAL = 30 * 1000;

	@Override
	public Engine onCreateEngine() {
		return new StampEngine();
	}

	class StampEngine extends Engine implements Runnable {
		/**
		 * A main-looper handler; the engine itself is the Runnable posted to it, so
		 * removeCallbacks(this) cancels the next step.
		 */
		final Handler mHandler = new Handler(Looper.getMainLooper());
		SurfaceHolder mHolder;
		IdiomStampView mStampView;
		int[] mArray;
		/**
		 * Index into mArray of the idiom shown; it starts at 0 and wraps around.
		 */
		int mPos;
		boolean mVisible;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			mStampView = new IdiomStampView(LiveWallpaper.this);
			// A copy, so the shuffle leaves the common dataset's own order alone.
			mArray = App.dataMgr().getCommonDataset().getArray().clone();
			CommonDataset.random(mArray);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Pending steps are cancelled so the handler no longer calls into a destroyed engine.
			mHandler.removeCallbacks(this);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mHolder = holder;
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Cleared so drawFrame stops drawing and rescheduling until a new surface arrives.
			mHolder = null;
			mHandler.removeCallbacks(this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				// Becoming visible redraws the current idiom at once and restarts the timer;
				// hiding only stops it, so the idiom does not advance while hidden.
				drawFrame();
			} else {
				mHandler.removeCallbacks(this);
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			IdiomDataset.IdiomEntry entry = getEntry();
			if (WallpaperManager.COMMAND_TAP.equals(action) && entry != null) {
				WallpaperActivity.show(LiveWallpaper.this, entry.calvera, entry.id, mArray);
			}
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		public void run() {
			if (mArray.length > 0) {
				// With 3 ids the position goes 0, 1, 2, 0; an empty array leaves it at 0.
				mPos = (mPos + 1) % mArray.length;
			}
			drawFrame();
		}

		IdiomDataset.IdiomEntry getEntry() {
			if (mArray.length == 0) {
				return null;
			}
			IdiomDataset dataset = App.dataMgr().getIdiomDataset();
			IdiomDataset.IdiomEntry entry = dataset.obtain(mArray[mPos]);
			// An id the idiom dataset cannot resolve falls back to the dataset's obtainFirst
			// entry, so the frame still has an idiom.
			if (entry == null) {
				entry = dataset.obtainFirst(4);
			}
			return entry;
		}

		void drawFrame() {
			mHandler.removeCallbacks(this);
			SurfaceHolder holder = mHolder;
			if (holder == null) {
				return;
			}
			// lockCanvas can give null, for instance when the surface is not ready; that frame is
			// skipped but the timer still runs.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				try {
					draw(canvas);
				} finally {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			if (mVisible) {
				mHandler.postDelayed(this, INTERVAL);
			}
		}

		/**
		 * The stamp is drawn over a blurred copy of its own shape; the blur amount (0..100) sets
		 * the radius, up to a tenth of the shorter edge.
		 */
		void draw(Canvas canvas) {
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			canvas.drawColor(getResources().getColor(R.color.wallpaper_background_color));

			IdiomDataset.IdiomEntry entry = getEntry();
			// If setIdiom rejects the idiom, the frame stays plain background.
			if (entry == null || !mStampView.setIdiom(mPos, entry.calvera, entry.pinyin.split(" "))) {
				return;
			}
			mStampView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			mStampView.layout(0, 0, width, height);
			Bitmap stamp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mStampView.draw(new Canvas(stamp));

			int amount = PrefUtil.getBlurWallpaper(LiveWallpaper.this);
			BlurMaskFilter.Blur blur = getBlur(PrefUtil.getBlurType(LiveWallpaper.this));
			if (blur != null && amount > 0) {
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				// Radius = amount x shorter edge / 1000, so amount 50 on a 1080-pixel edge gives
				// 54 pixels.
				paint.setMaskFilter(new BlurMaskFilter(amount * Math.min(width, height) / 1000f, blur));
				// The alpha mask drawn with a white paint turns the stamp's shape into a white
				// glow beneath it.
				Bitmap shape = stamp.extractAlpha();
				canvas.drawBitmap(shape, 0, 0, paint);
				shape.recycle();
			}
			canvas.drawBitmap(stamp, 0, 0, null);
			// Both bitmaps are rebuilt for each frame and recycled right after drawing.
			stamp.recycle();
		}
	}

	/**
	 * The blur types of PrefUtil.getBlurType: 1 normal, 2 solid, 3 outer, 4 inner, otherwise none.
	 */
	static BlurMaskFilter.Blur getBlur(int type) {
		switch (type) {
		case 1:
			return BlurMaskFilter.Blur.NORMAL;
		case 2:
			return BlurMaskFilter.Blur.SOLID;
		case 3:
			return BlurMaskFilter.Blur.OUTER;
		case 4:
			return BlurMaskFilter.Blur.INNER;
		default:
			return null;
		}
	}
}
