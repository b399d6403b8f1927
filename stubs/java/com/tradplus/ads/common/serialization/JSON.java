/*
 * Stand-in for the TradPlus ad SDK's bundled JSON serializer (the ad SDK is not rebuilt): hands on
 * to Gson.
 */
package com.tradplus.ads.common.serialization;

import com.google.gson.Gson;

public class JSON {
	public static String toJSONString(Object obj) {
		return new Gson().toJson(obj);
	}
}
