package com.gardetec.tool.feedback;

import android.app.Activity;
import android.content.Intent;

import com.tad.FankuiActivity;

public class Feedback {
	
	/**
	 * Opens the feedback screen, the same one the lobby's feedback card opens.
	 */
	public static final void show(Activity activity) {
		activity.startActivity(new Intent(activity, FankuiActivity.class));
	}

}
