/*
 * Stand-in for the TradPlus ad SDK (the ad service is not rebuilt): a reward video that never
 * loads, so it is never ready and never shows.
 */
package com.tradplus.ads.open.reward;

import android.app.Activity;

public class TPReward {

	public TPReward(Activity activity, String adUnitId) {
	}

	public boolean isReady() {
		// Always false here; in the TradPlus SDK it turns true once loadAd has fetched an ad.
		return false;
	}

	public void loadAd() {
	}

	public void showAd(Activity activity, String sceneId) {
	}

	public void setAdListener(RewardAdListener listener) {
	}
}
