package com.gardetec.dict.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bundled assets. On failure the readers give null; with raiseErr set they throw instead.
 */
public class AssetUtil {

	public static byte[] readAssetToByteArray(Context context, String asset) {
		try (InputStream in = context.getAssets().open(asset)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static String readAssetToString(Context context, String asset, String charset, boolean raiseErr) {
		byte[] bytes = readAssetToByteArray(context, asset);
		try {
			if (bytes == null) {
				throw new IOException("asset not found: " + asset);
			}
			return new String(bytes, charset);
		} catch (IOException e) {
			if (raiseErr) {
				throw new IllegalStateException(e);
			}
			return null;
		}
	}

	public static JSONObject readAssetToJSONObject(Context context, String asset, boolean raiseErr) {
		String text = readAssetToString(context, asset, "utf-8", raiseErr);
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
