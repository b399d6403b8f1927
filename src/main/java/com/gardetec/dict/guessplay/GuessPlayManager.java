/*
 * Drives one guessing session inside an activity by switching a ViewAnimator between four screen
 * layers: intro, countdown, play and result. startPlay picks the intro or the countdown as the
 * first screen, and the package-level show and back methods move between layers afterwards. Each
 * of those methods records the layer in mLayer, sets the enter and exit animations, and displays
 * that layer's child index. Lifecycle, back-press and activity-result callbacks go only to mLayer,
 * and exit finishes the activity with a transition that depends on success.
 */
package com.gardetec.dict.guessplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ViewAnimator;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.utils.PrefUtil;

import java.util.List;

public class GuessPlayManager {

    /* package */ final static int DELAYED_TIME = 10;

    /* package */ Activity mContext;

    /* package */ Handler mHandler;
    /* package */ ViewAnimator mViewAnimator;
    /* package */ AbstractGuessLayer mLayer;

    /* package */ GuessCountdownLayer mCountdownLayer;
    /* package */ GuessPlayLayer mPlayLayer;
    /* package */ GuessResultLayer mResultLayer;
    /* package */ GuessIntroLayer mIntroLayer;

    /**
     * Needs the activity's content view to contain R.id.va_play already, otherwise findViewById
     * gives null. Each layer gets its ViewStub id and the id its layout carries once inflated.
     */
    public GuessPlayManager(Activity ctx) {
        mContext = ctx;

        mViewAnimator = ctx.findViewById(R.id.va_play);
        // A Handler made without a Looper argument binds to the calling thread's Looper, so the
        // manager must be built on a thread that has one, such as the main thread.
        mHandler = new Handler();

        mCountdownLayer = new GuessCountdownLayer(this, R.id.stub_countdown, R.id.layout_countdown);
        mPlayLayer = new GuessPlayLayer(this, R.id.stub_play, R.id.layout_play);
        mResultLayer = new GuessResultLayer(this, R.id.stub_result, R.id.layout_result);
        mIntroLayer = new GuessIntroLayer(this, R.id.stub_intro, R.id.layout_intro);
    }

    /* package */ void reset() {
        // Clears the play, result and countdown layers; the intro layer is left as it is.
        mPlayLayer.reset();
        mResultLayer.reset();
        mCountdownLayer.reset();
    }

    public void startPlay(int topic) {
        reset();

        // The intro shows once: a nonzero preference value selects it and is then set to 0, so the
        // next startPlay goes straight to the countdown.
        boolean intro = (PrefUtil.getGuessIntro(mContext) != 0);
        if (intro) {
            PrefUtil.setGuessIntro(mContext, 0);
        }

        // When App.isDebug() is true the intro is shown every time, even though the preference has
        // already been cleared.
        if (App.isDebug()) {
            intro = true;
        }

        if (intro) {
            mIntroLayer.set(topic, 1);
            mLayer = mIntroLayer;
        } else {
            mCountdownLayer.set(topic);
            mLayer = mCountdownLayer;
        }
        // No animations are set here, so the first screen uses whatever in and out animations the
        // ViewAnimator currently holds.
        mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
    }

    public void onResume() {
        if (mLayer != null) {
            mLayer.onResume();
        }
    }

    public void onPause() {
        if (mLayer != null) {
            mLayer.onPause();
        }
    }

    public void onDestroy() {
        if (mLayer != null) {
            mLayer.onDestroy();
        }
    }

    public void onBackPressed() {
        if (mLayer != null) {
            mLayer.onBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mLayer != null) {
            mLayer.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* package */ void showCountdown(int topic) {
        // Resetting first means a replay or a next topic starts with cleared play, result and
        // countdown layers.
        reset();

        mCountdownLayer.set(topic);
        mLayer = mCountdownLayer;
        mViewAnimator.setInAnimation(mContext, R.anim.activity_standby);
        mViewAnimator.setOutAnimation(mContext, R.anim.activity_push_down_out);
        mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
    }

    /* package */ void showPlay(int topic) {
        mPlayLayer.set(topic);
        mLayer = mPlayLayer;
        // Null animations make the switch to the play screen instant.
        mViewAnimator.setInAnimation(null);
        mViewAnimator.setOutAnimation(null);
        mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
    }

    /* package */ void showResult(int topic, int second, List<IdiomDataset.IdiomEntry> list) {
        mResultLayer.set(topic, second, list);
        mLayer = mResultLayer;
        mViewAnimator.setInAnimation(mContext, R.anim.activity_fade_in);
        mViewAnimator.setOutAnimation(mContext, R.anim.activity_standby);
        mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
    }

    /* package */ void backToResult() {
        // The result layer is not given new data here, so it shows the list from its last set
        // call.
        mLayer = mResultLayer;
        mViewAnimator.setInAnimation(mContext, R.anim.activity_standby);
        mViewAnimator.setOutAnimation(mContext, R.anim.activity_push_down_out);
        mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
    }

    /* package */ void backToPlay() {
        // Calls resume() instead of set(), so the play layer is not reinitialised with a topic.
        mPlayLayer.resume();
        mLayer = mPlayLayer;
        mViewAnimator.setInAnimation(mContext, R.anim.activity_standby);
        mViewAnimator.setOutAnimation(mContext, R.anim.activity_push_down_out);
        mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
    }

    /* package */ void showIntro(int topic) {
        // The intro layer gets mode 2 here, while startPlay passes 1.
        mIntroLayer.set(topic, 2);
        mLayer = mIntroLayer;
        mViewAnimator.setInAnimation(mContext, R.anim.activity_push_up_in);
        mViewAnimator.setOutAnimation(mContext, R.anim.activity_standby);
        mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
    }

    /* package */ void exit(boolean success) {
        // overridePendingTransition must follow finish() directly to replace the default exit
        // animation; success slides the screen up, failure slides it down.
        mContext.finish();
        if (success) {
            mContext.overridePendingTransition(R.anim.activity_standby, R.anim.activity_push_up_out);
        } else {
            mContext.overridePendingTransition(R.anim.activity_standby, R.anim.activity_push_down_out);
        }
    }

    /* package */ int indexOf(int firstId, int secondId) {
        // Returns -1 when neither id is found. Either id gives the same index, because an inflated
        // ViewStub is replaced by its layout at the same child position.
        int index = -1;

        View view = mViewAnimator.findViewById(firstId);
        if (view == null) view = mViewAnimator.findViewById(secondId);
        if (view != null) {
            index = mViewAnimator.indexOfChild(view);
        }
        return index;
    }
    
    /* package */ View inflate(int firstId, int secondId) {
        // A ViewStub removes itself from the hierarchy when inflated, so the first lookup succeeds
        // only once; later calls fetch the already inflated layout by the second id.
        View view = mViewAnimator.findViewById(firstId);
        if (view != null) {
            view = ((ViewStub)view).inflate();
        } else {
            view = mViewAnimator.findViewById(secondId);
        }
        return view;
    }
}
