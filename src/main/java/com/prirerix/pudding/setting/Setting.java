package com.prirerix.pudding.setting;

import android.content.Context;
import android.text.TextUtils;

import club.mitator.utils.AESUtils;
import club.mitator.utils.GsonUtils;
import club.mitator.utils.HexUtils;

import com.google.gson.annotations.SerializedName;
import com.prirerix.dict.activation.ActivationCode;
import com.prirerix.pudding.dataset.FileStorage;
import com.prirerix.pudding.seamless.Verifier;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Settings persisted as JSON; changing a SerializedName key stops existing files from loading that
 * field.
 */
public class Setting {
    
    private static Setting sInstance;

    /**
     * Lazy singleton without synchronization; reads the file once and falls back to defaults when
     * the read yields null.
     */
    public final static Setting instance() {
        if (sInstance == null) {
            sInstance = GsonUtils.read(FileStorage.getSetting(), Setting.class);
        }
        if (sInstance == null) {
            sInstance = new Setting();
        }
        return sInstance;
    }

    /**
     * Always writes the singleton, not necessarily this object.
     */
    public void save() {
        if (sInstance == null) return;
        GsonUtils.write(sInstance, FileStorage.getSetting());
    }

    @SerializedName("author")
    String mAuthor;

    public String getAuthor() {
        return mAuthor == null ? "" : mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    @SerializedName("daily_advert")
    long mDailyAdvert;

    public long getDailyAdvert() {
        return mDailyAdvert;
    }

    public void setDailyAdvert(long value) {
        mDailyAdvert = value;
    }

    @SerializedName("recent_comment")
    long mRecentComment;

    public long getRecentComment() {
        return mRecentComment;
    }

    public void setRecentComment(long value) {
        mRecentComment = value;
    }

    @SerializedName("comment_market_list")
    List<String> mCommentMarkets;

    /**
     * Null until the first market is added.
     */
    public List<String> getCommentMarkets() {
        return mCommentMarkets;
    }

    public void addCommentMarket(String market) {
        if (mCommentMarkets == null) {
            mCommentMarkets = new ArrayList<>();
        }
        mCommentMarkets.add(market);
    }

    @SerializedName("activate_time")
    long mActivateTime = 0L;

    public long getActivateTime() {
        return mActivateTime;
    }

    public void setActivateTime(long time) {
        mActivateTime = time;
    }

    @SerializedName("activate_version")
    String mActivateVersion;

    @SerializedName("activate_code")
    String mActivateCode = null;

    public String getActivateCode() {
        return mActivateCode;
    }

    /**
     * Version "1" marks the encrypted form; clearing the cache forces the next
     * getActivateCode(Context) to parse the new code.
     */
    public void setActivateCode(String code) {
        mActivateVersion = "1";
        mActivateCode = code;
        mActivation = null;
    }

    /**
     * Parsed code cache; transient so it is never written to the file.
     */
    transient ActivationCode mActivation = null;

    public ActivationCode getActivateCode(Context context) {
        if (mActivation != null) {
            return mActivation;
        }

        String code = getActivateCode();
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        // A stored code without a version maps to a fixed createShenMaBiJi code instead of being
        // decrypted.
        if (TextUtils.isEmpty(mActivateVersion)) {
            mActivation = ActivationCode.createShenMaBiJi();

        } else {
            // Hex decode, AES decrypt, then UTF-8 text; on any failure the result stays null and
            // decoding is retried on the next call.
            try {
                byte[] hex = HexUtils.decode(code);
                hex = AESUtils.decrypt(hex, Verifier.getPassword(context));
                String text = new String(hex, "utf-8");

                mActivation = ActivationCode.create(text);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return mActivation;
    }

    /**
     * 0 without a code, -1 when permanent; otherwise activation time plus days, e.g. 30 days adds
     * 2,592,000,000 ms. The long literals keep the product from overflowing int.
     */
    public long getActivateExpireTime(Context context) {
        ActivationCode code = getActivateCode(context);
        if (code == null) {
            return 0;
        } else {
            if (code.isPermanent()) {
                return -1;
            } else {
                return getActivateTime() + code.getDay() * 24L * 60L * 60L * 1000L;
            }

        }
    }

    @SerializedName("daily_upgrade")
    long mDailyUpgrade;

    public long getDailyUpgrade() {
        return mDailyUpgrade;
    }

    public void setDailyUpgrade(long value) {
        mDailyUpgrade = value;
    }

    @SerializedName("download_id")
    long mDownloadId = 0L;

    public void setDownloadId(long downloadId) {
        mDownloadId = downloadId;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    @SerializedName("debug")
    boolean mDebug = false;

    public boolean isDebug() {
        return mDebug;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    @SerializedName("server_address")
    int mServerAddress = 0;

    public int getServerAddress() {
        return mServerAddress;
    }

    public void setServerAddress(int server) {
        mServerAddress = server;
    }

    /**
     * Midnight of the yyyyMMdd "date" in release.json, default time zone; 0 when missing, empty or
     * unparsable.
     */
    public long getRelease(Context context) {
        Release release = GsonUtils.readAssets(context, "release.json", Release.class);
        if (release == null || TextUtils.isEmpty(release.date)) {
            return 0L;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date date = sdf.parse(release.date);

            return date.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }

    }

    private class Release {

        @SerializedName("date")
        String date;

    }
}
