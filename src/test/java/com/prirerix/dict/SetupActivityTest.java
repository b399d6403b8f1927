/*
 * Drives the setup screen, the lobby and the debug screen under Robolectric, and checks the
 * upgrade flow against a loopback HTTP server that serves files from stubs/server. Each test
 * starts from cleared state: setUp nulls the static singletons of Setting and UpgradeManager and
 * empties FileProvider's static cache, and tearDown clears the byzm.server property and stops any
 * server that serve started. serve publishes the server's base URL through that system property,
 * and the tests call it before building any activity. The helpers find views by their text, wait
 * on background work by polling while idling the main looper, and read the next started intent and
 * the latest dialog from Robolectric's shadows.
 */
package com.prirerix.dict;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.calvera.byzm.R;
import com.prirerix.dict.upgrade.UpgradeManager;
import com.prirerix.pudding.dataset.FileStorage;
import com.prirerix.pudding.setting.Setting;
import com.sun.net.httpserver.HttpServer;
import com.tad.SplashActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The setup screen, its rows and the upgrade against the server's replacement (stubs/server,
 * served here by the JDK's HttpServer), and the debug screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-h1200dp")
public class SetupActivityTest {

    /**
     * A path relative to the test's working directory; serve reads latest_version.json and every
     * other requested path from here.
     */
    static final String SERVER = "stubs/server/";

    /**
     * The Robolectric application, used to reach the shadow DownloadManager and to send the
     * download-complete broadcast.
     */
    Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Set only by serve, so it stays null in tests that never call it; this is why tearDown checks
     * it before stopping.
     */
    HttpServer mServer;
    /**
     * Always ends in a slash, so a relative path can be appended: the first test expects mBase
     * plus apk/byzm_1.1.0.apk.
     */
    String mBase;

    @Before
    public void setUp() throws Exception {
        // Both classes hold their singleton in a static sInstance field that outlives a test;
        // nulling it means the next access cannot reuse an instance that carries an earlier test's
        // state.
        reset(Setting.class);
        reset(UpgradeManager.class);
        // FileProvider keeps the roots of an earlier test's files directory
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is static, so it is read through reflection with a null receiver; clearing the
        // map means a file URI is not resolved against roots cached from an earlier test's
        // directories.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Both serve and the no-network test set this property, so clearing it keeps the next test
        // from seeing an address that no longer answers.
        System.clearProperty("byzm.server");
        if (mServer != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
            mServer.stop(0);
        }
    }

    /**
     * Shared with ShareTest and ReaderTest. The class passed in must declare a static field named
     * sInstance, or getDeclaredField throws NoSuchFieldException and the test fails in its setup.
     */
    public static void reset(Class<?> cls) throws Exception {
        Field field = cls.getDeclaredField("sInstance");
        field.setAccessible(true);
        // The field is static, so the receiver is null.
        field.set(null, null);
    }

    /** Serves stubs/server with the version code of latest_version.json set to code. */
    void serve(int code) throws Exception {
        // The file is read once, and replaceFirst rewrites only the first "code": N pair written
        // with exactly one space after the colon; with code 2 that pair becomes "code": 2. Edits
        // to the file after serve starts do not reach the served JSON.
        String json = new String(Files.readAllBytes(Paths.get(SERVER, "latest_version.json")), UTF_8)
                .replaceFirst("\"code\": \\d+", "\"code\": " + code);
        // Port 0 lets the system choose a free port on the loopback address, and a backlog of 0
        // takes the system default; the real port is read back after start.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            // Drops the leading slash so the request path is relative to SERVER:
            // /apk/byzm_1.1.0.apk becomes apk/byzm_1.1.0.apk.
            String path = exchange.getRequestURI().getPath().substring(1);
            // Only latest_version.json gets the rewritten body. Any other path is read from disk,
            // and a missing file throws inside the handler, so no 200 is sent for it.
            byte[] body = path.equals("latest_version.json") ? json.getBytes(UTF_8) : Files.readAllBytes(Paths.get(SERVER, path));
            // Every response is status 200 with its exact length, so the client reads exactly
            // body.length bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        mBase = "http://localhost:" + mServer.getAddress().getPort() + "/";
        System.setProperty("byzm.server", mBase);
    }

    /**
     * Polls at most 400 times with a 25 ms sleep, about 10 seconds. Each round idles the main
     * looper so that results posted back from background threads are delivered; the final assert
     * fails the test if done is still false.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The TextView under root whose text is text, or null. */
    static TextView find(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text also matches.
        // Only an exact match of the whole text counts.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Searches depth-first in child index order, so when two views show the same text, the
        // first one in tree order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Intent next() {
        // Pops the queued intent and returns null when none is queued, so each call consumes one
        // started activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void setNetwork(int type) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A negative type means there is no active network. Any other value gives a connected
        // network of that ConnectivityManager type, such as TYPE_WIFI or TYPE_MOBILE.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    SetupActivity setup() {
        // setup drives the activity through create, start, resume and becoming visible, so its
        // layout is attached and rows can be found by text.
        return Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    /** Taps "check upgrade" and waits until the progress stops. */
    View checkUpgrade(Activity activity) throws Exception {
        // The label's parent is the clickable row, and pb_progress is looked up inside that row.
        View row = (View) find(activity.getWindow().getDecorView(), "检查更新").getParent();
        row.performClick();
        View progress = row.findViewById(R.id.pb_progress);
        // The progress bar must be visible right after the click; this proves the check has
        // started before await polls for it to hide.
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> progress.getVisibility() != View.VISIBLE);
        return row;
    }

