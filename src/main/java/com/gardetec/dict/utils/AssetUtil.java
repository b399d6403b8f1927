/*
 * Loads a bundled asset as raw bytes, as text in a given charset, or as a JSON object parsed from
 * UTF-8 text.
 */
package com.gardetec.dict.utils;

import android.content.Context;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bundled assets. On failure the readers give null; with raiseErr set they throw instead.
 */
public class AssetUtil {

	public static byte[] readAssetToByteArray(Context context, String asset) {
		// try-with-resources closes the asset stream on success and on error.
		try (InputStream in = context.getAssets().open(asset)) {
			return IOUtils.toByteArray(in);
		} catch (IOException e) {
			return null;
		}
	}

	public static String readAssetToString(Context context, String asset, String charset, boolean raiseErr) {
		try (InputStream in = context.getAssets().open(asset)) {
			return IOUtils.toString(in, charset);
		} catch (IOException e) {
			if (raiseErr) {
				throw new IllegalStateException(asset, e);
			}
			return null;
		}
	}

	public static JSONObject readAssetToJSONObject(Context context, String asset, boolean raiseErr) {
		String text = readAssetToString(context, asset, "utf-8", raiseErr);
		// With raiseErr set the read above has already thrown, so null text here only happens when
		// errors are to be swallowed.
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			if (raiseErr) {
				throw new IllegalStateException(asset, e);
			}
			return null;
		}
	}
}
