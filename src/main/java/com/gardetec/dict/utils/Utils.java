/*
 * Collects small static helpers for the app's live wallpaper, the status bar, mail and app-launch
 * intents, calendar-day arithmetic and the soft keyboard. They keep no state; the two wallpaper
 * checks share the service class name held in LIVE_WALLPAPER.
 */
package com.gardetec.dict.utils;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;

public class Utils {
	static final String LIVE_WALLPAPER = "com.calvera.byzm.LiveWallpaper";

	/** true while this app's live wallpaper is the current wallpaper */
	public static boolean isWallpaperRunning(Context context) {
		// getWallpaperInfo gives null while a static image is the wallpaper, hence the null check;
		// both package and service must match, so another app's live wallpaper doesn't count.
		WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
		return info != null && context.getPackageName().equals(info.getPackageName())
				&& LIVE_WALLPAPER.equals(info.getServiceName());
	}

	/** true unless the live wallpaper component has been disabled */
	public static boolean isWallpaperEnable(Context context) {
		int state = context.getPackageManager().getComponentEnabledSetting(
				new ComponentName(context, LIVE_WALLPAPER));
		// The default state counts as enabled, so only an explicit disable makes this false.
		return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}

	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Falls back to 0 when the platform has no such dimension resource.
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void hideStatusBar(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void showStatusBar(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Opens the mail apps in a chooser titled chooserTitle; body and extra may be null.
	 */
	public static void sendMailByIntent(Context context, String chooserTitle, String subject, String body,
										String to, String extra) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		StringBuilder text = new StringBuilder();
		if (body != null) {
			text.append(body);
		}
		if (extra != null) {
			// Body "Hi" with extra "v2" gives "Hi\nv2"; a null body still leaves the newline
			// before the extra, and both null give an empty text.
			text.append('\n').append(extra);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		Intent chooser = Intent.createChooser(intent, chooserTitle);
		// NEW_TASK lets a non-activity context start the chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	public static void startPackage(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package that is not installed or has no launchable activity makes this a no-op.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** whether the time falls on today's calendar day */
	public static boolean isSameDay(long millis) {
		return ellapseDays(Calendar.getInstance(), millis) == 0;
	}

	public static void setBackgroundResource(View view, int resId) {
		view.setBackgroundResource(resId);
	}

	public static CharSequence getTime(Context context, long millis) {
		return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
	}

	/** whole calendar days from the day of millis to the day of now */
	public static int ellapseDays(Calendar now, long millis) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		// Works on a clone, so the caller's calendar keeps its time of day.
		Calendar day = (Calendar) now.clone();
		for (Calendar c : new Calendar[]{then, day}) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		// Both sides sit at midnight, so the gap is a whole number of days. Across a
		// daylight-saving change a 23- or 25-hour day is rounded back to 1. Yesterday 23:00
		// against today 10:00 gives 1, and a future day gives a negative count.
		return (int) Math.round((day.getTimeInMillis() - then.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
