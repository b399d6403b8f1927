package club.mitator.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows short messages in a dialog with one OK button.
 */
public class DialogUtils {

	public static void showMessage(Context context, String message) {
		// The context must carry an AppCompat theme. OK has no listener and only closes the
		// dialog.
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
