/*
 * Stand-in for the privacy-policy and more module (not served): shows the app's privacy policy
 * text in a dialog, with a 设置 button that opens the app's settings through MainActivity's
 * "activity=setting" entry.
 */
package com.privacyview;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.calvera.byzm.R;
import com.prirerix.dict.MainActivity;

public class PrivacyAgainUtil {

	public static void showPrivacy(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.privacy_title)
				.setMessage(R.string.privacy_text)
				.setPositiveButton(R.string.privacy_ok, null)
				.setNeutralButton(R.string.title_setting, (dialog, which) -> activity.startActivity(
						new Intent(activity, MainActivity.class).putExtra("activity", "setting")))
				.show();
	}
}
