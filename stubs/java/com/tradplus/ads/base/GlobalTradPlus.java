/*
 * Stand-in for the TradPlus ad SDK (the ad service is not rebuilt): keeps no context.
 */
package com.tradplus.ads.base;

import android.app.Activity;

public class GlobalTradPlus {

	private static final GlobalTradPlus sInstance = new GlobalTradPlus();

	public static GlobalTradPlus getInstance() {
		return sInstance;
	}

	public void refreshContext(Activity activity) {
	}
}
