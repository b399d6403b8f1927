/*
 * Stand-in for the TradPlus ad SDK (the ad service is not rebuilt): the ad shown, passed to the
 * listeners.
 */
package com.tradplus.ads.base.bean;

public class TPAdInfo {
}
