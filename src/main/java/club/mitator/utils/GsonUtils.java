/*
 * Maps UTF-8 JSON from assets or files onto a given class, using a fresh Gson for each call. It
 * also writes an object back as JSON, creating the parent folders first.
 */
package club.mitator.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes objects as UTF-8 JSON with Gson. The readers give null when the source is
 * missing or unreadable.
 */
public class GsonUtils {

	public static <T> T readAssets(Context context, String asset, Class<T> clazz) {
		try (InputStream in = context.getAssets().open(asset)) {
			return read(in, clazz);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	public static <T> T read(File file, Class<T> clazz) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			return read(in, clazz);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Leaves closing to the caller, whose try-with-resources closes the stream under the reader.
	 */
	static <T> T read(InputStream in, Class<T> clazz) {
		Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
		return new Gson().fromJson(reader, clazz);
	}

	public static void write(Object obj, File file) {
		// A bare file name has no parent, so no folder is made.
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// Write failures are caught and not reported to the caller.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Gson().toJson(obj, writer);
		} catch (IOException e) {
		}
	}
}
