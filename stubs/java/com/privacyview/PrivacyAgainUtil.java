/*
 * Stand-in for the privacy-policy dialog module (not served): shows the app's privacy policy
 * text in a dialog.
 */
package com.privacyview;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.calvera.byzm.R;

public class PrivacyAgainUtil {

	public static void showPrivacy(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.privacy_title)
				.setMessage(R.string.privacy_text)
				.setPositiveButton(R.string.privacy_ok, null)
				.show();
	}
}
