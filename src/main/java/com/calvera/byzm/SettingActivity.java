/*
 * Shows a settings screen that routes every tappable row through onClick to one action, and keeps
 * its status labels in step with stored preferences. onCreate binds the views and listeners, then
 * calls init to fill the language, version, wallpaper and companion-app labels. onResume refreshes
 * only the language and wallpaper labels, which other screens change. The reminder toggle saves
 * its preference, and updateReminder then schedules or cancels the alarm from that preference. An
 * update check shows a progress bar until the update helper calls onComplete, which hides it and
 * shows any newer version.
 */
package com.calvera.byzm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gardetec.dict.utils.PrefUtil;
import com.gardetec.dict.utils.ShareUtils;
import com.gardetec.dict.utils.ToastUtil;
import com.gardetec.dict.utils.Utils;
import com.gardetec.tool.feedback.Feedback;
import com.gardetec.tool.update.AppUpdate;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener, AppUpdate.OnUpdateListener,
		CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Package name of a companion app: onClick launches it if installed and otherwise opens its
	 * store page, and init picks the button label to match.
	 */
	static final String nameIdiomBattle = "com.gardetec.cnidiombattle";


	/**
	 * The caller supplies the entry animations; onBackPressed applies the reverse pair when
	 * leaving.
	 */
	public static void show(Activity activity, int enterAnim, int exitAnim) {
		Intent intent = new Intent(activity, SettingActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	View mFinishView;
	ToggleButton mReminderBtn;
	View mLangItem;

	View mWallpaperItem;
	View mCheckUpdate;
	View mRankView;
	View mShareView;
	View mFeedbackView;
	View mMailView;
	View mProgressBar;
	TextView mCurrentVersion;
	TextView mNewVersion;
	TextView mLangView;
	TextView mWallpaperView;
	View mIdiomBattleView;
	TextView mIdiomBattleLabel;
	
	/**
	 * Counts taps on the version label; only init resets it, and init runs only from onCreate.
	 */
	int mClickCounter = 0;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		mFinishView = findViewById(R.id.tv_finish);
		mFinishView.setOnClickListener(this);

		mReminderBtn = findViewById(R.id.tb_reminder);
		// The checked state is restored before the listener is attached, so restoring it does not
		// fire onCheckedChanged and save the preference again.
		mReminderBtn.setChecked(PrefUtil.getReminder(this) != 0);
		mReminderBtn.setOnCheckedChangeListener(this);
		// Runs on every open, so the alarm is scheduled again, or cancelled, from the saved
		// preference.
		updateReminder();

		mLangItem = findViewById(R.id.item_language);
		mLangItem.setOnClickListener(this);
		mLangView = findViewById(R.id.tv_language);



		mWallpaperItem = findViewById(R.id.item_wallpaper);
		mWallpaperItem.setOnClickListener(this);
		mWallpaperView = findViewById(R.id.tv_wallpaper);

		mCheckUpdate = findViewById(R.id.item_check_update);
		mCheckUpdate.setOnClickListener(this);
		mProgressBar = findViewById(R.id.pb_web);
		mNewVersion = findViewById(R.id.tv_new_version);

		mRankView = findViewById(R.id.tv_store);
		mRankView.setOnClickListener(this);
		mShareView = findViewById(R.id.tv_share);
		mShareView.setOnClickListener(this);
		mFeedbackView = findViewById(R.id.tv_feedback);
		mFeedbackView.setOnClickListener(this);
		mMailView = findViewById(R.id.tv_mail);
		mMailView.setOnClickListener(this);

		mIdiomBattleView = findViewById(R.id.item_idiom_battle);
		mIdiomBattleView.setOnClickListener(this);
		mIdiomBattleLabel = findViewById(R.id.tv_idiom_battle_run);

		mCurrentVersion = findViewById(R.id.tv_current_version);
		mCurrentVersion.setOnClickListener(this);

		init();
	}

	void init() {
		updateLangInfo();
		updateVersionInfo();
		updateWallpaperInfo();
		
		// Installation is checked only here; onResume does not check it again, so the label keeps
		// its value after returning from the store.
		mIdiomBattleLabel.setText(isInstalled(this, nameIdiomBattle) ? R.string.btn_run : R.string.btn_install);

		mCurrentVersion.setText(getCurrentVersion(this));
		
		mClickCounter = 0;
	}

	@Override
	public void onBackPressed() {
		// The activity finishes first; the override then replaces the default exit animation.
		super.onBackPressed();

		overridePendingTransition(R.anim.activity_standby,
				R.anim.activity_push_down_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		updateLangInfo();
		updateWallpaperInfo();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v == mFinishView) {
			onBackPressed();
		} else if (v == mLangItem) {
			LanguageActivity.show(this);
		} else if (v == mWallpaperItem) {
			LiveActivity.show(this);
		} else if (v == mCheckUpdate) {
			// The bar stays visible until the update helper calls onComplete, where
			// updateVersionInfo hides it.
			mProgressBar.setVisibility(View.VISIBLE);
			AppUpdate.forceUpdate(this, this);
		} else if (v == mRankView) {
			showMarket(this, getPackageName());
		} else if (v == mShareView) {
			ShareUtils.share(this, getString(R.string.title_share_friends), "",
					getRecommend(this));
		} else if (v == mFeedbackView) {
			Feedback.show(this);
		} else if (v == mMailView) {
			Utils.sendMailByIntent(this,
					getString(R.string.tip_send_mail),
					getString(R.string.contact_subject_fmt,
							getCurrentVersion(this)), null, "support@contact.example",
					null);
		} else if (v == mIdiomBattleView) {
			if (isInstalled(this, nameIdiomBattle)) {
				startPackage(this, nameIdiomBattle);
			} else {
				showMarket(this, nameIdiomBattle);
			}
        } else if (v == mCurrentVersion) {
            // every 11th tap on the version label toggles debug mode
            mClickCounter ++;
            // With the counter never reset, taps 11, 22, 33 and so on each flip the stored debug
            // flag; the label is rebuilt afterwards so the debug suffix appears or disappears.
            if (mClickCounter % 11 == 0) {
                if (App.isDebug()) {
                    PrefUtil.setDebug(this, 0);
                    ToastUtil.show(this, "debug disable");
                } else {
                    PrefUtil.setDebug(this, 1);
                    ToastUtil.show(this, "debug enable");
                }
                mCurrentVersion.setText(getCurrentVersion(this));
            }
        }
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean value) {
		Context context = btn.getContext();
		if (btn == mReminderBtn) {
			// The preference is saved before updateReminder runs, because updateReminder reads the
			// new value from it. Notification permission is requested only when turning the
			// reminder on, on Android 13 or later; the result does not change the saved
			// preference.
			PrefUtil.setReminder(context, value ? 1 : 0);
			if (value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 0);
			}
			updateReminder();
		}
	}

	@Override
	public void onComplete() {
		updateVersionInfo();
	}
	
	/** While the reminder is on, a daily alarm (from the next 9:00) goes to ReminderReceiver. */
	void updateReminder() {
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The request code, target and flags are the same on every call, so this matches any
		// PendingIntent already registered, and cancel can remove that earlier alarm.
		PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, ReminderReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (PrefUtil.getReminder(this) != 0) {
			Calendar next = Calendar.getInstance();
			next.set(Calendar.HOUR_OF_DAY, 9);
			next.set(Calendar.MINUTE, 0);
			// Only the hour and minute are set, so the seconds are those of the current time. At
			// 8:30 the first alarm is today at 9:00; at 10:15 it moves to tomorrow at 9:00.
			if (next.getTimeInMillis() <= System.currentTimeMillis()) {
				next.add(Calendar.DAY_OF_MONTH, 1);
			}
			// The RTC type does not wake the device, and inexact repeating lets the system shift
			// delivery.
			alarm.setInexactRepeating(AlarmManager.RTC, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminder);
		} else {
			alarm.cancel(reminder);
		}
	}

	void updateLangInfo() {
		int lang = PrefUtil.getLanguage(this);
		int resId = 0;
		// Stored values 2 and 1 get their own labels; any other value, including 0, shows lang_0.
		switch (lang) {
		case 2:
			resId = R.string.lang_2;
			break;
        case 1:
			resId = R.string.lang_1;
			break;
        default:
            resId = R.string.lang_0;
            break;
		}
		mLangView.setText(resId);
	}

	void updateWallpaperInfo() {
		// Shows enabled only when the wallpaper is running and also enabled in settings.
		boolean enable = (Utils.isWallpaperRunning(this) && Utils
				.isWallpaperEnable(this));
		int resId = enable ? R.string.wp_enable :
			R.string.wp_disable;
		mWallpaperView.setText(resId);
	}

	void updateVersionInfo() {
		mProgressBar.setVisibility(View.GONE);
		mNewVersion.setVisibility(View.GONE);
		// With no known newer version, the label stays hidden.
		if (TextUtils.isEmpty(AppUpdate.newVersion)) {

		} else {
			String newVersion = AppUpdate.newVersion;
			// Keeps the text before the first underscore, so "2.3.1_beta" becomes "2.3.1". With no
			// underscore, or one in first place, the whole string is kept.
			int pos = newVersion.indexOf('_');
			if (pos > 0) {
				newVersion = newVersion.substring(0, pos);
			}

			mNewVersion.setVisibility(View.VISIBLE);
			mNewVersion.setText(getString(R.string.tip_new_versoin_fmt,
					newVersion));
		}
	}

	CharSequence getCurrentVersion(Context context) {
		CharSequence versionString = context.getString(R.string.app_name);
		String version = null;
		try {
			String packageName = getPackageName();
			PackageInfo info = getPackageManager().getPackageInfo(
					packageName, 0);
			version = info.versionName;
			// Trims the name the same way; debug mode then appends the version code, giving for
			// example "2.3.1_45_debug".
			int pos = version.indexOf('_');
			if (pos > 0) {
				version = version.substring(0, pos);
			}
			if (App.isDebug()) {
				version += ("_" + info.versionCode + "_debug");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// If the package lookup failed, version is still null and only the app name is returned.
		if (!TextUtils.isEmpty(version)) {
			versionString = getString(R.string.tip_app_version,
					versionString, version);
		}
		return versionString;
	}
	
	public static boolean isInstalled(Context context, String packageName) {
		PackageManager manager = context.getPackageManager();
		// Scans every installed package with a case-insensitive name match, and returns false when
		// the list is null.
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		if (null != pkgList) {
			int count = pkgList.size();
			for (int i = 0; i < count; i++) {
				if (pkgList.get(i).packageName.equalsIgnoreCase(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static void startPackage(Context context, String packageName) {
		Utils.startPackage(context, packageName);
	}
	
	public static void showMarket(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Any failure, for example no app handling the store link, is swallowed, so the tap does
		// nothing.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	public static String getRecommend(Context context) {
		StringBuilder builder = new StringBuilder(512);
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		String lang = locale.getLanguage();
		String prefix = "https://play.google.com/store/apps/details?id=";
		// Only a zh language with country CN gets the alternative download prefix; every other
		// locale gets the default store prefix. The text is the recommendation string, the
		// download tip, the prefix and then this app's package name.
		if (country.equalsIgnoreCase("cn") && lang.equalsIgnoreCase("zh")) {
			prefix = "http://a.app.qq.com/o/simple.jsp?pkgname=";
		}
		builder.append(context.getString(R.string.idiom_dict_recommend));
		builder.append(context.getString(R.string.tip_download_url));
		builder.append(prefix);
		builder.append(context.getPackageName());
		return builder.toString();
	}
}
