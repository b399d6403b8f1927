package com.prirerix.dict.advert;

import android.content.Context;

import club.mitator.utils.CalendarUtils;

import com.prirerix.pudding.setting.Setting;

/**
 * Whether ads show: always, unless an activation is in force.
 */
public class AdvertUtils {

    /**
     * Same rule as TempActivationFragment: a permanent activation removes the ads, a temporary
     * one until the end of its last day.
     */
    public static boolean isEnable(Context context) {
        long time = Setting.instance().getActivateExpireTime(context);
        // 0 means no activation: ads show.
        if (time == 0) {
            return true;
        }
        // Negative means a permanent activation: no ads.
        if (time < 0) {
            return false;
        }
        return CalendarUtils.getGapCount(System.currentTimeMillis(), time) < 0;
    }
}
