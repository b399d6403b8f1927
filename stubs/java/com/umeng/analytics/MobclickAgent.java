/*
 * Stand-in for the Umeng analytics SDK (the analytics service is not rebuilt): records nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {

	public enum PageMode {
		AUTO
	}

	public static void setPageCollectionMode(PageMode mode) {
	}
}
