package com.gardetec.dict.utils;

import android.app.Activity;
import android.content.Intent;

public class ShareUtils {

	/**
	 * Offers the text to the apps that take plain text, in a chooser titled title.
	 */
	public static void share(Activity activity, String title, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser asks every time, even if the user has a default app. Started from the
		// activity, so it needs no new-task flag.
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
