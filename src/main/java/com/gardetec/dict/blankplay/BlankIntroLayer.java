/*
 * Screen shown either before a puzzle starts (TYPE_INTRO) or as a pause view during play
 * (TYPE_VIEW). set() inflates the view once and picks the button label by type. For TYPE_VIEW it
 * also starts a floating animation on the cat image. The confirm button and back share one path:
 * stop the animation, then either start the countdown for the stored id or return to play.
 */
package com.gardetec.dict.blankplay;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.calvera.byzm.R;

public class BlankIntroLayer extends AbstractBlankLayer implements View.OnClickListener {

    static final int TYPE_INTRO = 1;
    static final int TYPE_VIEW = 2;

    TextView mSubTitleView;
    View mCatView;
    TextView mConfirmView;

    int mId;
    int mType;

    public BlankIntroLayer(BlankPlayManager manager, int stubId, int inflatedId) {
        super(manager, stubId, inflatedId);
    }

    @Override
    void build() {
        if (mView != null) {
            return;
        }
        super.build();
        mSubTitleView = mView.findViewById(R.id.tv_sub_title);
        mCatView = mView.findViewById(R.id.iv_cat);
        mConfirmView = mView.findViewById(R.id.tv_confirm);
        mConfirmView.setOnClickListener(this);
    }

    @Override
    void onBackPressed() {
        // Cleared first so the floating animation started by set() does not carry on after the
        // layer is left.
        mCatView.clearAnimation();
        if (mType == TYPE_INTRO) {
            mManager.showCountdown(mId);
        } else {
            mManager.backToPlay();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirmView) {
            onBackPressed();
        }
    }

    void set(int id, int type) {
        build();
        mId = id;
        mType = type;
        // Any type other than TYPE_VIEW gets the start label, so TYPE_INTRO shows "start game".
        int resId = (type == TYPE_VIEW) ? R.string.btn_continue_game : R.string.btn_start_game;
        mConfirmView.setText(resId);
        if (type == TYPE_VIEW) {
            Animation anim = AnimationUtils.loadAnimation(mManager.mContext, R.anim.floating);
            mCatView.startAnimation(anim);
        }
    }

}
