package com.gardetec.tool.feedback;

import android.app.Activity;

public class Feedback {
	
	/**
	 * This does nothing; no feedback screen is shown.
	 */
	static final void show(Activity activity) {
	}

}
