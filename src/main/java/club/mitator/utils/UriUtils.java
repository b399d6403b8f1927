package club.mitator.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Content uris that other apps may read, served by the app's FileProvider (res/xml/file_paths.xml).
 */
public class UriUtils {

	/**
	 * Must equal the provider authority declared in the manifest, or getUriForFile throws.
	 */
	public static final String AUTHORITY = "com.calvera.byzm.fileprovider";

	public static Uri fromFile(Context context, File file) {
		// Throws IllegalArgumentException when the file lies outside the configured paths.
		return FileProvider.getUriForFile(context, AUTHORITY, file);
	}
}
