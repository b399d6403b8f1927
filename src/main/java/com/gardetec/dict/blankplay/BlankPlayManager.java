/*
 * Drives one ViewAnimator through the screens of a fill-in-the-blank idiom round. Each screen is a
 * layer object built from a ViewStub id and its inflated layout id, and mLayer holds the one
 * shown. Layers call the package-private show and back methods to move on; each move sets mLayer,
 * picks enter and exit animations and displays the child at the layer's mViewIndex. Back presses,
 * activity results and connectivity changes go only to mLayer. Static helpers choose a topic id,
 * add a daily topic to the history and build a topic's title and blank-marked description.
 */
package com.gardetec.dict.blankplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ViewAnimator;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.BlankDataset;
import com.gardetec.dict.dataset.BlankHistoryset;
import com.gardetec.dict.utils.PrefUtil;
import com.gardetec.dict.utils.Utils;

import java.util.List;

public class BlankPlayManager {
	static final int DELAYED_TIME = 10;
	
	Activity mContext;
	Handler mHandler;
	ViewAnimator mViewAnimator;
	/**
	 * Null until startPlay or startTopic runs, which is why the forwarding methods check it.
	 */
	AbstractBlankLayer mLayer;
	
	BlankTopicLayer mTopicLayer;
	BlankListLayer mListLayer;
	BlankCountdownLayer mCountdownLayer;
	BlankPlayLayer mPlayLayer;
	BlankResultLayer mResultLayer;
	BlankMistakeLayer mMistakeLayer;
	BlankNextLayer mNextLayer;
	BlankIntroLayer mIntroLayer;
	
	/**
	 * Shared with the layers: showResult sets mShowResult, and BlankResultLayer reads mIsReview
	 * for its review label and needs mFullCount of at least 3 before showing the buddha image.
	 */
	boolean mShowResult;
	boolean mIsReview;
	int mFullCount;

	public BlankPlayManager(Activity context) {
		mContext = context;
		mViewAnimator = mContext.findViewById(R.id.va_blank_play);
		mHandler = new Handler();
		mCountdownLayer = new BlankCountdownLayer(this,
				R.id.stub_blank_countdown, R.id.layout_blank_countdown);
		mPlayLayer = new BlankPlayLayer(this, 
				R.id.stub_blank_play, R.id.layout_blank_play);
		mMistakeLayer = new BlankMistakeLayer(this,
				R.id.stub_blank_mistake, R.id.layout_blank_mistake);
		mResultLayer = new BlankResultLayer(this, 
				R.id.stub_blank_result, R.id.layout_blank_result);
		mListLayer = new BlankListLayer(this,
				R.id.stub_blank_list, R.id.layout_blank_list);
		mNextLayer = new BlankNextLayer(this,
				R.id.stub_blank_next, R.id.layout_blank_next);
		mTopicLayer = new BlankTopicLayer(this,
				R.id.stub_blank_topic, R.id.layout_blank_topic);
		mIntroLayer = new BlankIntroLayer(this,
				R.id.stub_blank_intro, R.id.layout_blank_intro);
		
		mShowResult = false;
		mIsReview = false;
		mFullCount = 0;
	}
	
	/**
	 * Resets six of the layers; the list and intro layers are not reset here.
	 */
	void reset() {
		mPlayLayer.reset();
		mResultLayer.reset();
		mTopicLayer.reset();
		mNextLayer.reset();
		mMistakeLayer.reset();
		mCountdownLayer.reset();
	}

	public void startPlay(int topicId) {
		reset();
		// A nonzero stored flag means the intro is still due; it is cleared at once so it shows
		// only on this start, while App.isDebug() forces it every time.
		boolean introFlag = PrefUtil.getBlankIntro(mContext) != 0;
		if (introFlag) {
			PrefUtil.setBlankIntro(mContext, 0);
		}
		introFlag = App.isDebug() || introFlag;
		if (introFlag) {
			mIntroLayer.set(topicId, 1);
			mLayer = mIntroLayer;
		} else {
			mCountdownLayer.set(topicId);
			mLayer = mCountdownLayer;
		}
		// No animations are set here, so this switch uses whatever in and out animations the
		// animator already holds.
		mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
	}

