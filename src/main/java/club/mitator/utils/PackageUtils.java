package club.mitator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import java.io.File;
import java.util.List;

/**
 * Packages on the device: this app's version, other apps' icons and launch, app markets, the
 * activities that take an intent, and installing an APK.
 */
public class PackageUtils {

	/**
	 * Null when the package is not installed.
	 */
	public static Drawable getIcon(Context context, String packageName) {
		try {
			return context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean exist(Context context, String packageName) {
		try {
			// Flags 0 fetch only the basic info, enough to test presence. From Android 11,
			// packages outside this app's visibility also report as missing.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Launches another app; does nothing when it is not installed.
	 */
	public static void start(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return;
		}
		// Needed when the context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(context, intent);
	}

	/**
	 * Starts the app again from the given activity in a new task, then ends this process, so that
	 * the next one reads every setting afresh.
	 */
	public static void restart(Activity activity, Class<?> clazz) {
		Intent intent = new Intent(activity, clazz);
		// CLEAR_TASK removes the app's existing screens, so the new activity is the only one in
		// its task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();

		// The kill comes last, after the start request and finish have gone to the system.
		Process.killProcess(Process.myPid());
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// An empty string, not null, when the package info cannot be read.
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionCode is deprecated from API 28 and holds only the low 32 bits of the long version
		// code.
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * Opens this app's page in whichever market the user picks.
	 */
	public static void showMarket(Context context) {
		// A failure to open, as with no market app installed, is ignored.
		startActivity(context, getMarketIntent(context));
	}

	/**
	 * Opens this app's page in the given market app; false when it could not be opened.
	 */
	public static boolean showMarket(Context context, String marketPackage) {
		Intent intent = getMarketIntent(context);
		// Limited to one package, startActivity throws when that market is absent, which shows as
		// false.
		intent.setPackage(marketPackage);
		return startActivity(context, intent);
	}

	public static void showDetailsSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(context, intent);
	}

	public static List<ResolveInfo> queryActivities(Context context, Intent intent) {
		// Flags 0 match every activity, not only those in the default category.
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}

	/**
	 * The installed activity className of packageName, or null.
	 */
	public static ResolveInfo resolve(Context context, String packageName, String className) {
		Intent intent = new Intent();
		intent.setClassName(packageName, className);
		// Null when no such activity is installed or it is not visible to this app.
		return context.getPackageManager().resolveActivity(intent, 0);
	}

	/**
	 * Whether the activity of info accepts the action and type of intent.
	 */
	public static boolean checkSupport(Activity activity, ResolveInfo info, Intent intent) {
		Intent query = new Intent(intent);
		// Without the component the query matches by action and type, not by class name.
		query.setComponent(null);
		query.setPackage(info.activityInfo.packageName);
		for (ResolveInfo item : queryActivities(activity, query)) {
			// Only names are compared, since the query already fixes the package.
			if (item.activityInfo.name.equals(info.activityInfo.name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hands the APK to the system installer.
	 */
	public static void install(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A content uri, because a file uri given to another app throws from API 24.
		intent.setDataAndType(UriUtils.fromFile(context, file), "application/vnd.android.package-archive");
		// The read grant lets the installer open the content uri.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(context, intent);
	}

	static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	static Intent getMarketIntent(Context context) {
		// With no app handling the market scheme, startActivity throws and the caller gets false.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	static boolean startActivity(Context context, Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
