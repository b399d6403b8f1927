/*
 * Shows a three-second countdown before a puzzle and then hands over to play. set() inflates the
 * view once and stores the id as the last one in the blank history. It then resets the counter and
 * posts a tick message every second through the inner Handler. tick() decrements the counter and
 * calls the manager's showPlay when it reaches zero; set() also copies the entry's review flag
 * into the manager.
 */
package com.gardetec.dict.blankplay;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.BlankDataset;

public class BlankCountdownLayer extends AbstractBlankLayer {

    static int MSG_TICK = 1013;

    static class InnerHandler extends Handler {

        BlankCountdownLayer mLayer;

        InnerHandler(BlankCountdownLayer layer) {
            mLayer = layer;
        }

        @Override
        public void handleMessage(Message msg) {
            mLayer.tick();
        }
    }

    Handler mHandler = new InnerHandler(this);
    TextView mNumView;

    int mCounter;
    int mId;

    public BlankCountdownLayer(BlankPlayManager manager, int stubId, int inflatedId) {
        super(manager, stubId, inflatedId);
    }

    @Override
    void build() {
        if (mView != null) {
            return;
        }
        super.build();
        mNumView = mView.findViewById(R.id.tv_countdown);
    }

    void set(int id) {

        build();

        mId = id;
        App.dataMgr().getBlankHistoryset().setLastId(mId);
        mCounter = 3;
        // Drops any pending tick, so a second call to set() restarts from 3 instead of running two
        // tick chains.
        mHandler.removeMessages(MSG_TICK);
        mNumView.setText(String.valueOf(mCounter));
        mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);

        BlankDataset.BlankEntry entry = App.dataMgr().getBlankDataset().obtain(mId);
        // A missing entry counts as not a review round.
        if (entry == null || !entry.isReview()) {
            mManager.mIsReview = false;
        } else {
            mManager.mIsReview = true;
        }

    }

    void tick() {
        mCounter--;
        // Starting from 3, the first two ticks show 2 and then 1, and the third tick, about three
        // seconds after set(), starts play.
        if (mCounter <= 0) {
            mManager.showPlay(mId);
        } else {
            mNumView.setText(String.valueOf(mCounter));
            mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
        }
    }

    /**
     * Back is ignored while counting down, replacing the base exit.
     */
    @Override
    void onBackPressed() {

    }

}
