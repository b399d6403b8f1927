/*
 * Opens the wireless settings screen from any context.
 */
package com.gardetec.dict.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class WebUtil {

	/**
	 * Opens the system's network settings.
	 */
	public static void showNetworkSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// If no activity can handle the intent, the exception is dropped and nothing opens.
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
