/*
 * Base for one screen layer of the guess game, driven by GuessPlayManager. The constructor stores
 * the stub and inflated ids and gets the layer's index from the manager, while build gets the view
 * from the manager's inflate. The lifecycle hooks do nothing here, and the back key calls
 * exit(true) on the manager.
 */
package com.gardetec.dict.guessplay;

import android.content.Intent;
import android.view.View;

public class AbstractGuessLayer {

    protected int mStubId, mInflatedId;
    protected View mView;

    protected GuessPlayManager mManager;
    protected int mViewIndex;


    AbstractGuessLayer(GuessPlayManager manager, int stubid, int inflatedId) {
        mManager = manager;
        mStubId = stubid;
        mInflatedId = inflatedId;

        mViewIndex = mManager.indexOf(mStubId, mInflatedId);
        // mView stays null until build runs, and subclasses use that to build only once.
        mView = null;
    }

    void build() {
        mView = mManager.inflate(mStubId, mInflatedId);

    }
    void reset() {
    }

    void onPause() {
    }

    void onResume() {
    }

    void onBackPressed() {
        mManager.exit(true);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void onDestroy() {
    }

}
