package com.prirerix.dict.bulletin;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prirerix.dict.BulletinFragment;

/**
 * Puts the bulletin into a container, as DailyHolder does for the daily idiom.
 */
public class BulletinHolder {

    public BulletinHolder(Activity context, FragmentManager fm, ViewGroup container) {
        // The container needs an id. replace swaps out any fragment already there, and commit
        // throws if the state was already saved.
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(container.getId(), new BulletinFragment(), "bulletin");
        ft.commit();
    }

    /**
     * The bulletin is a static text: there is nothing to refresh.
     */
    public void update() {
    }
}
