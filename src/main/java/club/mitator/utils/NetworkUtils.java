/*
 * Reads the active network from the connectivity service to tell whether the device is online or
 * on Wi-Fi, and opens the Wi-Fi settings screen.
 */
package club.mitator.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network state of the device and the shortcut to its Wi-Fi settings.
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void startWifiSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// the context may not be an activity
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A failed start, such as no matching settings screen, is only logged.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no connectivity service or no active network; both checks treat that
		// as offline.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
