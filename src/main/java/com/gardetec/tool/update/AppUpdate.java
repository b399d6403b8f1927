package com.gardetec.tool.update;

import android.content.Context;

public final class AppUpdate {
	
	public static String newVersion = null;
	
	static OnUpdateListener sListener;
	
	public static interface OnUpdateListener {
		
		public void onComplete();
		
	}
	
	/**
	 * This only clears newVersion, so no update is ever reported.
	 */
	static void update(final Context context) {
		newVersion = null;
	}
	
	/**
	 * The listener is kept, but onComplete is never called here.
	 */
	static void forceUpdate(final Context context, final OnUpdateListener listener) {
		sListener = listener;
	}
	
	static void cancelUpdate(Context context) {
		sListener = null;
	}
	
}
