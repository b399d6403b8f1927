/*
 * Stand-in for the "tad" ad module's settings (the ad service is not rebuilt): placeholder ad ids
 * and the counters of the reward-video gate in the idiom lists.
 */
package com.tad;

public class IdUtils {

	/** the Xiaomi channel build drops one lobby card */
	public static boolean isXiaomi = false;

	public static String rewardId = "YOUR_TRADPLUS_REWARD_ID";

	/** views counted before the first one */
	public static int deflookTime = 0;
	/** free views before the gate */
	public static int lookTimes = 20;
	/** the gate comes back every this many views */
	public static int intervalTimes = 10;

	/**
	 * The gate is on; its reward ad is never ready (TPReward), so every view goes ahead.
	 */
	public static boolean isStartRewardAd() {
		return true;
	}
}
