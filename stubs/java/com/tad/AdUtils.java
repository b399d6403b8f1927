/*
 * Stand-in for the "tad" ad module's banner and pop-up ads (the ad service is not rebuilt): shows
 * nothing, so the banner container stays empty.
 */
package com.tad;

import android.app.Activity;

public class AdUtils {

	public AdUtils(Activity activity, int containerId) {
	}

	public void bannerInit() {
	}

	public void popInit() {
	}
}
