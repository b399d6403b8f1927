/*
 * Runs a three-second countdown before a topic's play screen. set stores the topic id and posts
 * one tick message a second to a Handler. Each tick lowers the counter and shows it, and at zero
 * it passes the topic id to showPlay on the manager. Pausing drops pending ticks and resuming
 * posts the next one.
 */
package com.gardetec.dict.guessplay;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.calvera.byzm.R;

public class GuessCountdownLayer extends AbstractGuessLayer {

    static int MSG_TICK = 1013;
    int mCounter;
    TextView mNumView;

    int mTopicId;

    public GuessCountdownLayer(GuessPlayManager manager, int stubid, int inflatedId) {
        super(manager, stubid, inflatedId);
    }

    Handler mHandler = new InnerHandler(this);
    static class InnerHandler extends Handler {
        GuessCountdownLayer mLayer;

        InnerHandler(GuessCountdownLayer layer) {
            mLayer = layer;
        }

        @Override
        public void handleMessage(Message msg) {
            mLayer.tick();
        }
    }

    @Override
    void build() {
        if (null != mView)
            return;

        super.build();

        mNumView = mView.findViewById(R.id.tv_countdown);
    }

    void set(int id) {
        build();

        mTopicId = id;

        // Example: "3" shows first, ticks at one and two seconds show 2 and 1, and the third tick
        // reaches 0 and calls showPlay without changing the text.
        mCounter = 3;
        // Clearing pending ticks first keeps a repeated set from running two tick chains at once.
        mHandler.removeMessages(MSG_TICK);
        mNumView.setText(String.valueOf(mCounter));
        mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    void tick() {
        --mCounter;
        if (mCounter <= 0) {
            mManager.showPlay(mTopicId);
            return;
        }
        mNumView.setText(String.valueOf(mCounter));
        mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    /**
     * The count stops while the screen is paused and goes on from the same number on resume.
     */
    @Override
    void onPause() {
        mHandler.removeMessages(MSG_TICK);
    }

    @Override
    void onResume() {
        mHandler.removeMessages(MSG_TICK);
        mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    @Override
    void onBackPressed() {
    }

}
