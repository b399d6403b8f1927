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

    Activity mContext;
    FragmentManager mFragmentManager;

    ViewGroup mContainer;

    public BulletinHolder(Activity context, FragmentManager fm, ViewGroup container) {
        mContext = context;
        mFragmentManager = fm;

        // fragment
        mContainer = container;
        setFragment(createBulletin());
    }

    /**
     * Puts the bulletin back when the container has lost it.
     */
    public void update() {
        if (mFragmentManager.findFragmentByTag("bulletin") == null) {
            setFragment(createBulletin());
        }
    }

    BulletinFragment createBulletin() {
        return new BulletinFragment();
    }

    /**
     * 替换 fragment
     */
    void setFragment(BulletinFragment fragment) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(mContainer.getId(), fragment, "bulletin");
        ft.commit();
    }
}
