/*
 * Tracks the newest published version and carries out the upgrade. fetchLatest requests the
 * version record and caches it both in memory and in FileStorage's latest-version file; getVersion
 * falls back to that file. start tries, in order, an installed app market, an already downloaded
 * APK with a matching MD5, and finally a DownloadManager download. The download id is saved in
 * Setting so it outlives the process, and a download-complete receiver installs the finished file.
 * getLevel turns the release's age into an urgency level used by getColor and isMax.
 */
package com.prirerix.dict.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import club.mitator.utils.CalendarUtils;
import club.mitator.utils.GsonUtils;
import club.mitator.utils.MD5Utils;
import club.mitator.utils.NetworkUtils;
import club.mitator.utils.PackageUtils;

import com.calvera.byzm.App;
import com.google.android.material.snackbar.Snackbar;
import com.prirerix.dict.server.ServerConfig;
import com.prirerix.pudding.dataset.FileStorage;
import com.prirerix.pudding.setting.Setting;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpgradeManager {

    private static UpgradeManager sInstance;

    public static final UpgradeManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpgradeManager();
        }
        return sInstance;
    }

    UpgradeEntity mEntity;
    Context mContext;
    String mBaseUrl;
    /**
     * Id of the current DownloadManager task; zero or below means none, and the value is mirrored
     * in Setting.
     */
    long mDownloadId;
    BroadcastReceiver mReceiver;

    private UpgradeManager() {
        mContext = App.getContext();
        mBaseUrl = ServerConfig.getBaseUrl();
        // Restores the download id saved by start, so a task from an earlier run is still tracked.
        mDownloadId = Setting.instance().getDownloadId();
    }

    /**
     * False when no version record is known; otherwise true only when the record's code exceeds
     * the installed version code.
     */
    public boolean exist() {
        UpgradeEntity entity = getVersion();
        if (entity == null) {
            return false;
        }
        int code = PackageUtils.getVersionCode(mContext);
        return (code < entity.code);
    }

    /**
     * Memoized: once loaded or fetched, the cached entity is returned without rereading the file;
     * null means no record exists yet.
     */
    public UpgradeEntity getVersion() {
        if (mEntity != null) {
            return mEntity;
        }
        File version = FileStorage.getLatestVersion();
        if (version.exists()) {
            mEntity = GsonUtils.read(version, UpgradeEntity.class);
        }
        return mEntity;
    }

    public Observable<UpgradeEntity> fetchLatest(boolean forced) {
        // Unless forced, returns null without any request when the network is down, not on Wi-Fi,
        // or getGapCount reports no gap between the last stored check time and now, so callers
        // must handle null.
        if (!forced && (!NetworkUtils.isNetworkAvailable(mContext) || !NetworkUtils.isWifi(mContext) ||
                (CalendarUtils.getGapCount(Setting.instance().getDailyUpgrade(), System.currentTimeMillis()) == 0))) {
            return null;
        }

        // A new Retrofit client is built on each call from the base URL, with Gson parsing and
        // RxJava2 call adaptation.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        UpgradeService service = retrofit.create(UpgradeService.class);
        return service.getVersion()
                .flatMap(new Function<UpgradeEntity, ObservableSource<UpgradeEntity>>() {
                    @Override
                    public ObservableSource<UpgradeEntity> apply(UpgradeEntity entity) throws Exception {
                        UpgradeManager.this.mEntity = entity;

                        // Persisting the record lets getVersion find it after a restart, and the
                        // stored time feeds the unforced gate above; none of this runs until
                        // someone subscribes.
                        GsonUtils.write(entity, FileStorage.getLatestVersion());
                        Setting.instance().setDailyUpgrade(System.currentTimeMillis());
                        Setting.instance().save();

                        int code = PackageUtils.getVersionCode(mContext);
                        Log.w("AA", entity.name + " 当前版本：" + code + "，最新版本：" + entity.code);
                        return Observable.just(entity);
                    }
                });
    }

    /**
     * Order matters: the market is tried first, then an existing matching file, and a new download
     * is queued only if both fail and no task is pending or running. The Snackbar appears whenever
     * those two steps fail, even if a download was already running.
     */
    public void start(View v) {
        final UpgradeEntity entity = getVersion();
        if (entity == null) {
            return;
        }

        if (byMarket(entity)) {
            return;
        }

        if (install(entity)) {
            // 安装已下载的新版本。
            return;
        }

        boolean downloading = isDownloading();
        if (!downloading) {
            // 确保前一个下载任务完全结束。
            if (mDownloadId > 0) {
                // Removes the earlier task before queueing a new one, so the old and new tasks do
                // not both target the same destination file.
                removeDownload(mDownloadId);
            }

            // byDownload gives -1 when the record has no uri; that value is saved and counts as no
            // download in later checks.
            mDownloadId = byDownload(entity);
            Setting.instance().setDownloadId(mDownloadId);
            Setting.instance().save();

            if (mReceiver != null) {
                mContext.unregisterReceiver(mReceiver);
            }
            mReceiver = new UpgradeReceiver();
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            mContext.registerReceiver(mReceiver, filter);
        }
        Snackbar sb = Snackbar.make(v, "开始下载新版本，请在通知栏查看进度。", Snackbar.LENGTH_LONG);
        sb.getView().setTranslationZ(1000);
        sb.show();
    }

    /**
     * Levels 0 to 3 each map to a fixed color; any other value, including 4 and above, falls to
     * the default.
     */
    public int getColor() {
        int level = getLevel();
        switch (level) {
            case 3:
                return 0xFFF98B01;
            case 2:
                return 0xFFFFFF00;
            case 1:
                return 0xFF0000FF;
            case 0:
                return Color.WHITE;
            default:
                return 0xFFFF0000;
        }
    }

    /**
     * Level 4 is reached either from a weighted gap of 21 or more on its own, or from the record's
     * base level plus a smaller bonus.
     */
    public boolean isMax() {
        return (getLevel() >= 4);
    }

    int getLevel() {
        // 当发布时间距今越久，级别越高。

        UpgradeEntity entity = getVersion();
        if (entity == null) {
            return 0;
        }
        int level = entity.level;

        Date date = null;
        try {
            date = new SimpleDateFormat("yyyyMMdd").parse(entity.date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            // 两段间隔加权：release 至新版本日期占 0.3，新版本日期至今占 0.7
            long releaseGap = Math.max(CalendarUtils.getGapCount(Setting.instance().getRelease(mContext), date.getTime()), 0);
            // Both gaps are clamped at zero, so dates in the wrong order cannot lower the level.
            long latestGap = Math.max(CalendarUtils.getGapCount(date.getTime(), System.currentTimeMillis()), 0);
            // Example: releaseGap 10 and latestGap 20 give 3 + 14 = 17, which is at least 13, so
            // the level rises by 3.
            int delta = (int) (releaseGap * 0.3f + latestGap * 0.7f);
            if (delta >= 21) {
                level += 4;
            } else if (delta >= 13) {
                level += 3;
            } else if (delta >= 8) {
                level += 2;
            } else if (delta >= 5) {
                level += 1;
            }
        }
        return level;
    }

    /**
     * Tries each listed market package in order and stops at the first one that is installed and
     * whose market page opens. Returns false when there is no list or no market succeeds.
     */
    boolean byMarket(UpgradeEntity entity) {
        if (entity.market == null || entity.market.length == 0) {
            return false;
        }
        for (String market : entity.market) {
            boolean exist = PackageUtils.exist(mContext, market);
            if (exist) {
                boolean success = PackageUtils.showMarket(mContext, market);
                if (success) {
                    return success;
                }
            }
        }
        return false;
    }

    long byDownload(UpgradeEntity entity) {
        String uri = entity.uri;
        if (TextUtils.isEmpty(uri)) {
            return -1;
        }
        String url = mBaseUrl + uri;
        Log.w("AA", "upgrade url = " + url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        // 允许移动网络和 WiFi
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 禁止使用漫游网络
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        // The file lands at getFile's path, which install and installAPK check later.
        request.setDestinationUri(Uri.fromFile(getFile(entity)));
        String name = entity.name;
        if (TextUtils.isEmpty(name)) {
            name = mContext.getString(com.qq.e.R.string.app_name);
        }
        request.setTitle(name + "「版本" + entity.version + "」");
        request.setDescription(null);
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);
        Log.w("AA", "download id = " + id);
        return id;
    }

    /**
     * Runs after a successful download; it installs only when the file exists and its MD5 matches
     * the record's case-insensitively, and a null MD5 blocks installation.
     */
    void installAPK(long id) {
        UpgradeEntity entity = getVersion();
        File file = getFile(entity);
        if (!file.exists()) {
            return;
        }
        String md5 = MD5Utils.getFileMD5(file);
        if (md5 == null || !md5.equalsIgnoreCase(entity.md5)) {
            return;
        }
        PackageUtils.install(mContext, file);
    }

    /**
     * Returns true only after installing a file whose MD5 matches. If the file exists but does not
     * match, the task is removed only when it failed, paused, finished or cannot be found, so a
     * pending or running download keeps its partial file. If the file is missing, any stored task
     * is removed. Each removal resets the id to 0 and saves it.
     */
    boolean install(UpgradeEntity entity) {
        boolean installed = false;
        File file = getFile(entity);
        if (file.exists()) {
            String md5 = MD5Utils.getFileMD5(file);
            if (md5 != null && md5.equalsIgnoreCase(entity.md5)) {
                PackageUtils.install(mContext, file);
                installed = true;
            } else if (mDownloadId > 0) {
                int status = getStatus(mDownloadId);
                switch (status) {
                    case DownloadManager.STATUS_FAILED:
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_SUCCESSFUL:
                    case -1:
                        // 匹配不合法，删除现有的下载任务。
                        removeDownload(mDownloadId);

                        mDownloadId = 0;
                        Setting.instance().setDownloadId(mDownloadId);
                        Setting.instance().save();
                        break;
                }
            }
        } else if (mDownloadId > 0) {
            removeDownload(mDownloadId);

            mDownloadId = 0;
            Setting.instance().setDownloadId(mDownloadId);
            Setting.instance().save();
        }
        return installed;
    }

    boolean isDownloading() {
        if (mDownloadId > 0) {
            int status = getStatus(mDownloadId);
            return (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING);
        }
        return false;
    }

    /**
     * Returns the task's DownloadManager status, or -1 when the query gives no cursor or no row;
     * the cursor is closed on every path that opens it.
     */
    int getStatus(long downloadId) {
        DownloadManager manager = (DownloadManager) this.mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = manager.query(query);
        if (cursor == null) {
            return -1;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return -1;
        }
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            cursor.close();
            return status;
        } else {
            cursor.close();
            return -1;
        }
    }

    void removeDownload(long downloadId) {
        // 确保前一个下载任务，完全结束。
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // An IllegalArgumentException from remove is logged rather than passed on to start or
            // install.
            manager.remove(downloadId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "<name>_<version>.apk" in the upgrade directory, using app_name when the record has
     * no name.
     */
    File getFile(UpgradeEntity entity) {
        File dir = FileStorage.getUpgradeDir();
        String name = entity.name;
        {
            if (TextUtils.isEmpty(name)) {
                name = mContext.getString(com.qq.e.R.string.app_name);
            }
            name = name + "_";
        }
        name = name + entity.version;
        name = name + ".apk";
        // Keeps only the last path segment, so a name of "a/b" with version 1.2 gives b_1.2.apk
        // directly inside the upgrade directory.
        name = new File(name).getName();
        return new File(dir, name);
    }

    /**
     * Returns true when listening can stop: the download succeeded (after installAPK runs), it
     * failed, or the query gave no cursor. Paused, pending and running return false, as do a
     * missing row and any other status.
     */
    private boolean checkStatus() {
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(this.mDownloadId);
        Cursor cursor = manager.query(query);
        if (cursor == null) {
            return true;
        }
        boolean stopCheck = false;
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    stopCheck = false;
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    stopCheck = true;
                    installAPK(this.mDownloadId);
                    break;
                case DownloadManager.STATUS_FAILED:
                    stopCheck = true;
                    break;
            }
        }
        cursor.close();
        return stopCheck;
    }


    private class UpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After a final status the receiver unregisters itself and clears mReceiver, so start
            // does not try to unregister it again.
            if (checkStatus()) {
                mContext.unregisterReceiver(this);
                mReceiver = null;
            }
        }
    }
}
