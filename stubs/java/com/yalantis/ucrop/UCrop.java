/*
 * Stand-in for uCrop (no served package has it): builds the request for UCropActivity, which cuts
 * the centre of the picture to the aspect ratio, scales it down to the max size and writes it to
 * the destination, and reads its result.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

	/**
	 * uCrop itself uses 69 and 96 for the request and error codes, so callers should compare
	 * against these constants rather than literal numbers.
	 */
	public static final int REQUEST_CROP = 0x0C01;
	public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

	static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
	static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
	static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
	static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
	static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
	static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
	static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
	static final String EXTRA_COMPRESSION_FORMAT = "com.yalantis.ucrop.CompressionFormat";
	static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";

	private final Bundle mExtras = new Bundle();

	private UCrop(Uri source, Uri destination) {
		mExtras.putParcelable(EXTRA_INPUT_URI, source);
		mExtras.putParcelable(EXTRA_OUTPUT_URI, destination);
	}

	public static UCrop of(Uri source, Uri destination) {
		return new UCrop(source, destination);
	}

	public UCrop withAspectRatio(float x, float y) {
		mExtras.putFloat(EXTRA_ASPECT_RATIO_X, x);
		mExtras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
		return this;
	}

	public UCrop withMaxResultSize(int width, int height) {
		mExtras.putInt(EXTRA_MAX_SIZE_X, width);
		mExtras.putInt(EXTRA_MAX_SIZE_Y, height);
		return this;
	}

	public UCrop withOptions(Options options) {
		mExtras.putAll(options.mExtras);
		return this;
	}

	public void start(Activity activity) {
		Intent intent = new Intent(activity, UCropActivity.class);
		intent.putExtras(mExtras);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(EXTRA_OUTPUT_URI);
	}

	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}

	/**
	 * The crop has no screen of its own, so only the output format and quality take effect.
	 */
	public static class Options {

		final Bundle mExtras = new Bundle();

		public void setCompressionFormat(Bitmap.CompressFormat format) {
			mExtras.putString(EXTRA_COMPRESSION_FORMAT, format.name());
		}

		public void setCompressionQuality(int quality) {
			mExtras.putInt(EXTRA_COMPRESSION_QUALITY, quality);
		}

		public void setCircleDimmedLayer(boolean circle) {
		}

		public void setHideBottomControls(boolean hide) {
		}

		public void setFreeStyleCropEnabled(boolean enabled) {
		}

		public void setShowCropFrame(boolean show) {
		}

		public void setShowCropGrid(boolean show) {
		}

		public void setStatusBarColor(int color) {
		}

		public void setToolbarColor(int color) {
		}
	}
}
