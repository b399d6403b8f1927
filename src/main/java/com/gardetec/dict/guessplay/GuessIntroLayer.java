/*
 * Shows a topic's intro in one of two modes. TYPE_INTRO, before a game, leads to the countdown on
 * confirm. TYPE_VIEW, during a game, floats the cat image and returns to play on confirm. A click
 * on the confirm view and the back key take the same path.
 */
package com.gardetec.dict.guessplay;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.calvera.byzm.R;

public class GuessIntroLayer extends AbstractGuessLayer implements View.OnClickListener {

    static final int TYPE_INTRO = 1;
    static final int TYPE_VIEW = 2;

    int mTopicId;
    int mType;

    View mCatView;

    TextView mSubTitleView;
    TextView mConfirmView;

    public GuessIntroLayer(GuessPlayManager manager, int stubid, int inflatedId) {
        super(manager, stubid, inflatedId);
    }

    @Override
    void build() {
        if (null != mView)
            return;

        super.build();

        mSubTitleView = mView.findViewById(R.id.tv_sub_title);
        mCatView = mView.findViewById(R.id.iv_cat);
        mConfirmView = mView.findViewById(R.id.tv_confirm);
        mConfirmView.setOnClickListener(this);
    }

    @Override
    void onBackPressed() {
        // The animation is cleared in both modes, though only TYPE_VIEW starts one.
        mCatView.clearAnimation();

        if (mType == TYPE_INTRO)
            mManager.showCountdown(mTopicId);
        else
            mManager.backToPlay();
    }

    @Override
    public void onClick(View view) {
        if (view == mConfirmView) {
            onBackPressed();
        }
    }

    void set(int id, int type) {
        build();

        mTopicId = id;
        mType = type;

        // Any type other than TYPE_VIEW, including TYPE_INTRO, gets the start-game label.
        int resid = (type == TYPE_VIEW) ? R.string.btn_continue_game : R.string.btn_start_game;
        mConfirmView.setText(resid);

        if (type == TYPE_VIEW) {
            Animation animation = AnimationUtils.loadAnimation(mManager.mContext, R.anim.floating);
            mCatView.startAnimation(animation);
        }
    }
}
