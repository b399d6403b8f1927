/*
 * Stand-in for uCrop's crop screen (no served package has it): with no screen, it cuts the centre
 * of the source picture to the aspect ratio, scales it down to fit the max size, writes it to the
 * destination and returns the destination, or RESULT_ERROR with the error.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Unlike uCrop's screen, nothing is shown and the user cannot back out, so RESULT_CANCELED
		// never comes back; the result is always set before finish.
		Intent intent = getIntent();
		Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
		Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		try {
			crop(intent, source, destination);
			setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
		} catch (Exception e) {
			setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
		}
		finish();
	}

	void crop(Intent intent, Uri source, Uri destination) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decode(source, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			throw new IOException("not a picture: " + source);
		}

		// the largest centred rectangle of the aspect ratio (none given: the whole picture)
		float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
		float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
		int width = bounds.outWidth;
		int height = bounds.outHeight;
		if (ratioX > 0 && ratioY > 0) {
			if (width * ratioY > height * ratioX) {
				width = Math.round(height * ratioX / ratioY);
			} else {
				height = Math.round(width * ratioY / ratioX);
			}
		}

		// decodes at the smallest power-of-two step that is still no smaller than the max size
		int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
		int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
		int sample = 1;
		while (maxWidth > 0 && maxHeight > 0
				&& width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = decode(source, options);
		if (bitmap == null) {
			throw new IOException("cannot decode: " + source);
		}

		// each side scaled by its own ratio, as the decoder may round the two sides apart
		Rect rect = new Rect(0, 0, Math.round(width * (float) bitmap.getWidth() / bounds.outWidth),
				Math.round(height * (float) bitmap.getHeight() / bounds.outHeight));
		rect.offset((bitmap.getWidth() - rect.width()) / 2, (bitmap.getHeight() - rect.height()) / 2);
		Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());

		if (maxWidth > 0 && maxHeight > 0 && (cropped.getWidth() > maxWidth || cropped.getHeight() > maxHeight)) {
			float fit = Math.min((float) maxWidth / cropped.getWidth(), (float) maxHeight / cropped.getHeight());
			cropped = Bitmap.createScaledBitmap(cropped,
					Math.max(1, Math.round(cropped.getWidth() * fit)),
					Math.max(1, Math.round(cropped.getHeight() * fit)), true);
		}

		String format = intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
		int quality = intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90);
		// a file uri is written straight to the file
		try (OutputStream out = "file".equals(destination.getScheme())
				? new FileOutputStream(destination.getPath()) : getContentResolver().openOutputStream(destination)) {
			if (out == null) {
				throw new IOException("cannot write: " + destination);
			}
			cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), quality, out);
		}
	}

	Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		try (InputStream in = "file".equals(uri.getScheme())
				? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri)) {
			if (in == null) {
				throw new IOException("cannot read: " + uri);
			}
			return BitmapFactory.decodeStream(in, null, options);
		}
	}
}
