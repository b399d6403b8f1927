/*
 * Collects the runtime permissions the activity still lacks, for a caller to request. Phone state
 * and external storage write are always checked, and fine location is checked only when
 * mLocationEnable is true.
 */
package com.prirerix.dict.gdt;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class GDTPermissions {

    boolean mLocationEnable = false;

    Activity mContext;

    GDTPermissions(Activity context) {
        mContext = context;
    }

    private List<String> check() {
        List<String> list = new ArrayList<>();
        // Before API 23, permissions are granted at install, so there is nothing to request and
        // the list stays empty.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return list;
        }
        if(mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }
        if(mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(mLocationEnable
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PERMISSION_GRANTED) {
            list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return list;
    }
}
