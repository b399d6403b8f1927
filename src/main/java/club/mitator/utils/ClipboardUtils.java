/*
 * Copies text to the clipboard as a plain-text clip with no label.
 */
package club.mitator.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the system clipboard.
 */
public class ClipboardUtils {

	public static void setText(Context context, String text) {
		ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Without a clipboard service the call does nothing.
		if (manager != null) {
			manager.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}
}
