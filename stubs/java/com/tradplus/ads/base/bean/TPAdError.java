/*
 * Stand-in for the TradPlus ad SDK (the ad service is not rebuilt): a failed load or show, passed
 * to the listeners.
 */
package com.tradplus.ads.base.bean;

public class TPAdError {
}
