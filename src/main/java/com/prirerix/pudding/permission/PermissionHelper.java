/*
 * Runs one permission request in the order check, explanation dialog, system request, result.
 * check() reports an existing grant to the listener at once. Otherwise it shows mRequestMessage,
 * and OK leads to request(), which adds or reuses a headless RequestFragment under mTag, points it
 * at this helper and asks the system. The fragment's result goes to onGranted, which calls the
 * listener, or onDenied, which offers the settings page. The setters must run before check(), and
 * Cancel in either dialog ends the flow with no callback.
 */
package com.prirerix.pudding.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import club.mitator.utils.PackageUtils;

import com.calvera.byzm.R;

/**
 * Asks for one runtime permission: explains why, requests it through a headless fragment added
 * under the helper's tag, and on refusal points to the app's settings page.
 */
public class PermissionHelper {

    /**
     * The fragment matches this code, so answers to other requests are ignored.
     */
    static final int REQUEST_PERMISSION = 0x2001;

    FragmentActivity mActivity;
    String mTag;
    String mPermission;
    int mRequestMessage;
    int mDeniedMessage;
    OnPermissionListener mOnPermissionListener;

    /**
     * The tag must differ between helpers of one activity, because request() reuses whatever
     * fragment it finds under it.
     */
    public PermissionHelper(FragmentActivity activity, String tag) {
        mActivity = activity;
        mTag = tag;
    }

    /**
     * Since Android 10 the app's own pictures need no storage permission, so it counts as granted
     * there.
     */
    public static boolean check(Context context, String permission) {
        // On API 29 and later WRITE_EXTERNAL_STORAGE is reported as granted without asking the
        // system.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static CharSequence getLackMessage(Context context) {
        return context.getString(R.string.permission_lack_msg);
    }

    public static void showSetting(Activity activity) {
        PackageUtils.showDetailsSettings(activity);
    }

    public void setPermission(String permission) {
        mPermission = permission;
    }

    public void setRequestMessage(int resId) {
        mRequestMessage = resId;
    }

    public void setDeniedMessage(int resId) {
        mDeniedMessage = resId;
    }

    public void setOnPermissionListener(OnPermissionListener listener) {
        mOnPermissionListener = listener;
    }

    /**
     * The listener hears only of a grant; refusal or cancelling gives it nothing.
     */
    public void check() {
        if (check(mActivity, mPermission)) {
            onGranted();
            return;
        }

        // mRequestMessage is passed as a string resource id.
        new AlertDialog.Builder(mActivity)
                .setMessage(mRequestMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    void request() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(mTag);
        if (fragment == null) {
            fragment = new RequestFragment();
            // commitNow attaches the fragment at once, because requestPermissions needs an
            // attached fragment.
            fm.beginTransaction().add(fragment, mTag).commitNow();
        }
        // It is set again on every request, because a reused fragment may still point at an
        // earlier helper.
        fragment.mHelper = this;
        fragment.requestPermissions(new String[]{mPermission}, REQUEST_PERMISSION);
    }

    void onGranted() {
        if (mOnPermissionListener != null) {
            mOnPermissionListener.onPermissionGranted(this, mPermission);
        }
    }

    /**
     * mDeniedMessage is shown, and the positive button leads to the app's settings page.
     */
    void onDenied() {
        new AlertDialog.Builder(mActivity)
                .setMessage(mDeniedMessage)
                .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSetting(mActivity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface OnPermissionListener {
        void onPermissionGranted(PermissionHelper helper, String permission);
    }

    /**
     * Receives the answer of the system's permission dialog.
     */
    public static class RequestFragment extends Fragment {
        PermissionHelper mHelper;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // mHelper is set only by request(), so a fragment without a helper drops the answer.
            if (mHelper == null || requestCode != REQUEST_PERMISSION) {
                return;
            }
            // An empty result array counts as refused, as do other codes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mHelper.onGranted();
            } else {
                mHelper.onDenied();
            }
        }
    }
}
