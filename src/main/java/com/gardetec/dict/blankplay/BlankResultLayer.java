/*
 * Shows the scores at the end of a round and routes the player onward. set fills in counts and
 * scores, hides the four result rows and the buddha image, then posts a tick; each tick reveals
 * the next hidden element with a fade-in and posts the following one, so they appear one by one.
 * reset cancels pending ticks and the buddha animation. Clicks go back to BlankPlayManager to open
 * the list, start a countdown, choose a topic or exit.
 */
package com.gardetec.dict.blankplay;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.utils.ToastUtil;

import java.util.List;

public class BlankResultLayer extends AbstractBlankLayer 
implements View.OnClickListener {
	static int MSG_TICK = 1013;

	View mFullView;
	TextView mNumView;
	TextView mScoreView;
	TextView mSubTitleView;
	TextView mHardNumView;
	TextView mHardScoreView;
	TextView mFinalScoreView;
	TextView mHintView;
	TextView mEndView;
	TextView mNextView;
	TextView mReplayView;
	TextView mTopicView;
	TextView mCountView;
	ImageView mBuddhaView;
	
	View mReviewView;
	View mListBtn;
	View mNormalRow;
	View mHardRow;
	View mFinalRow;
	View mNextRow;
	
	Handler mHandler;
	List<BlankIdiomQuestion> mList;
	int mTopicId;
	boolean mShowBuddha;
	
	BlankResultLayer(BlankPlayManager manager, int stubId, int viewId) {
		super(manager, stubId, viewId);
		
		// Handler() binds to the constructing thread's Looper, so ticks run on that thread.
		mHandler = new InnerHandler(this);
	}

	@Override
	void reset() {
		// reset can run before build has created any views.
		if (mView == null)
			return;
		mHandler.removeMessages(MSG_TICK);
		mBuddhaView.clearAnimation();
	}
	
	@Override
	void build() {
		if (mView != null)
			return;
		super.build();
		
		View view = mView;
		mSubTitleView = view.findViewById(R.id.tv_sub_title);
		mReviewView = view.findViewById(R.id.tv_review);
		mListBtn = view.findViewById(R.id.tv_list);  
		mListBtn.setOnClickListener(this);
		mNormalRow = view.findViewById(R.id.row_normal);
		mNormalRow.setVisibility(View.INVISIBLE);
		mHardRow = view.findViewById(R.id.row_hard);
		mHardRow.setVisibility(View.INVISIBLE);
		mFinalRow = view.findViewById(R.id.ll_final_score);
		mFinalRow.setVisibility(View.INVISIBLE);
		mNextRow = view.findViewById(R.id.row_next);
		mNextRow.setVisibility(View.INVISIBLE);
		
		mNumView = view.findViewById(R.id.tv_normal_count);
		mScoreView = view.findViewById(R.id.tv_normal_score);
		mHardNumView = view.findViewById(R.id.tv_hard_count);
		mHardScoreView = view.findViewById(R.id.tv_hard_score);
		mFinalScoreView = view.findViewById(R.id.tv_final_score);
		mFullView = (TextView) view.findViewById(R.id.tv_full_score);
		mHintView = view.findViewById(R.id.tv_result_info);
		
		mNextView = view.findViewById(R.id.tv_next);
		mNextView.setOnClickListener(this);
		mEndView = view.findViewById(R.id.btn_end);
		mEndView.setOnClickListener(this);
		mReplayView = view.findViewById(R.id.btn_replay);
		mReplayView.setOnClickListener(this);
		mTopicView = view.findViewById(R.id.btn_select_topic);
		mTopicView.setOnClickListener(this);
		mCountView = view.findViewById(R.id.tv_topic_count);
		mBuddhaView = view.findViewById(R.id.iv_buddha);
		mBuddhaView.setOnClickListener(this);
	}

	@Override
	void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view == mListBtn) {
			mManager.showList(mTopicId, mList);
		} else if (view == mNextView) {
			// If peekNext returns the current id a random topic is tried, and a result of 0 or
			// less falls back to replaying the current topic.
			int next = App.dataMgr().getBlankHistoryset().peekNext(mTopicId);
			if (next == mTopicId) {
				next = App.dataMgr().getBlankHistoryset().peekRandom();
				if (next <= 0) {
					next = mTopicId;
				}
			}
			// showCountdown resets this layer too, which stops any pending reveal ticks.
			mManager.showCountdown(next);
		} else if (view == mEndView) {
			mManager.exit(true);
		} else if (view == mReplayView) {
			mManager.showCountdown(mTopicId);
		} else if (view == mTopicView) {
			mManager.showTopic(mTopicId);
		} else if (view == mBuddhaView) {
			ToastUtil.show(mManager.mContext, R.string.blank_buddha_say);
		}
	}
	
	void set(int topicId, List<BlankIdiomQuestion> list,
			int normalCount, int hwfillCount) {
		build();
		mTopicId = topicId;
		mList = list;
		
		mSubTitleView.setText(BlankPlayManager.getName(mManager.mContext, topicId));
		// Normal answers score 9 and hwfill answers 10, with 100 counting as full: 10 normal and 1
		// hwfill give 90 + 10 = 100, while 11 normal give 99.
		int normalScore = normalCount * 9;
		int hwfillScore = hwfillCount * 10;
		int totalScore = normalScore + hwfillScore;
		boolean full = totalScore >= 100;
		int unpass = App.dataMgr().getBlankHistoryset().getUnpassCount();
		
		mReviewView.setVisibility(mManager.mIsReview ? View.VISIBLE : View.INVISIBLE);
		mBuddhaView.setVisibility(View.INVISIBLE);
		// Earned only by a full score once mFullCount has reached 3; App.isDebug() allows it on
		// any full score.
		mShowBuddha = full && mManager.mFullCount >= 3;
		if (App.isDebug() && full) // for test
			mShowBuddha = true;
		
		// Hidden again on every set so the reveal chain in tick restarts from the first row.
		mNormalRow.setVisibility(View.INVISIBLE);
		mHardRow.setVisibility(View.INVISIBLE);
		mFinalRow.setVisibility(View.INVISIBLE);
		mNextRow.setVisibility(View.INVISIBLE);
		
		mNumView.setText(String.valueOf(normalCount));
		mScoreView.setText(String.valueOf(normalScore));
		mHardNumView.setText(String.valueOf(hwfillCount));
		mHardScoreView.setText(String.valueOf(hwfillScore));
		mFinalScoreView.setText(String.valueOf(totalScore));
		mFullView.setVisibility(totalScore >= 100 ? View.VISIBLE : View.GONE);
		
		// A full score picks the complete tip when no topic is unpassed, otherwise the next tip;
		// lower scores get the fighting tip.
		int id = full ? (unpass == 0 ? R.string.blank_tip_complete : R.string.blank_tip_next)
				: R.string.blank_tip_fighting;
		mHintView.setText(id);
		mNextView.setVisibility(full ? View.VISIBLE : View.GONE);
		if (full) {
			mNextView.setTag(unpass);
			mNextView.setText(unpass > 0 ? R.string.next_topic : R.string.next_random);
		}
		
		mEndView.setBackgroundResource(full ? R.drawable.selector_handwrite_btn1 : R.drawable.selector_handwrite_btn2);
		mReplayView.setBackgroundResource(full ? R.drawable.selector_handwrite_btn2 : R.drawable.selector_handwrite_btn1);
		mTopicView.setBackgroundResource(full ? R.drawable.selector_handwrite_btn1 : R.drawable.selector_handwrite_btn2);

		// The unpassed count shows only for a full score with at least one unpassed topic.
		mCountView.setVisibility(full ? View.VISIBLE : View.INVISIBLE);
		if (full) {
			mCountView.setText(String.valueOf(unpass));
			mCountView.setVisibility(unpass > 0 ? View.VISIBLE : View.INVISIBLE);
		}

		// Removing an earlier pending tick keeps a second set from running two reveal chains; the
		// first reveal comes 200 ms later.
		mHandler.removeMessages(MSG_TICK);
		mHandler.sendEmptyMessageDelayed(MSG_TICK, 200);
	}
	
	// Reveals the result rows one at a time, then the buddha if earned
	void tick() {
		// Order is normal, hard, final, next, buddha, with 680 ms between rows; after the next row
		// the chain continues (after 226 ms) only when mShowBuddha is set, otherwise the buddha
		// stays hidden.
		if (mNormalRow.getVisibility() != View.VISIBLE) {
			mNormalRow.setVisibility(View.VISIBLE);
			mNormalRow.startAnimation(AnimationUtils.loadAnimation(
					mManager.mContext, R.anim.activity_fade_in));
			mHandler.sendEmptyMessageDelayed(MSG_TICK, 680);
		} else if (mHardRow.getVisibility() != View.VISIBLE) {
			mHardRow.setVisibility(View.VISIBLE);
			mHardRow.startAnimation(AnimationUtils.loadAnimation(
					mManager.mContext, R.anim.activity_fade_in));
			mHandler.sendEmptyMessageDelayed(MSG_TICK, 680);
		} else if (mFinalRow.getVisibility() != View.VISIBLE) {
			mFinalRow.setVisibility(View.VISIBLE);
			mFinalRow.startAnimation(AnimationUtils.loadAnimation(
					mManager.mContext, R.anim.activity_fade_in));
			mHandler.sendEmptyMessageDelayed(MSG_TICK, 680);
		} else if (mNextRow.getVisibility() != View.VISIBLE) {
			mNextRow.setVisibility(View.VISIBLE);
			mNextRow.startAnimation(AnimationUtils.loadAnimation(
					mManager.mContext, R.anim.activity_fade_in));
			if (mShowBuddha) {
				mHandler.sendEmptyMessageDelayed(MSG_TICK, 226);
			}
		} else if (mBuddhaView.getVisibility() != View.VISIBLE) {
			mBuddhaView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(
					mManager.mContext, R.anim.activity_fade_in);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				// After the fade-in ends the image switches to the floating animation, which reset
				// stops through clearAnimation.
				@Override
				public void onAnimationEnd(Animation animation) {
					Animation floating = AnimationUtils.loadAnimation(
							mManager.mContext, R.anim.floating);
					mBuddhaView.startAnimation(floating);
				}
			});
			mBuddhaView.startAnimation(animation);
		}
	}
	
	/**
	 * Ignores the message contents and calls tick for every message it receives.
	 */
	static class InnerHandler extends Handler {
		BlankResultLayer mLayer;
		
		InnerHandler(BlankResultLayer layer) {
			mLayer = layer;
		}

		@Override
		public void handleMessage(Message msg) {
			mLayer.tick();
		}
	};
}
