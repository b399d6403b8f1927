/*
 * Base for one screen layer of the blank-filling game. It keeps the manager and the stub and
 * inflated view ids, takes its view index from the manager when constructed, and leaves inflation
 * to build().
 */
package com.gardetec.dict.blankplay;

import android.content.Intent;
import android.view.View;

public class AbstractBlankLayer {

    protected BlankPlayManager mManager;
    protected int mStubId;
    protected int mInflatedId;

    protected int mViewIndex;
    protected View mView;

    AbstractBlankLayer(BlankPlayManager manager, int stubId, int inflatedId) {
        mManager = manager;
        mStubId = stubId;
        mInflatedId = inflatedId;
        mViewIndex = mManager.indexOf(mStubId, mInflatedId);
        // Stays null until build() runs; subclasses check it so the view is inflated only once.
        mView = null;
    }

    void build() {
        mView = mManager.inflate(mStubId, mInflatedId);
    }

    void onBackPressed() {
        mManager.exit(true);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    void onConnectivityChanged() {
    }

    void reset() {
    }

}
