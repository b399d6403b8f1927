/*
 * Keeps the running application in a static field so any code can reach the context, the single
 * DataManager and its accessor. On start it sets the app locale from the saved language, then runs
 * FavoriteTransfer.exec.
 */
package com.calvera.byzm;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.gardetec.dict.dataset.DataAccessor;
import com.gardetec.dict.dataset.DataManager;
import com.gardetec.dict.utils.PrefUtil;
import com.gardetec.pre7.favorite.FavoriteTransfer;

import java.util.Locale;

/**
 * The application: holds the one DataManager (and its DataAccessor) and applies the chosen language.
 */
public class App extends Application {

	private static App sInstance;

	private final DataManager mDataMgr = new DataManager();

	/**
	 * Every static getter reads sInstance, which is null until onCreate runs.
	 */
	public static App getInstance() {
		return sInstance;
	}

	public static Context getContext() {
		return sInstance;
	}

	public static DataManager dataMgr() {
		return sInstance.mDataMgr;
	}

	public static DataAccessor dataAccessor() {
		return sInstance.mDataMgr.accessor();
	}

	public static boolean isDebug() {
		// Any stored value other than 0 counts as debug.
		return PrefUtil.getDebug(sInstance) != 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		applyLanguage();
		FavoriteTransfer.exec();
	}

	/**
	 * 0 follows the system; 1 is Simplified (zh_CN), 2 Traditional (zh_TW).
	 */
	void applyLanguage() {
		int lang = PrefUtil.getLanguage(this);
		// Any other value, such as 0, takes the system's locale from Resources.getSystem(), not
		// the app's possibly overridden one.
		Locale locale = lang == 1 ? Locale.SIMPLIFIED_CHINESE
				: lang == 2 ? Locale.TRADITIONAL_CHINESE : Resources.getSystem().getConfiguration().locale;
		Configuration config = getResources().getConfiguration();
		config.setLocale(locale);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}
}
