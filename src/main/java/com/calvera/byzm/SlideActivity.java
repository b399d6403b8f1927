/*
 * Shows a list of idiom ids as a full-screen slideshow. A ViewPager holds one stamp view per id,
 * and a two-child ViewAnimator lays the current idiom over it while auto-play runs. The id list
 * comes from the launch intent, else a saved dataset named in the intent, else a reordered common
 * dataset; onPause saves the current id and order back under that name. While the activity is
 * visible, started and not paused, a Handler posts a tick every PERIOD ms that moves the pager on
 * and flips the overlay, stopping on the last page. A touch pauses play, a tap without a drag
 * toggles the bars, and release resumes.
 */
package com.calvera.byzm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gardetec.dict.dataset.CommonDataset;
import com.gardetec.dict.dataset.FavoriteDataset;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.detail.DetailQueue;
import com.gardetec.dict.utils.Utils;
import com.gardetec.widget.IdiomStampView;
import com.prirerix.pudding.ComposeActivity;

import java.util.ArrayList;

public class SlideActivity extends BaseActivity
implements View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener {
	
	/**
	 * Passed to ComposeActivity.showForResult in showDetail and matched in onActivityResult to
	 * jump to the id that comes back.
	 */
	final static int REQUEST_IDIOM = 1007;
	
	/**
	 * Opens the slideshow on the saved dataset named "common_slide", sliding in from above while
	 * the caller stays in place.
	 */
	public static void show(Activity activity) {
		show(activity, "common_slide",
				R.anim.guess_push_down_in, R.anim.activity_standby);
	}
	
	public static void show(Activity activity, int[] ls, int lastId) {
		show(activity, ls, lastId,
				R.anim.guess_push_down_in, R.anim.activity_standby);
	}
	
	/**
	 * Only the name is sent; init then loads the array and last id from the dataset of that name.
	 */
	public static void show(Activity activity, String name, int enter, int exit) {
		Intent intent = new Intent(activity, SlideActivity.class);
		intent.putExtra("name", name);
		activity.startActivity(intent);
		activity.overridePendingTransition(enter, exit);
	}
	
	/**
	 * Sends an explicit id list with no name, so onPause saves nothing for this launch.
	 */
	public static void show(Activity activity, int[] ls, int lastId, int enter, int exit) {
		Intent intent = new Intent(activity, SlideActivity.class);
		intent.putExtra("array", ls);
		intent.putExtra("last_id", lastId);
		activity.startActivity(intent);
		activity.overridePendingTransition(enter, exit);
	}
	
	/**
	 * Milliseconds between auto-advance ticks. For example, a 10-item list started at page 0
	 * reaches the last page after 9 ticks, about 28.3 s, and stops on the next tick.
	 */
	private static final int PERIOD = 3140;
	
	/**
	 * Read from the "override" extra, default true; when false, onBackPressed keeps the default
	 * exit transition.
	 */
	private boolean mOverridePendingTransition;
	View mTopBar;
	TextView mTitleView;
	View mRefreshView;
	View mFinishView;
	
	View mBottomBar;
	View mDetailView;
	ImageView mControlView;
	ImageView mFavView;
	View mFavItem;
	
	ViewPager mViewPager;
	SlideAdapter mAdapter;
	ViewAnimator mViewAnimator;
	
	String mName;
	
	/**
	 * mStarted is auto-play chosen by the user, mPaused a hold during a touch, and mVisible is set
	 * in onResume and start and cleared in onPause. mRunning records whether ticks are scheduled
	 * and is changed only through updateRunning.
	 */
	private boolean mStarted;
	private boolean mRunning;
	private boolean mVisible;
	private boolean mPaused;
	
	/**
	 * Drag state for onTouch: a touch counts as a tap only if it never moves more than mTouchSlop
	 * pixels from its down point on either axis.
	 */
	private int mTouchSlop;
	private int mLastMotionX;
	private int mLastMotionY;
	private boolean mIsBeingDragged;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.activity_slide);
		mOverridePendingTransition = getIntent().getBooleanExtra("override", true);
		
		mViewPager = findViewById(R.id.vp_idiom);
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setOnClickListener(this);
		
		mViewAnimator = findViewById(R.id.va_idiom);
		// Two stamp views, so updateText can fill the hidden child while the other is shown and
		// then flip between them.
		for(int i=0; i<2; i++) {
			IdiomStampView stampView = new IdiomStampView(this);
			mViewAnimator.addView(stampView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		
		mTopBar = findViewById(R.id.layout_normal_title);
		mRefreshView = findViewById(R.id.iv_refresh);
		mRefreshView.setOnClickListener(this);
		mTitleView = findViewById(R.id.tv_normal_title);
		mFinishView = findViewById(R.id.tv_finish);
		mFinishView.setOnClickListener(this);
		
		mBottomBar = findViewById(R.id.ll_bottom_bar);
		mFavItem = findViewById(R.id.ll_favorite);
		mFavItem.setOnClickListener(this);
		mFavView = findViewById(R.id.iv_favorite);
		mControlView = findViewById(R.id.iv_control);
		mControlView.setOnClickListener(this);
		mDetailView = findViewById(R.id.tv_view_detail);
		mDetailView.setOnClickListener(this);
		
		int paddingTop = mTopBar.getPaddingTop();
		int paddingBottom = mTopBar.getPaddingBottom();
		int paddingLeft = mTopBar.getPaddingLeft();
		int paddingRight = mTopBar.getPaddingRight();
		// The status bar is translucent, so the top bar padding grows by its height to keep the
		// bar content below it.
		paddingTop += Utils.getStatusBarHeight(this);
		mTopBar.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		
		init();
		
		// Hides the bars without animation, so the duration is unused; afterwards isFullscreen is
		// true and start skips its own setFullscreen call.
		setFullscreen(true, false, 100);
		start();
	}
	
	void init() {
    	mIsBeingDragged = false;
    	mLastMotionX = 0;
    	mLastMotionY = 0;
    	mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    	
        // init adapter
        Intent intent = getIntent();
		mName = intent.getStringExtra("name");
		int[] slide = intent.getIntArrayExtra("array");
		int lastId = intent.getIntExtra("last_id", -1);
		// Fallback order: intent array, then the dataset saved under mName, then the shared common
		// dataset, reordered, whose first id becomes the start.
		if (slide == null || slide.length == 0) {
			if (!TextUtils.isEmpty(mName)) {
				CommonDataset dataset = App.dataAccessor()
						.getCommonDataset(mName);
				if (dataset != null) {
					slide = dataset.getArray();
					lastId = dataset.getLastId();
				}
			}
		}
		if (slide == null || slide.length == 0) {
			CommonDataset dataset = App.dataMgr().getCommonDataset();
			dataset.random();
			slide = dataset.getArray();
			lastId = slide[0];
		}
		// A missing last_id (-1) becomes 0, and an id not found in the list falls back to page 0.
		// For example, slide {12, 40, 7} with lastId 40 gives pos 1.
		if (lastId < 0) {
			lastId = 0;
		}
		// search for current position
		int pos = -1;
		for (int i=0, L=slide.length; i<L; i++) {
			if (slide[i] == lastId) {
				pos = i;
				break;
			}
		}
		if (pos < 0) {
			pos = 0;
		}
		mAdapter = new SlideAdapter(this, slide);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(pos, false);
		updateFav(pos);
		updateRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after onCreate finds mVisible already set by start, so auto-play
		// continues; after any onPause the activity comes back stopped with the bars shown.
		if (!mVisible) {
			mVisible = true;
			stop(false);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Clearing mVisible before updateRunning cancels pending ticks.
		mVisible = false;
		updateRunning();
		mViewPager.setKeepScreenOn(false);
		
		// 保存
		if (!TextUtils.isEmpty(mName)) {
			int[] slide = mAdapter.mArray;
			int pos = mViewPager.getCurrentItem();
			int lastId = slide[pos];
			CommonDataset dataset = new CommonDataset(lastId, slide);
			App.dataAccessor().saveCommonDataset(dataset, mName);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mOverridePendingTransition) {
			overridePendingTransition(R.anim.activity_standby,
					R.anim.activity_push_up_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IDIOM) {
			if (resultCode == RESULT_OK && data != null) {
				int lastId = data.getIntExtra("last_id", -1);
				// Ids of 0 or less, or ids not in the list, leave the page unchanged.
				if (lastId > 0) {
					int pos = -1;
					int[] ls = mAdapter.mArray;
					for (int i=0, L=ls.length; i<L; i++) {
						if (ls[i] == lastId) {
							pos = i;
							break;
						}
					}
					if (pos >= 0) {
						mViewPager.setCurrentItem(pos, false);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == mFinishView) {
			onBackPressed();
		} else if (view == mFavItem) {
			toggleFav();
		} else if (view == mDetailView) {
			showDetail();
		} else if (view == mControlView) {
			// The control button switches between stop, with an animated bar reveal, and start.
			if (mStarted) {
				stop(true);
			} else {
				start();
			}
		} else if (view == mRefreshView) {
			refresh();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		switch(action) {
		// A down pauses play and hides the overlay, so the user sees and can swipe the pager page
		// under it.
		case MotionEvent.ACTION_DOWN: {
			mIsBeingDragged = false;
			mLastMotionX = (int) event.getX();
			mLastMotionY = (int) event.getY();
			pause();
		} break;
		case MotionEvent.ACTION_MOVE: {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int dx = mLastMotionX - x;
			int dy = mLastMotionY - y;
			if (!mIsBeingDragged) {
				mIsBeingDragged = (Math.abs(dx) > mTouchSlop
						|| Math.abs(dy) > mTouchSlop);
			}
		} break;
		// ACTION_CANCEL falls to default and does not resume here; once a swipe settles,
		// onPageScrollStateChanged resumes instead.
		case MotionEvent.ACTION_UP: {
			if (!mIsBeingDragged) {
				toggle();
			}
			resume();
		} break;
		default: break;
		}
		// Returning false leaves the event to the view's own handling.
		return false;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// resume does nothing unless started; otherwise it re-shows the overlay for the settled
		// page and schedules a fresh tick.
		if (state == ViewPager.SCROLL_STATE_IDLE){
			resume();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Runs for tick-driven moves too, keeping the favourite icon and refresh button in step
		// with the page.
		updateFav(position);
		updateRefresh();
	}
	
	void refresh() {
		stop(false);
		// show the current idiom on the stamp view before fading it out
		IdiomStampView curView = (IdiomStampView) mViewAnimator.getCurrentView();
		int oldPos = mViewPager.getCurrentItem();
		setIdiom(curView, oldPos);
		// random set
		int[] array = mAdapter.mArray;
		// The same array is handed to a new adapter and the pager restarts at page 0.
		CommonDataset.random(array);
		mAdapter = new SlideAdapter(this, array);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0, false);
		// update
		updateFav(0);
		updateRefresh();
		// effect
		mViewAnimator.setVisibility(View.VISIBLE);
		mViewAnimator.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_fade_out));
		mViewAnimator.setVisibility(View.INVISIBLE);
	}

	void start() {
		mViewPager.setKeepScreenOn(true);
		mStarted = true;
		mPaused = false;
		mVisible = true;
		// mRunning is cleared first so updateRunning always schedules a tick from this moment.
		mRunning = false;
		updateRunning();
		updateControl();
		
		if (!isFullscreen()) {
			setFullscreen(true, true, -1);
		}
		
		mViewAnimator.clearAnimation();
		mViewAnimator.setVisibility(View.VISIBLE);
		setIdiom((IdiomStampView) mViewAnimator.getCurrentView(),
				mViewPager.getCurrentItem());
	}

	/**
	 * animate only affects the bars; the overlay always fades out if shown.
	 */
	void stop(boolean animate) {
		mViewPager.setKeepScreenOn(false);
		mPaused = false;
		mStarted = false;
		updateRunning();
		updateControl();
		if (isFullscreen()) {
			setFullscreen(false, animate, -1);
		}
		if (mViewAnimator.getVisibility() == View.VISIBLE) {
			mViewAnimator.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_fade_out));
			mViewAnimator.setVisibility(View.INVISIBLE);
		}
	}
	
	void pause() {
		// mStarted stays true while paused, so resume can restart play.
		if (!mStarted) return;
		mPaused = true;
		updateRunning();
		updateControl();
		if (mViewAnimator.getVisibility() == View.VISIBLE) {
			mViewAnimator.setVisibility(View.INVISIBLE);
		}
	}
	
	void resume() {
		if (!mStarted) return;
		mPaused = false;
		updateRunning();
		updateControl();
		//clear animation
		mViewAnimator.clearAnimation();
		// Clears leftover animations on both stamp children so the overlay appears at once with
		// the current page.
		mViewAnimator.getChildAt(0).clearAnimation();
		mViewAnimator.getChildAt(1).clearAnimation();
		//reset data
		mViewAnimator.setVisibility(View.VISIBLE);
		setIdiom((IdiomStampView) mViewAnimator.getCurrentView(),
				mViewPager.getCurrentItem());
	}
	
	/**
	 * Called when running starts and on each tick.
	 */
	void dispatchChronometerTick() {
		// do nothing
	}
	
	void setIdiom(IdiomStampView view, int pos) {
		IdiomDataset dataset = App.dataMgr().getIdiomDataset();
		IdiomDataset.IdiomEntry entry = dataset.obtain(mAdapter.mArray[pos]);
		// When the id has no entry, the idiom from obtainFirst(4) is shown instead.
		if (entry == null) {
			entry = dataset.obtainFirst(4);
		}
		String pinyin = entry.pinyin;
		// Pinyin is split on single spaces, one element per syllable; for example "a b c d"
		// becomes four strings.
		String[] ls = pinyin.split(" ");
		view.setIdiom(pos, entry.calvera, ls);
	}
	
	void updateRefresh() {
		// The refresh button shows only on the last page: with 5 items and current item 4, 4 + 1
		// equals 5.
		int current = mViewPager.getCurrentItem() + 1;
		boolean refresh = (current == mAdapter.getCount());
		mRefreshView.setVisibility(refresh ? View.VISIBLE : View.GONE);
	}
	
	void updateFav(int pos) {
		boolean isFav = isFav(mAdapter.mArray[pos]);
		int icon = (isFav ? R.drawable.ic_fav_black_checked
				: R.drawable.ic_fav_black_unchecked);
		mFavView.setImageResource(icon);
	}
	
	void updateControl() {
		int icon = (mStarted ? R.drawable.ic_pause : R.drawable.ic_play);
		mControlView.setImageResource(icon);
	}
	
	void showDetail() {
		DetailQueue queue = DetailQueue.instance();
		queue.clear();
		int[] ls = mAdapter.mArray;
		for (int calveraId : ls) {
			queue.add(calveraId);
		}
		int pos = queue.indexOf(ls[mViewPager.getCurrentItem()]);
		if (pos < 0) {
			pos = 0;
		}
		queue.setPosition(pos);
		int lastId = ls[pos];
		ComposeActivity.showForResult(this, REQUEST_IDIOM, lastId);
	}
	
	void toggleFav() {
		int pos = mViewPager.getCurrentItem();
		int calveraId = mAdapter.mArray[pos];
		// The new state is the opposite of the stored one; the whole favourite dataset is saved on
		// each toggle and the icon set from the new state.
		boolean isFav = !isFav(calveraId);
		
		FavoriteDataset dataset = App.dataMgr().getFavoriteDataset();
		if (isFav) {
			dataset.put(calveraId, "");
		} else {
			dataset.remove(calveraId);
		}
		App.dataAccessor().saveFavorite(dataset);
		
		int resId = isFav ? R.drawable.ic_fav_black_checked :
			R.drawable.ic_fav_black_unchecked ;
		mFavView.setImageResource(resId);
	}
	
	boolean isFav(int calveraId) {
		FavoriteDataset dataset = App.dataMgr().getFavoriteDataset();
		return (dataset.obtain(calveraId) != null);
	}
	
	void toggle() {
		setFullscreen(!isFullscreen(), true, -1);
	}
	
	boolean isFullscreen() {
		// Fullscreen state is not stored separately; it is read from the top bar, so only setBars
		// changes it.
		return (mTopBar.getVisibility() != View.VISIBLE);
	}
	
	void setFullscreen(boolean fullscreen, boolean anim, int duration) {
		// XOR means the call acts only when the requested state differs, so a repeated call does
		// nothing.
		if (isFullscreen() ^ fullscreen) {
			if (fullscreen) {
				Utils.hideStatusBar(this);
			} else {
				Utils.showStatusBar(this);
			}
			setBars(!fullscreen, anim, duration);
		}
	}
	
	/**
	 * Visibility changes at once and the animation plays over it, so a hiding bar still draws
	 * while it slides out.
	 */
	void setBars(boolean visible, boolean animated, int duration) {
		if (visible) {
			mTopBar.setVisibility(View.VISIBLE);
			mBottomBar.setVisibility(View.VISIBLE);
			if (animated) {
				mTopBar.startAnimation(createAnimation(true, visible, duration));
				mBottomBar.startAnimation(createAnimation(false, visible, duration));
			}
		} else {
			mTopBar.setVisibility(View.INVISIBLE);
			mBottomBar.setVisibility(View.INVISIBLE);
			if (animated) {
				mTopBar.startAnimation(createAnimation(true, visible, duration));
				mBottomBar.startAnimation(createAnimation(false, visible, duration));
			}
		}
	}
	
	/**
	 * The top bar slides to or from one own height above, the bottom bar one height below, each
	 * with a fade. A duration of 0 or less becomes 300 ms, so -1 gives 300 ms.
	 */
	private Animation createAnimation(boolean top,
			boolean in, int duration) {
		if (duration <= 0) {
			duration = 300;
		}
		TranslateAnimation trans;
		if (top) {
			if (in) {
				trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, -1,
						Animation.RELATIVE_TO_SELF, 0);
			} else {
				trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, -1);
			}
		} else {
			if (in) {
				trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1,
						Animation.RELATIVE_TO_SELF, 0);
			} else {
				trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1);
			}
		}
		trans.setDuration(duration);
		trans.setInterpolator(new DecelerateInterpolator());
		
		// false lets each child keep its own DecelerateInterpolator.
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(trans);

		Animation alpha;
		if (in) {
			alpha = new AlphaAnimation(0, 1);
		} else {
			alpha = new AlphaAnimation(1, 0);
		}
		alpha.setDuration(duration);
		alpha.setInterpolator(new DecelerateInterpolator());
		animSet.addAnimation(alpha);
		
		return animSet;
	}
	
	private void updateRunning() {
		// Acts only when the computed state changes: scheduling one tick on start, removing
		// pending ticks on stop.
		boolean running = mVisible && mStarted && !mPaused;
		if(running != mRunning) {
            if(running) {
            	dispatchChronometerTick();
            	mHandler.sendMessageDelayed(Message.obtain(mHandler,
                		TICK_WHAT), PERIOD);
            } else {
                mHandler.removeMessages(TICK_WHAT);
            }
            mRunning = running;
        }
	}

	private static final int TICK_WHAT = 2;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// updateText may call stop, which clears mRunning, so the second check keeps a tick
			// from being scheduled after the last page.
			if(mRunning) {
				long now = SystemClock.elapsedRealtime();
				updateText(now);
				dispatchChronometerTick();
				if(mRunning)
					sendMessageDelayed(Message.obtain(this, TICK_WHAT),
							PERIOD);
			}
		}
	};
	
	synchronized private void updateText(long now) {
		// Moves the pager on without smooth scroll, loads the new page into the hidden stamp child
		// and flips to it. For example, while child 0 shows, child 1 gets the new page and
		// showNext displays it. On the last page, stop(true) reveals the bars instead.
		int pos = mViewPager.getCurrentItem() + 1;
		if (pos == mAdapter.getCount()) {
			stop(true);
		} else {
			mViewPager.setCurrentItem(pos, false);
			int index = (mViewAnimator.getDisplayedChild() == 0 ? 1 : 0);
			View child = mViewAnimator.getChildAt(index);
			setIdiom((IdiomStampView) child, mViewPager.getCurrentItem());
			mViewAnimator.showNext();
		}
	}
	
	/**
	 * Pools stamp views: seven are made up front, instantiateItem takes from the pool or makes a
	 * new one, and destroyItem returns removed views. mArray is also the list the activity reads
	 * and saves.
	 */
	private class SlideAdapter extends PagerAdapter implements View.OnClickListener {

		Context mContext;
		ArrayList<IdiomStampView> mList;
		int[] mArray;
		
		public SlideAdapter(Context context, int[] array) {
			mContext = context;
			mArray = array;
			mList = new ArrayList<IdiomStampView>();
			for (int i=0, L=7; i<L; i++) {
				mList.add(createView());
			}
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
			mList.add((IdiomStampView) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getCount() {
			return mArray.length;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			IdiomStampView currView = getView();
			setIdiom(currView, position);
			container.addView(currView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return currView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void onClick(View v) {
			
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}
		
		IdiomStampView getView() {
			IdiomStampView view;
			if (mList.isEmpty()) {
				view = createView();
			} else {
				view = mList.remove(0);
			}
			return view;
		}
		
		IdiomStampView createView() {
			IdiomStampView view = new IdiomStampView(mContext);
			view.setSoundEffectsEnabled(false);
			// Each page view reports its touches to the activity's onTouch.
			view.setOnTouchListener(SlideActivity.this);
			view.setClickable(true);
			return view;
		}

	}

}