	public void startTopic() {
		mTopicLayer.set(-1);
		mLayer = mTopicLayer;
		mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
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
	
	public void onConnectivityChanged() {
		if (mLayer != null) {
			mLayer.onConnectivityChanged();
		}
	}
	
	/**
	 * Starts a fresh round for topicId; the reset also cancels the result screen's pending reveal
	 * ticks before it is hidden.
	 */
	void showCountdown(int topicId) {
		reset();
		mCountdownLayer.set(topicId);
		mLayer = mCountdownLayer;
		
		mViewAnimator.setInAnimation(mContext, R.anim.activity_standby);
		mViewAnimator.setOutAnimation(mContext, R.anim.activity_push_down_out);
		
		mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
	}
	
	void showPlay(int topicId) {
		mPlayLayer.set(topicId);
		mLayer = mPlayLayer;
		// Clearing both animations makes the switch from countdown to play instant; later
		// transitions set their own again.
		mViewAnimator.setInAnimation(null);
		mViewAnimator.setOutAnimation(null);
		mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
	}
	
	void showMistake(int topicId, List<BlankIdiomQuestion> list,
			int normalCount, int hwfillCount) {
		mMistakeLayer.set(topicId, list, normalCount, hwfillCount);
		mLayer = mMistakeLayer;
		
		mViewAnimator.setInAnimation(mContext, R.anim.activity_fade_in);
		mViewAnimator.setOutAnimation(mContext, R.anim.activity_standby);
		
		mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
	}
	
	void showResult(int topicId, List<BlankIdiomQuestion> list,
			int normalCount, int hwfillCount) {
		mShowResult = true;
		
		mResultLayer.set(topicId, list, normalCount, hwfillCount);
		mLayer = mResultLayer;
		
		mViewAnimator.setInAnimation(mContext, R.anim.activity_fade_in);
		mViewAnimator.setOutAnimation(mContext, R.anim.activity_standby);
		
		mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
	}
	
	/**
	 * Does not call set, so the result screen keeps the scores and list it had before.
	 */
	void backToResult() {
		mLayer = mResultLayer;
		
		mViewAnimator.setInAnimation(mContext, R.anim.activity_standby);
		mViewAnimator.setOutAnimation(mContext, R.anim.activity_push_down_out);
		
		mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
	}
	
	void backToPlay() {
		mLayer = mPlayLayer;
		
		mViewAnimator.setInAnimation(mContext, R.anim.activity_standby);
		mViewAnimator.setOutAnimation(mContext, R.anim.activity_push_down_out);
		
		mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
	}
	
	void showList(int topicId, List<BlankIdiomQuestion> list) {
		mListLayer.set(topicId, list);
		mLayer = mListLayer;
		
		mViewAnimator.setInAnimation(mContext, R.anim.activity_push_up_in);
		mViewAnimator.setOutAnimation(mContext, R.anim.activity_standby);
		
		mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
	}
	
	void showNext(int topicId, int prevTopicId) {
		mNextLayer.set(topicId, prevTopicId);
		mLayer = mNextLayer;
		
		mViewAnimator.setInAnimation(mContext, R.anim.activity_standby);
		mViewAnimator.setOutAnimation(mContext, R.anim.activity_push_down_out);
		
		mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
	}
	
	void showTopic(int topicId) {
		mTopicLayer.set(topicId);
		mLayer = mTopicLayer;
		
		mViewAnimator.setInAnimation(mContext, R.anim.activity_push_up_in);
		mViewAnimator.setOutAnimation(mContext, R.anim.activity_standby);
		
		mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
	}
	
	void showIntro(int topicId) {
		mIntroLayer.set(topicId, 2);
		mLayer = mIntroLayer;
		
		mViewAnimator.setInAnimation(mContext, R.anim.activity_push_up_in);
		mViewAnimator.setOutAnimation(mContext, R.anim.activity_standby);
		
		mViewAnimator.setDisplayedChild(mLayer.mViewIndex);
	}
	
	/**
	 * finish comes before overridePendingTransition, which Android applies to the pending exit; up
	 * picks the push-up animation, otherwise push-down.
	 */
	void exit(boolean up) {
		mContext.finish();
		if (up) {
			mContext.overridePendingTransition(R.anim.activity_standby, R.anim.activity_push_up_out);
		} else {
			mContext.overridePendingTransition(R.anim.activity_standby, R.anim.activity_push_down_out);
		}
	}
	
	/**
	 * While a layer is still an uninflated stub the stub id is found; after inflation it is gone
	 * and the layout id is used. ViewStub.inflate puts the new view at the stub's index, so both
	 * give the same position. Returns -1 when neither is found.
	 */
	int indexOf(int stubId, int viewId) {
		View view = mViewAnimator.findViewById(stubId);
		if (view == null) {
			view = mViewAnimator.findViewById(viewId);
		}
		int index = -1;
		if(view != null){
			index = mViewAnimator.indexOfChild(view);
		}
	
		return index;
	}
	
	/**
	 * The first call inflates the stub, casting on the assumption that the stubId view is a
	 * ViewStub; later calls find the stub replaced and return the inflated layout, or null if that
	 * id is absent too.
	 */
	View inflate(int stubId, int viewId) {
		View view = mViewAnimator.findViewById(stubId);
		if (view != null) {
			return ((ViewStub)view).inflate();
		}
		return mViewAnimator.findViewById(viewId);
	}

	/**
	 * Tries in order: the requested id if positive and in the dataset, then the last played topic
	 * if its score is under 100, then peekNext of it, then peekRandom. For example id 0 skips the
	 * first check, and if the last topic scored 100 and peekNext returns the same id, the random
	 * topic is used.
	 */
	public static final int getId(Context context, int id) {
		BlankDataset dataSet = App.dataMgr().getBlankDataset();
		BlankHistoryset historySet = App.dataMgr().getBlankHistoryset();
		
		if (id > 0 && dataSet.obtain(id) != null)
			return id;
		id = historySet.getLastId();
		BlankHistoryset.HistoryEntry entry = historySet.obtain(id);
		if (entry != null && entry.getScore() < 100 && dataSet.obtain(id) != null) // last played
			return id;
		int next = historySet.peekNext(id);
		if (next != id) // next topic
			return next;
		
		return historySet.peekRandom(); // random topic
	}
	
	/**
	 * A stored time later than the clock returns at once, and zero or below means none was stored.
	 * If the dataset offers no next entry nothing is written, so the next call tries again.
	 */
	public static void dailyBlankIdiom(Context context) {
		long time = PrefUtil.getDailyBlankIdiom(context);
		if (System.currentTimeMillis() <= time)
			return;
		if (time <= 0 || !Utils.isSameDay(time)) {
			BlankHistoryset historySet = App.dataMgr().getBlankHistoryset();
			BlankDataset.BlankEntry entry = App.dataMgr().getBlankDataset().peekNext(historySet);
			if (entry != null) {
				historySet.put(entry.id());
				historySet.setLastId(entry.id());
				PrefUtil.setDailyBlankIdiom(context, System.currentTimeMillis());
				App.dataAccessor().saveBlankHistory(historySet);
			}
		}
	}
	
	/**
	 * Numbers a topic by its history position from 1; an id not in the history gets the next
	 * number, so with three entries an absent id yields 4.
	 */
	public static final CharSequence getName(Context context, int id) {
		BlankHistoryset historySet = App.dataMgr().getBlankHistoryset();
		int previous = historySet.indexOf(id);
		if (previous < 0) {
			previous = historySet.size();
		}
		return context.getString(R.string.topic_name_fmt, previous + 1);
	}
	
	/**
	 * Joins the idioms, each with the blank string in place of its hidden character and followed
	 * by the space string; a null entry gives an empty string.
	 */
	public static final CharSequence getDesc(Context context, BlankDataset.BlankEntry entry, int maxNum) {
		if (entry == null)
			return "";
		String strBlank = context.getString(R.string.hwfill_blank_c);
		String strSpace = context.getString(R.string.hwfill_blank_s);
		String strEllipse = context.getString(R.string.ellipse);
		StringBuilder builder = new StringBuilder();

		int size = entry.length();
		if (size <= maxNum) {
			for (int i = 0; i < size; i++) {
				String idiom = entry.get(i);
				String key = BlankDataset.getName(idiom);
				int pos = BlankDataset.getPosition(idiom);
				// substring(pos + 1) skips the character at pos, so pos must be a valid index into
				// key.
				builder.append(key.substring(0, pos));
				builder.append(strBlank);
				builder.append(key.substring(pos + 1));
				builder.append(strSpace);
			}
		} else {
			// Only the first maxNum - 1 idioms and the last are shown, with the ellipsis after
			// index maxNum - 2. For size 6 and maxNum 4: indices 0, 1, 2, the ellipsis, then 5.
			// With maxNum 1 only the last idiom appears, without ellipsis.
			for (int i = 0; i < size; i++) {
				if (i < maxNum - 1 || i == size - 1) {
					String idiom = entry.get(i);
					String key = BlankDataset.getName(idiom);
					int pos = BlankDataset.getPosition(idiom);
					builder.append(key.substring(0, pos));
					builder.append(strBlank);
					builder.append(key.substring(pos + 1));
					builder.append(strSpace);
					
					if (i == maxNum - 2) {
						builder.append(strEllipse);
						builder.append(strSpace);
					}
				}
			}
		}
		// Drops the last character, which removes the trailing separator when the space string is
		// one character; an empty builder is left as is.
		if (builder.length() > 0)
			builder.deleteCharAt(builder.length() - 1);
		
		return builder;
	}
}
