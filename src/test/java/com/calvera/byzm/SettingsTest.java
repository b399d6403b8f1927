/*
 * Robolectric tests that drive the settings, language, live-wallpaper and blur screens through
 * their views, then check the stored preferences, the started intents, the alarms, the
 * notifications and the drawn pixels. Three helpers shape most tests. find searches a view tree
 * for a text. open takes the intent an activity has just started and builds that activity from it,
 * so a test can follow one screen to the next. choose clicks a ListView row by its adapter
 * position. Every test reads and writes preferences through PrefUtil, with the App instance in
 * mApp as the context.
 */
package com.calvera.byzm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardetec.dict.utils.PrefUtil;
import com.prirerix.dict.MainActivity;
import com.prirerix.dict.upgrade.UpgradeManager;
import com.prirerix.pudding.ComposeActivity;
import com.sun.net.httpserver.HttpServer;
import com.tad.FankuiActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Settings, the language chooser, the live-wallpaper screens and the wallpaper service.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The running application, cast to the app's own App class, serves as the Context for
	 * preference calls and for explicit intents.
	 */
	App mApp = (App) RuntimeEnvironment.getApplication();

	/**
	 * Searches depth-first and pre-order, and returns the first TextView whose text has the same
	 * characters as text, or null if there is none; contentEquals compares content only, so a
	 * styled CharSequence still matches a plain String.
	 */
	static TextView find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		// For a view that is not a ViewGroup, the loop condition fails at once, so a leaf is only
		// tested by the check above.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue, so each call yields the
	 * next started intent, or null when the activity started none; a null here fails at
	 * next.getComponent() before the class is compared.
	 */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, so the returned screen is
		// fully laid out.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/**
	 * getChildAt counts only the visible children, so the adapter position is shifted by the first
	 * visible one; for example, row 3 with row 0 first on screen clicks child 3. The row number is
	 * passed as both position and id.
	 */
	static void choose(ListView list, int row) {
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
	}

	@Test
	public void traditionalShowsOnTheNextScreens() {
		LanguageActivity lang = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		ListView list = lang.findViewById(R.id.lv_list);
		// Row indexes include the list headers, so headers plus 2 picks the third language row,
		// which stores language value 2, as the assertion below checks.
		choose(list, list.getHeaderViewsCount() + 2);
		lang.findViewById(R.id.tv_save).performClick();
		assertEquals(2, PrefUtil.getLanguage(lang));

		// Saving a new language starts MainActivity, and MainActivity in turn starts
		// SettingActivity during its setup; open checks both classes on the way.
		MainActivity main = open(lang, MainActivity.class);
		SettingActivity setting = open(main, SettingActivity.class);
		assertEquals("繁體中文", ((TextView) setting.findViewById(R.id.tv_language)).getText().toString());
		// The reader opens idiom 5, with a one-element array as its list of pages.
		Intent intent = new Intent(mApp, ComposeActivity.class).putExtra("idiom_id", 5).putExtra("array", new int[]{5});
		ComposeActivity reader = Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
		// Idling the main looper runs the work the reader posts, so its text is on screen before
		// it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(find(reader.getWindow().getDecorView(), "畫蛇添足"));
	}

	@Test
	public void languageRows() {
		// For each stored value 0, 1 and 2, the checked row is the one at headers plus that value,
		// which is the same mapping the saving step uses.
		for (int lang = 0; lang <= 2; lang++) {
			PrefUtil.setLanguage(mApp, lang);
			ListView list = Robolectric.buildActivity(LanguageActivity.class).setup().get().findViewById(R.id.lv_list);
			assertEquals(list.getHeaderViewsCount() + lang, list.getCheckedItemPosition());
		}
		// Simplified while the app already shows zh-CN: saved, and the screen closes without a restart.
		PrefUtil.setLanguage(mApp, 0);
		// Picks row 1 while the stored language is 0, so a change is saved, yet no new activity is
		// started.
		LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_list);
		choose(list, list.getHeaderViewsCount() + 1);
		activity.findViewById(R.id.tv_save).performClick();
		assertEquals(1, PrefUtil.getLanguage(mApp));
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// After this save, the data accessor reports simplified text for the app.
		assertFalse(App.dataAccessor().isTraditional(mApp));
	}

	@Test
	public void settingRows() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The reminder toggle starts off; one click stores reminder value 1.
		activity.findViewById(R.id.tb_reminder).performClick();
		assertEquals(1, PrefUtil.getReminder(activity));
		activity.findViewById(R.id.tv_feedback).performClick();
		assertEquals(FankuiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.tv_share).performClick();
		// The started intent holds the actual share intent under EXTRA_INTENT, as a chooser intent
		// does; its text ends with the app's package name.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("pkgname=com.calvera.byzm"));
		activity.findViewById(R.id.item_wallpaper).performClick();
		assertEquals(LiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.item_idiom_battle).performClick();
		// The idiom-battle row opens a market details URI for another package instead of starting
		// a screen of this app.
		assertEquals("market://details?id=com.gardetec.cnidiombattle", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void dailyReminderPostsANotificationThatOpensTheDaysPuzzle() throws Exception {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The shadows let the test see scheduled alarms and posted notifications without a device.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		// No alarm is set until the reminder is switched on.
		assertNull(alarms.peekNextScheduledAlarm());
		activity.findViewById(R.id.tb_reminder).performClick();
		// Switching the reminder on asks for POST_NOTIFICATIONS and schedules a repeating alarm.
		assertArrayEquals(new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm repeats once a day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// the alarm fires: the day's topic is added and announced
		int topics = App.dataMgr().getBlankHistoryset().size();
		// fireAlarm delivers the alarm's PendingIntent; idling the main looper then runs the work
		// it posts before the counts are read.
		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		// Each firing adds exactly one topic to the blank history.
		assertEquals(topics + 1, App.dataMgr().getBlankHistoryset().size());
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals(activity.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Read after the firing, the last id is the topic the alarm just added.
		int topic = App.dataMgr().getBlankHistoryset().getLastId();
		// The notification text is formatted with the new topic count (topics + 1), not with the
		// topic id.
		assertEquals(activity.getString(R.string.topic_name_fmt, topics + 1), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's saved intent opens MainActivity, which at once starts the puzzle
		// screen with the new topic's id under the "id" extra.
		MainActivity lobby = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		Intent play = shadowOf(lobby).getNextStartedActivity();
		assertEquals(topic, play.getIntExtra("id", -1));
		BlankIdiomActivity blank = Robolectric.buildActivity(BlankIdiomActivity.class, play).setup().get();
		// The puzzle screen stays open, so it accepted the id it was given.
		assertFalse(blank.isFinishing());

		// switched off: no alarm, and one already on its way posts nothing
		activity.findViewById(R.id.tb_reminder).performClick();
		// Switching off removes the scheduled alarm.
		assertNull(alarms.peekNextScheduledAlarm());
		// Clearing the earlier notification makes the count below show only what the late delivery
		// posts.
		manager.cancelAll();
		// Sends the old alarm's PendingIntent by hand, as an alarm that was already on its way
		// would arrive after the switch-off.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(0, notifications.size());
	}

	@Test
	public void checkUpdateShowsTheNewVersion() throws Exception {
		// A local HTTP server on the loopback address; port 0 makes the system pick a free port,
		// and backlog 0 uses the default queue length.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Each request path is mapped onto a file under stubs/server, relative to the working
			// directory, and sent back whole with status 200.
			byte[] body = Files.readAllBytes(Paths.get("stubs/server", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The app reads its server base URL from this system property; the trailing slash is there
		// because request paths are added to the base.
		System.setProperty("byzm.server", "http://localhost:" + server.getAddress().getPort() + "/");
		// Nulls the static sInstance field of UpgradeManager by reflection, so no instance made
		// before the property was set is reused; the finally block nulls it again for later tests.
		Field instance = UpgradeManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		try {
			SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
			View spinner = activity.findViewById(R.id.pb_web);
			activity.findViewById(R.id.item_check_update).performClick();
			// The spinner shows as soon as the check starts and hides when the answer has been
			// handled.
			assertEquals(View.VISIBLE, spinner.getVisibility());
			// Polls at most 400 times, 25 ms apart, which is about 10 s; each pass idles the main
			// looper, so results posted from the network thread get handled.
			for (int i = 0; i < 400 && spinner.getVisibility() == View.VISIBLE; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(View.GONE, spinner.getVisibility());
			// The version shown is the one in the stubbed reply.
			assertEquals("发现新版本 1.1.0", ((TextView) activity.findViewById(R.id.tv_new_version)).getText().toString());
		} finally {
			// The property, the server and the singleton are all cleared, even when an assertion
			// fails.
			System.clearProperty("byzm.server");
			server.stop(0);
			instance.set(null, null);
		}
	}

	@Test
	public void debugTogglesOnEvery11thTap() {
		// Each click on the version label counts a tap; ten taps change nothing, the 11th turns
		// debug on, and another 11 turn it off.
		TextView version = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tv_current_version);
		for (int i = 0; i < 10; i++) {
			version.performClick();
		}
		assertFalse(App.isDebug());
		version.performClick();
		assertTrue(App.isDebug());
		// In debug mode the label gets an extra suffix; off again, it shows the plain version.
		assertEquals("成语词典 1.0.0_1_debug", version.getText().toString());
		for (int i = 0; i < 11; i++) {
			version.performClick();
		}
		assertFalse(App.isDebug());
		assertEquals("成语词典 1.0.0", version.getText().toString());
	}

	@Test
	public void liveWallpaperSettings() throws Exception {
		LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
		ComponentName component = new ComponentName(activity, LiveWallpaper.class);
		// The toggle starts on: the first click disables the LiveWallpaper component and hides the
		// page settings, and the second click enables it again.
		activity.findViewById(R.id.tb_wallpaper).performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager().getComponentEnabledSetting(component));
		assertEquals(View.GONE, activity.findViewById(R.id.ll_page).getVisibility());
		activity.findViewById(R.id.tb_wallpaper).performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager().getComponentEnabledSetting(component));
		activity.findViewById(R.id.item_wallpaper).performClick();
		// By default the wallpaper row starts the system live-wallpaper chooser.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		// where the chooser can't be started, the preview of this wallpaper opens
		shadowOf(activity.getApplication()).checkActivities(true);
		ComponentName preview = new ComponentName("android", "Preview");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(preview);
		IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		// An implicit intent sent through startActivity resolves only to filters with
		// CATEGORY_DEFAULT, so the fake preview needs it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(preview, filter);
		activity.findViewById(R.id.item_wallpaper).performClick();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void blurSettingsReadBack() {
		// The controller is kept so the live screen can be paused and resumed after the blur
		// screen has saved.
		ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class).setup();
		live.get().findViewById(R.id.item_blur_type).performClick();
		BlurActivity blur = open(live.get(), BlurActivity.class);
		ListView list = blur.findViewById(R.id.lv_list);
		// With nothing stored yet, the first row, blur type 0, is checked.
		assertEquals(list.getHeaderViewsCount(), list.getCheckedItemPosition());
		// Headers plus 3 picks blur type 3, stored on save.
		choose(list, list.getHeaderViewsCount() + 3);
		blur.findViewById(R.id.tv_save).performClick();
		assertEquals(3, PrefUtil.getBlurType(mApp));
		((SeekBar) live.get().findViewById(R.id.sb_blur)).setProgress(40);
		// The pause and resume make the live screen refresh the blur type label from the stored
		// value.
		live.pause().resume();
		assertEquals("外部", ((TextView) live.get().findViewById(R.id.tv_blur_type)).getText().toString());

		LiveActivity again = Robolectric.buildActivity(LiveActivity.class).setup().get();
		assertEquals(40, ((SeekBar) again.findViewById(R.id.sb_blur)).getProgress());
		// A new blur screen shows the stored type 3 as its checked row.
		list = Robolectric.buildActivity(BlurActivity.class).setup().get().findViewById(R.id.lv_list);
		assertEquals(list.getHeaderViewsCount() + 3, list.getCheckedItemPosition());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wallpaperDrawsAndItsMenuOpensTheReader() {
		// A 480 by 800 bitmap serves as the wallpaper surface, so its pixels can be read after
		// drawing.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A dynamic SurfaceHolder: lockCanvas returns the bitmap's canvas and every other method
		// returns null, so the engine paths run here must call no holder method that returns a
		// primitive, or unboxing the null throws NullPointerException.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		// setupService creates the service and calls its onCreate before an engine is made.
		LiveWallpaper service = Robolectric.setupService(LiveWallpaper.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(holder);
		// The size change makes the engine draw; a centre pixel that differs from the corner pixel
		// shows that something was drawn.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		assertNotEquals(bitmap.getPixel(0, 0), bitmap.getPixel(240, 400));

		// A tap in the centre makes the service start WallpaperActivity with the idiom's title and
		// id as extras.
		engine.onCommand(WallpaperManager.COMMAND_TAP, 240, 400, 0, null, false);
		Intent intent = shadowOf(service).getNextStartedActivity();
		WallpaperActivity menu = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
		// The menu shows as a dialog, which must contain the title passed in the intent.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(find(dialog, intent.getStringExtra("title")));
		// This button opens the reader on the same idiom, passing the wallpaper's id on as
		// idiom_id.
		find(dialog, "查看详情").performClick();
		Intent reader = shadowOf(menu).getNextStartedActivity();
		assertEquals(ComposeActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(intent.getIntExtra("id", -1), reader.getIntExtra("idiom_id", -2));
		// After the looper runs, the menu activity is finishing, since the reader has taken over.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
	}
}
