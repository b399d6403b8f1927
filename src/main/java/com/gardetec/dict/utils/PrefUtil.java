/*
 * Reads and writes app settings as ints and longs in one private SharedPreferences file. Each
 * public getter and setter pair owns one key, and all of them go through the package-private
 * helpers, which fix the file name and mode. Writes use apply, so readers see the new value at
 * once while the disk write happens in the background.
 */
package com.gardetec.dict.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one SharedPreferences file.
 */
public class PrefUtil {
	/**
	 * Renaming this file would make every stored setting read back as its default.
	 */
	static final String PREF_NAME = "pref";

	static SharedPreferences pref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	static int getInt(Context context, String key, int def) {
		return pref(context).getInt(key, def);
	}

	static void setInt(Context context, String key, int value) {
		pref(context).edit().putInt(key, value).apply();
	}

	/**
	 * Long settings take no default parameter, so an unset key reads as 0.
	 */
	static long getLong(Context context, String key) {
		return pref(context).getLong(key, 0L);
	}

	static void setLong(Context context, String key, long value) {
		pref(context).edit().putLong(key, value).apply();
	}

	/** 0 = follow the system, 1 = zh_CN, 2 = zh_TW */
	public static int getLanguage(Context context) {
		return getInt(context, "language", 0);
	}

	public static void setLanguage(Context context, int value) {
		setInt(context, "language", value);
	}

	/** blur amount of the live wallpaper, 0..100 */
	public static int getBlurWallpaper(Context context) {
		return getInt(context, "blur_wallpaper", 0);
	}

	public static void setBlurWallpaper(Context context, int value) {
		// Any int is stored as given; the 0..100 range is not enforced here.
		setInt(context, "blur_wallpaper", value);
	}

	/** 1 normal, 2 solid, 3 outer, 4 inner, otherwise none */
	public static int getBlurType(Context context) {
		// An unset key reads 0, which falls in the "otherwise none" case.
		return getInt(context, "blur_type", 0);
	}

	public static void setBlurType(Context context, int value) {
		setInt(context, "blur_type", value);
	}

	public static int getReminder(Context context) {
		return getInt(context, "reminder", 0);
	}

	public static void setReminder(Context context, int value) {
		setInt(context, "reminder", value);
	}

	public static int getDebug(Context context) {
		return getInt(context, "debug", 0);
	}

	public static void setDebug(Context context, int value) {
		setInt(context, "debug", value);
	}

	/** not 0 while the intro is still to be shown */
	public static int getBlankIntro(Context context) {
		// Defaults to 1, so on a fresh install the intro counts as not yet shown until 0 is
		// stored.
		return getInt(context, "blank_intro", 1);
	}

	public static void setBlankIntro(Context context, int value) {
		setInt(context, "blank_intro", value);
	}

	public static int getGuessIntro(Context context) {
		// Same default of 1 as the blank intro, so this intro also starts as pending.
		return getInt(context, "guess_intro", 1);
	}

	public static void setGuessIntro(Context context, int value) {
		setInt(context, "guess_intro", value);
	}

	public static int getBlankFilter(Context context) {
		return getInt(context, "blank_filter", 0);
	}

	public static void setBlankFilter(Context context, int value) {
		setInt(context, "blank_filter", value);
	}

	public static long getDailyBlankIdiom(Context context) {
		return getLong(context, "daily_blank_idiom");
	}

	public static void setDailyBlankIdiom(Context context, long value) {
		setLong(context, "daily_blank_idiom", value);
	}

	public static long getDailyBlankCheck(Context context) {
		return getLong(context, "daily_blank_check");
	}

	public static void setDailyBlankCheck(Context context, long value) {
		setLong(context, "daily_blank_check", value);
	}

	/** the search filter: all, begins, middle or ends */
	public static int getFilterType(Context context) {
		return getInt(context, "filter_type", 0);
	}

	public static void setFilterType(Context context, int value) {
		setInt(context, "filter_type", value);
	}
}