    /** Taps the dialog's positive button (its listener runs through the main looper). */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() {
        // Reads the AlertDialog's body text; this throws if no dialog has been shown in this test.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalledOnlyWhenItsMd5Matches() throws Exception {
        // The equal-version test shows that code 1 counts as current, so code 2 is a newer version
        // and the check offers an upgrade.
        serve(2);
        SetupActivity activity = setup();
        checkUpgrade(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(message(), message().contains("「1.1.0」更新内容：\n\n1. 新增成语故事若干"));
        confirm();
        // Confirming enqueues one DownloadManager request and stores its id in Setting; the
        // request is later looked up by that id.
        long id = Setting.instance().getDownloadId();
        ShadowDownloadManager downloads = shadowOf(mApp.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(mBase + "apk/byzm_1.1.0.apk", shadowOf(request).getUri().toString());
        // Nothing is installed until the download completes.
        assertNull(next());

        // The shadow DownloadManager writes no file, so the test copies the served apk to the
        // request's destination itself.
        File apk = new File(shadowOf(request).getDestination().getPath());
        File served = new File(SERVER, "apk/byzm_1.1.0.apk");

        // the completed download is installed
        FileUtils.copyFile(served, apk);
        // Marks the request successful, so the completion receiver treats the download as finished
        // when the broadcast arrives.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = next();
        // The install intent carries the apk MIME type, and its data URI is kept for comparison
        // with the direct install further down.
        assertEquals("application/vnd.android.package-archive", install.getType());

        // an apk on hand whose md5 does not match is downloaded again
        FileUtils.writeStringToFile(apk, "broken", UTF_8);
        // The file now holds other bytes, so its md5 differs: confirming enqueues a new request
        // with a larger id and starts no install.
        checkUpgrade(activity);
        confirm();
        assertNull(next());
        assertTrue(Setting.instance().getDownloadId() > id);

        // one whose md5 matches is installed at once, with no new download
        id = Setting.instance().getDownloadId();
        // Restoring the served bytes makes the md5 match again.
        FileUtils.copyFile(served, apk);
        checkUpgrade(activity);
        confirm();
        // The install uses the same URI as the first one, and the download id is unchanged, so no
        // request was made.
        assertEquals(install.getData(), next().getData());
        assertEquals(id, Setting.instance().getDownloadId());
    }

    @Test
    public void equalVersionIsAlreadyNewest() throws Exception {
        // Code 1 equals the installed version, so the check ends with the up-to-date message
        // instead of an upgrade dialog.
        serve(1);
        checkUpgrade(setup());
        assertEquals("已经是最新版本！", message());
    }

    @Test
    public void noServerShowsErrorAndStopsProgress() throws Exception {
        // No server is started on this port, and setNetwork(-1) removes the active network. The
        // row itself shows the no-network text, and no dialog is created.
        System.setProperty("byzm.server", "http://localhost:9/");
        setNetwork(-1);
        SetupActivity activity = setup();
        checkUpgrade(activity);
        assertNotNull(find(activity.getWindow().getDecorView(), "没有网络连接，请先设置网络！"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void silentCheckRunsOnceADayOnWifiOnly() throws Exception {
        // Code 2 is served, yet while only mobile data is active, fetchLatest(false) returns null.
        serve(2);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertNull(UpgradeManager.getInstance().fetchLatest(false));

        // the lobby checks as it starts
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Building the lobby on wifi starts the check, and the test waits until the latest-version
        // file is written.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> FileStorage.getLatestVersion().exists());
        assertTrue(UpgradeManager.getInstance().exist());
        // The daily stamp falls within the current minute: the elapsed milliseconds divided by
        // 60000 truncate to 0 for anything under 60 seconds.
        assertEquals(0, (System.currentTimeMillis() - Setting.instance().getDailyUpgrade()) / 60000);
        // A second call right after that, still on wifi, returns null because the day's check has
        // been used.
        assertNull(UpgradeManager.getInstance().fetchLatest(false));
    }

    @Test
    public void eachRowOpensItsPage() throws Exception {
        SetupActivity activity = setup();
        View root = activity.getWindow().getDecorView();

        find(root, "开屏广告").performClick();
        // The advert row starts AdvertActivity directly.
        assertEquals(AdvertActivity.class.getName(), next().getComponent().getClassName());
        find(root, "五星好评").performClick();
        // Rating opens a market URI that carries the app's package name.
        assertEquals("market://details?id=com.calvera.byzm", next().getDataString());

        find(root, "向朋友推荐").performClick();
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT. Its stream is the
        // recommend picture, which must have been written with content.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(FileStorage.getRecommendPicture().length() > 0);

        // Each pair is a row label and a phrase expected in that page. The label must also appear
        // in the opened page's toolbar.
        String[][] pages = {{"联系我们", "feedback@dict.example"}, {"应用推荐", "神马笔记"}, {"开源项目", "Apache License 2.0"}};
        for (String[] page : pages) {
            find(root, page[0]).performClick();
            // Each started intent is built into a real SimpleFragmentActivity so that the fragment
            // it names actually renders.
            Activity opened = Robolectric.buildActivity(SimpleFragmentActivity.class, next()).setup().get();
            assertNotNull(find(opened.findViewById(R.id.toolbar), page[0]));
            // A substring match is needed because the page text holds more than the expected
            // phrase; if nothing matches, the cast of null leads to a NullPointerException.
            String text = ((TextView) findContaining(opened.findViewById(R.id.container), page[1])).getText().toString();
            assertTrue(text.contains(page[1]));
        }
        // The debug row is absent while debug mode is off, as it is in a freshly reset Setting.
        assertNull(find(root, "调试"));

        TextView version = find(root, "版本 1.0.0");
        version.performClick();
        // A plain click on the version row opens the system's app details screen; the long press
        // is tested separately.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
    }

    /**
     * Works like find, but matches any TextView whose text contains the phrase, and returns the
     * first match depth-first.
     */
    static View findContaining(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findContaining(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void longPressOnVersionTogglesDebugAndRestarts() throws Exception {
        SetupActivity activity = setup();
        // A long press on the version row asks for confirmation before turning on debug mode.
        find(activity.getWindow().getDecorView(), "版本 1.0.0").performLongClick();
        assertEquals("点击「确定」重新启动成语词典，\n启用调试模式。", message());
        confirm();
        // Confirming saves debug mode and restarts the app through SplashActivity.
        assertTrue(Setting.instance().isDebug());
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());

        // after the restart the debug row opens the debug screen
        reset(Setting.class);
        // Resetting the singleton makes the new screen read debug mode back from the saved
        // setting; only then does the debug row appear.
        activity = setup();
        find(activity.getWindow().getDecorView(), "调试").performClick();
        assertEquals(DebugActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void developPageRendersThePlan() {
        // The title and fragment extras choose what SimpleFragmentActivity shows. The text in
        // tv_markdown must start with the title and contain no # characters.
        Intent intent = new Intent(mApp, SimpleFragmentActivity.class)
                .putExtra("title", "开发计划").putExtra("fragment", DevelopFragment.class.getName());
        ActivityController<SimpleFragmentActivity> c = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup();
        String text = ((TextView) c.get().findViewById(R.id.tv_markdown)).getText().toString();
        assertTrue(text, text.startsWith("开发计划") && text.contains("成语故事"));
        assertFalse(text.contains("#"));

        // turning the screen keeps the page that the fragment manager restored, with its state
        c.get().getSupportFragmentManager().findFragmentById(R.id.container).setArguments(new Bundle());
        // The empty Bundle set just before must still be attached after recreate, which holds for
        // the fragment that the manager restored.
        c.recreate();
        assertNotNull(c.get().getSupportFragmentManager().findFragmentById(R.id.container).getArguments());
        assertTrue(((TextView) c.get().findViewById(R.id.tv_markdown)).getText().toString().startsWith("开发计划"));
    }

    @Test
    public void debugScreenClearsWhatItNames() throws Exception {
        // Each value that the debug buttons clear is set to a non-zero value and saved, and a
        // latest-version file is written, so every clear has something to undo.
        Setting setting = Setting.instance();
        setting.setDebug(true);
        setting.setActivateCode("00");
        setting.setActivateTime(1000);
        setting.setDailyAdvert(1000);
        setting.setDailyUpgrade(1000);
        setting.save();
        FileUtils.writeStringToFile(FileStorage.getLatestVersion(), "{}", UTF_8);
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();

        activity.findViewById(R.id.btn_clear_activation).performClick();
        activity.findViewById(R.id.btn_clear_advert).performClick();
        activity.findViewById(R.id.btn_clear_upgrade).performClick();
        // Reloading Setting from its file proves that the clears were saved, not only changed in
        // memory.
        reset(Setting.class);
        setting = Setting.instance();
        assertEquals("", setting.getActivateCode());
        assertEquals(0, setting.getActivateTime());
        assertEquals(0, setting.getDailyAdvert());
        assertEquals(0, setting.getDailyUpgrade());
        assertFalse(FileStorage.getLatestVersion().exists());

        TextView server = activity.findViewById(R.id.tv_server);
        // The server line starts on the release address, and the toggle switches it to the debug
        // address.
        assertEquals("http://www.dict-server.example/idiom/release/", server.getText().toString());
        activity.findViewById(R.id.btn_toggle_server).performClick();
        assertEquals("http://www.dict-server.example/idiom/debug/", server.getText().toString());
        activity.findViewById(R.id.btn_restart).performClick();
        // The restart button goes through SplashActivity, like the restart after a long press.
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
    }
}
