/*
 * Both lifecycle hooks have empty bodies and ignore the context.
 */
package com.gardetec.tool.analytics;

import android.content.Context;

public final class Analytics {
	
	public static final void onResume(Context context) {
	}
	
	public static final void onPause(Context context) {
	}

}
