/*
 * Runs a timed idiom-guessing round on Android: the player sees one four-character idiom at a time
 * with its pinyin, marks it correct, skips or swipes between unguessed ones, and must clear the
 * whole set before the clock runs out. set() picks or reuses the word list through prepare(),
 * fills the visible panel and starts a one-second Handler tick that drives the countdown. The
 * menu, help, pause and confirmation dialogs all pause the tick through mPaused and
 * updateRunning() and clear it when dismissed. Finishing every idiom, giving up or timing out goes
 * through showResult(), which stops input and hands the list and elapsed time to the manager.
 */
package com.gardetec.dict.guessplay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dialog.MessageDialog;
import com.gardetec.dialog.popup.PopupDeleteDialog;
import com.gardetec.dialog.popup.PopupMenuDialog;
import com.gardetec.dict.dataset.CommonDataset;
import com.gardetec.dict.dataset.IdiomDataset;

import java.util.ArrayList;
import java.util.Locale;

public class GuessPlayLayer extends AbstractGuessLayer implements View.OnClickListener, GestureDetector.OnGestureListener {
    /**
     * Round length in seconds; 360 shows as 06:00 because the clock text is minutes and seconds.
     */
    static final int TIME_LIMIT = 360;

    View mMenuView;
    View mHelpView;
    TextView mClockView;

    ViewAnimator mIdiomAnimator;
    IdiomPanel[] mPanelArray;
    View mSkipView, mCorrectView;
    TextView mCountView;

    GestureDetector mGestureDetector;
    Activity mContext;

    ArrayList<IdiomDataset.IdiomEntry> mArray;
    /**
     * Maps each still-unguessed idiom id to how many passes have reached it; correct() removes
     * entries, so its size is the number left to guess.
     */
    SparseIntArray mStatusArray;
    int mTopicId;
    IdiomDataset.IdiomEntry mCurrent;

    Animation mRightInAnim, mRightInLongAnim, mRightOutAnim, mLeftInAnim, mLeftOutAnim, mUpOutAnim;

    boolean mStarted, mRunning, mPaused, mHasResult;
    /**
     * Seconds counted by the tick; -1 before the first tick, because starting the timer increments
     * it once right away to 0.
     */
    int mEllapse;

    public GuessPlayLayer(GuessPlayManager manager, int stubid, int inflatedId) {
        super(manager, stubid, inflatedId);
        mContext = manager.mContext;

        mArray = new ArrayList<>(13);
        mStatusArray = new SparseIntArray(13);
        mTopicId = 0;
    }

    @Override
    void build() {
        // build() can be called again on every set(), so only the first call inflates and wires
        // the views.
        if(mView != null) return;

        super.build();

        View rootView = mView;

        // A fling that drifts vertically by more than a quarter of the screen height is not
        // treated as a horizontal swipe.
        SWIPE_MAX_OFF_PATH = mContext.getResources().getDisplayMetrics().heightPixels / 4;

        mHelpView = rootView.findViewById(R.id.iv_help);
        mHelpView.setOnClickListener(this);

        mClockView = rootView.findViewById(R.id.tv_title);
        mClockView.getPaint().setAntiAlias(true);
        mClockView.setOnClickListener(this);

        mMenuView = rootView.findViewById(R.id.iv_menu);
        mMenuView.setOnClickListener(this);

        mIdiomAnimator = rootView.findViewById(R.id.va_idiom);
        int childCount = mIdiomAnimator.getChildCount();
        // One IdiomPanel per child of the animator; next() and pre() fill a panel that is off
        // screen and then flip to it.
        mPanelArray = new IdiomPanel[childCount];
        for (int i = 0; i < childCount; i++) {
            mPanelArray[i] = new IdiomPanel(mIdiomAnimator.getChildAt(i));
        }

        mSkipView = rootView.findViewById(R.id.btn_skip);
        mSkipView.setOnClickListener(this);
        mCorrectView = rootView.findViewById(R.id.btn_correct);
        mCorrectView.setOnClickListener(this);

        mCountView = rootView.findViewById(R.id.tv_count);

        mGestureDetector = new GestureDetector(mContext, this);
        // Touches on the idiom area go to the gesture detector, which reports swipes to onFling.
        mIdiomAnimator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    void set(int topicId) {
        build();

        final int limit = getTimeLimit();
        // Reset so the first tick from updateRunning() brings the elapsed time to 0 and a new
        // result can be shown.
        mEllapse = -1;
        mHasResult = false;
        mRunning = mStarted = mPaused = false;

        prepare(topicId);

        // The panel currently on screen is filled directly, with no animation, for the first
        // idiom.
        IdiomPanel panel = getCurrent();
        panel.set(mCurrent);
        setIdiom(mCurrent, panel);

        mClockView.setTextColor(mContext.getResources().getColor(R.color.black));
        mClockView.clearAnimation();
        // With mEllapse at -1 this shows one second more than the limit, but updateRunning() below
        // ticks once immediately and replaces it.
        int remain = limit - mEllapse;
        int minutes = remain / 60;
        int seconds = remain % 60;
        String text = String.format(Locale.getDefault(),
                "%1$02d:%2$02d", minutes, seconds);
        mClockView.setText(text);

        // The counter starts at the number of idioms in the round, since prepare() sets a status
        // entry for each of them.
        mCountView.setText(String.valueOf(mStatusArray.size()));
        mCountView.setVisibility(View.VISIBLE);

        mStarted = true;
        mPaused = false;
        updateRunning();

        setEnable(true);
    }

    @Override
    void onPause() {
        super.onPause();

        // Leaving the activity while the clock runs opens the pause dialog, so the game is still
        // paused on return.
        if(mStarted && !mPaused) {
            clickClock();
        }
    }

    @Override
    void onDestroy() {
        super.onDestroy();

        // Clearing mStarted stops the tick, because updateRunning() only runs while started and
        // not paused.
        mStarted = false;
        updateRunning();
    }

    @Override
    public void onBackPressed() {
        clickMenu();
    }

    @Override
    public void onClick(View v) {
        if(v == mHelpView) {
            clickHelp();
        } else if(v == mClockView) {
            clickClock();
        } else if(v == mMenuView) {
            clickMenu();
        } else if(v == mSkipView) {
            skip();
        } else if(v == mCorrectView) {
            correct();
        }
    }

    static final float MIN_DISTANCE_SWIPE = 10;
    static final float MIN_VELOCITY = 10;
    static float SWIPE_MAX_OFF_PATH = 300;

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture from its first touch; otherwise the detector would not
        // see the rest of the swipe and onFling would never fire.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // While input is disabled after a result, swipes are ignored; the help view's enabled
        // state stands for all controls.
        if(!isEnable()) return false;

        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;

        // right to left swipe
        if (e1.getX() - e2.getX() > MIN_DISTANCE_SWIPE
                && Math.abs(velocityX) > MIN_VELOCITY) {
            next(false);
        }  else if (e2.getX() - e1.getX() > MIN_DISTANCE_SWIPE
                && Math.abs(velocityX) > MIN_VELOCITY) {
            pre();
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    void setEnable(boolean enabled) {
        mHelpView.setEnabled(enabled);
        mMenuView.setEnabled(enabled);
        mCorrectView.setEnabled(enabled);
        mSkipView.setEnabled(enabled);
    }

    boolean isEnable() {
        // setEnable() toggles every control together, so the help view alone reflects the state.
        return mHelpView.isEnabled();
    }

    void resume() {
        mPaused = false;
        updateRunning();
    }

    void clickHelp() {
        // Pause first so time does not run while the intro is shown.
        mPaused = true;
        updateRunning();

        mManager.showIntro(mTopicId);
    }

    void clickClock() {
        mPaused = true;
        updateRunning();

        MessageDialog.show(mContext, mContext.getString(R.string.guess_pause),
                null, mContext.getString(R.string.btn_continue))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mPaused = false;
                updateRunning();
            }
        });
    }

    void clickMenu() {
        // The menu pauses the clock; choosing an item leads to another dialog that keeps it
        // paused, while cancelling resumes it.
        mPaused = true;
        updateRunning();

        String title = mContext.getString(R.string.title_guess);

        PopupMenuDialog menuSheet = PopupMenuDialog.create(mContext);
        ArrayList<PopupMenuDialog.PopupMenuItem> array = new ArrayList<>();
        // Item ids 1001 and 1002 are matched in onPopupMenuClick below to give up or end the game.
        array.add(new PopupMenuDialog.PopupMenuItem(1001, mContext.getString(R.string.btn_giveup)));
        array.add(new PopupMenuDialog.PopupMenuItem(1002, mContext.getString(R.string.btn_end_game)));
        menuSheet.setCancel(mContext.getString(R.string.btn_continue));
        menuSheet.setMenu(title, "", array, new PopupMenuDialog.OnPopupMenuListener() {
            @Override
            public void onPopupMenuClick(PopupMenuDialog.PopupMenuItem item) {
                int id = item.id;
                if(id == 1001) {
                    clickGiveup();
                } else if(id == 1002) {
                    clickEndGame();
                }
            }

            @Override
            public void onCancel() {
                mPaused = false;
                updateRunning();
            }
        });
        // Handles dismissal of the sheet itself, such as back or tapping outside, in addition to
        // the menu's own cancel callback.
        menuSheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPaused = false;
                updateRunning();
            }
        });
        menuSheet.show();
    }

    void clickGiveup() {
        mPaused = true;
        updateRunning();

        String message = mContext.getString(R.string.guess_giveup);
        PopupDeleteDialog dialog = PopupDeleteDialog.createMenuSheet(mContext);
        dialog.setButton(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button ends the round; the dismiss listener resumes the clock
                // otherwise.
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    giveup();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mPaused = false;
                updateRunning();
            }
        });
        dialog.show();
    }

    void clickEndGame() {
        mPaused = true;
        updateRunning();

        String message = mContext.getString(R.string.btn_end_game);
        PopupDeleteDialog dialog = PopupDeleteDialog.create(mContext, true);
        dialog.setButton(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    endGame();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mPaused = false;
                updateRunning();
            }
        });
        dialog.show();
    }

    void giveup() {
        // A failed round is reported with elapsed time -1.
        showResult(false);
    }

    void endGame() {
        mManager.exit(true);
    }

    void skip() {
        next(false);
    }

    void correct() {
        // 1 marks the idiom as guessed; 0 means still open. The round finishes only when no entry
        // in the list is still 0.
        mCurrent.mUserData = 1;
        boolean finish = true;
        for(IdiomDataset.IdiomEntry entry : mArray) {
            if (entry.mUserData == 0) {
                finish = false;
                break;
            }
        }

        IdiomPanel panel = getCurrent();
        // The guessed idiom turns green on the outgoing panel before the next one slides in.
        panel.setTextColor(mContext.getResources().getColor(R.color.green));

        // Removing the id drops it from both the counter and the pass counts in getMinCount().
        int index = mStatusArray.indexOfKey(mCurrent.id);
        if(index >= 0) mStatusArray.removeAt(index);
        mCountView.setText(String.valueOf(mStatusArray.size()));
        if(mStatusArray.size() == 0) {
            mCountView.setVisibility(View.INVISIBLE);
        }

        if(finish) {
            showResult(true);
        } else {
            next(true);
        }
    }

    /**
     * finish selects the animation: true slides the guessed idiom up and out, false slides it left
     * as a skip.
     */
    void next(boolean finish) {
        IdiomDataset.IdiomEntry entry = getNextIdiom();
        // No unguessed idiom is left, so nothing changes.
        if(entry == null) return;

        mCurrent = entry;

        // The idiom is set on a panel other than the visible one, then showNext() animates to it.
        IdiomPanel panel = getNext();
        panel.set(entry);
        setIdiom(entry, panel);

        if(finish) {
            if(mUpOutAnim == null) {
                mUpOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_out);
            }
            if(mRightInLongAnim == null) {
                mRightInLongAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in_long);
            }
            mIdiomAnimator.setOutAnimation(mUpOutAnim);
            mIdiomAnimator.setInAnimation(mRightInLongAnim);
        } else {
            if(mLeftOutAnim == null) {
                mLeftOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out);
            }
            if(mRightInAnim == null) {
                mRightInAnim = AnimationUtils.loadAnimation(mContext, com.qq.e.R.anim.slide_right_in);
            }
            mIdiomAnimator.setOutAnimation(mLeftOutAnim);
            mIdiomAnimator.setInAnimation(mRightInAnim);
        }
        mIdiomAnimator.showNext();
    }

    void pre() {
        IdiomDataset.IdiomEntry entry = getPreIdiom();
        if(entry == null) return;

        mCurrent = entry;

        // The same off-screen panel is used; only the animations run the other way.
        IdiomPanel panel = getNext();
        panel.set(entry);
        setIdiom(entry, panel);

        if(mLeftInAnim == null) {
            mLeftInAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
        }
        if(mRightOutAnim == null) {
            mRightOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_out);
        }
        mIdiomAnimator.setInAnimation(mLeftInAnim);
        mIdiomAnimator.setOutAnimation(mRightOutAnim);
        mIdiomAnimator.showNext();
    }


    void showResult(boolean pass) {
        // Timeout, give-up and finishing can all reach here, and only the first one counts.
        if(mHasResult) return;
        mHasResult = true;

        setEnable(false);
        mStarted = false;
        updateRunning();

        // Only a passed round reports its elapsed seconds; a failed one reports -1.
        final int ellapse = pass ? mEllapse : -1;
        Handler h = new Handler();
        // The one-second delay lets the last animation and the clock change be seen before the
        // result screen.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                mManager.showResult(mTopicId, ellapse, mArray);
            }
        }, 1000);
    }



    void prepare(int topicId) {
        // The previous list is reused when the topic is the same and it was filled to 11 idioms;
        // otherwise a new one is built.
        if(topicId != mTopicId || mArray.size() != 11) {
            mArray.clear();
            mStatusArray.clear();
            CommonDataset commonDataset = App.dataMgr().getCommonDataset();
            commonDataset.random();
            IdiomDataset dataset = App.dataMgr().getIdiomDataset();
            int[] idiomArray = commonDataset.getArray();
            // Candidates come in the order of the common dataset's array after random() is called;
            // only idioms with exactly four characters and four space-separated pinyin syllables
            // are kept, up to 11. At least one must pass, because get(0) follows.
            for (int index : idiomArray) {
                IdiomDataset.IdiomEntry entry = dataset.obtain(index);
                if (entry == null) continue;
                if(entry.calvera.length() != 4) continue;
                String[] pinyins = entry.pinyin.split(" ");
                if(pinyins.length != 4) continue;
                mStatusArray.put(entry.id, 0);
                entry.mUserData = 0;
                mArray.add(entry);
                if (mArray.size() == 11) break;
            }
        } else {
            // On reuse, every idiom becomes unguessed again and its pass count is reset.
            mStatusArray.clear();
            for (IdiomDataset.IdiomEntry entry : mArray) {
                mStatusArray.put(entry.id, 0);
                entry.mUserData = 0;
            }
        }
        mCurrent = mArray.get(0);
        mTopicId = topicId;
    }

    int getTimeLimit() {
        // Debug builds use a 10-second round.
        return App.isDebug() ? 10 : TIME_LIMIT;
    }

    void setIdiom(IdiomDataset.IdiomEntry entry, IdiomPanel panel) {
        // Each view sets the idiom's count one past the lowest count still open, so counts go up
        // one pass at a time. Example: at the start all are 0, so each idiom shown becomes 1 and
        // gets the normal background; once every open idiom is at 1, the next one shown becomes 2,
        // which is even and gets the repeat background.
        mStatusArray.put(entry.id, getMinCount()+1);
        if(mStatusArray.get(entry.id, 0) % 2 == 0) {
            panel.setTextColor(mContext.getResources().getColor(R.color.white));
            panel.setBackgroundResource(R.drawable.bg_guess_repeat);
        } else {
            panel.setTextColor(mContext.getResources().getColor(R.color.black));
            panel.setBackgroundResource(R.drawable.bg_guess_normal);
        }
    }

    IdiomDataset.IdiomEntry getNextIdiom() {
        // Searches forward from the current idiom and wraps around. Example: with 11 entries and
        // the current at index 10, it checks 0 through 10 and returns the first still at mUserData
        // 0.
        int index = mArray.indexOf(mCurrent);
        int size = mArray.size();
        for(int i = 0; i < size; i++) {
            index ++;
            index %= size;
            IdiomDataset.IdiomEntry entry = mArray.get(index);
            if(entry.mUserData == 0){
                return entry;
            }
        }

        // Reached only when no entry in the list is open, including the current one.
        if(mCurrent.mUserData == 0) return mCurrent;

        return null;
    }

    IdiomDataset.IdiomEntry getPreIdiom() {
        // The same search as getNextIdiom(), but backwards, wrapping from index 0 to the last
        // entry.
        int index = mArray.indexOf(mCurrent);
        int size = mArray.size();
        for(int i = 0; i < size; i++) {
            index --;
            if(index < 0) index = size - 1;
            IdiomDataset.IdiomEntry entry = mArray.get(index);
            if(entry.mUserData == 0){
                return entry;
            }
        }

        if(mCurrent.mUserData == 0) return mCurrent;

        return null;
    }

    IdiomPanel getCurrent() {
        // Matches the animator's visible child to its panel wrapper.
        View currentView = mIdiomAnimator.getCurrentView();
        for(IdiomPanel panel : mPanelArray) {
            if(panel.mView == currentView) return panel;
        }
        return null;
    }
    IdiomPanel getNext() {
        // Returns the first panel not on screen, which next() and pre() fill before flipping.
        View currentView = mIdiomAnimator.getCurrentView();
        for(IdiomPanel panel : mPanelArray) {
            if(panel.mView != currentView) return panel;
        }
        return null;
    }

    int getMinCount() {
        // If the map is empty, min stays Integer.MAX_VALUE; the clamp below only lifts negative
        // values to 0.
        int count = mStatusArray.size();
        int min = Integer.MAX_VALUE;
        for(int i = 0; i < count; i++) {
            int cnt = mStatusArray.valueAt(i);
            if(cnt < min) min = cnt;
        }

        if(min < 0) min = 0;
        return min;
    }


    /**
     * Each message updates the clock and schedules the next one second later, but only while
     * mRunning is set, so clearing it or removing messages ends the loop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (mRunning) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                sendMessageDelayed(Message.obtain(this, TICK_WHAT), 1000);
            }
        }
    };
    private static final int TICK_WHAT = 2;

    private synchronized void updateText(long now) {
        // One call is one second of play; the text is clamped at 00:00.
        mEllapse ++;

        final int limit = getTimeLimit();
        int e = limit - mEllapse;
        int remain = limit - mEllapse;
        if(remain < 0) remain = 0;
        int minutes = remain / 60;
        int seconds = remain % 60;
        String text = String.format(Locale.getDefault(),
                "%1$02d:%2$02d", minutes, seconds);
        mClockView.setText(text);
        // The clock turns yellow exactly at one minute left, and in the last ten seconds it turns
        // red and restarts the heartbeat animation every tick.
        if(remain == 60) {
            mClockView.setTextColor(mContext.getResources().getColor(R.color.yellow));
        } else if(remain <= 10) {
            mClockView.setTextColor(mContext.getResources().getColor(R.color.red));
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.guess_heart_beat);
            mClockView.startAnimation(anim);
        }

        // Time runs out one tick after 00:00 is shown. Example: with a limit of 360, mEllapse
        // reaches 361, it is set back to 360, and the round fails.
        if(e < 0) {
            mEllapse = limit;
            showResult(false);
        }
    }
    void dispatchChronometerTick() {
    }
    /**
     * Starts or stops the tick only when the running state changes, so repeated pause or resume
     * calls do not queue extra messages. Starting ticks once right away and then every second.
     */
    final void updateRunning() {
        boolean running = !mPaused && mStarted;
        if (running != mRunning) {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), 1000); //event come per second
            } else {
                mHandler.removeMessages(TICK_WHAT);
            }
            mRunning = running;
        }
    }

    private class IdiomItem {
        TextView mPinYinView, mHanziView;

        IdiomItem(View rootView) {
            mPinYinView = rootView.findViewById(R.id.tv_pinyin);
            // Each pinyin and character view draws in software.
            mPinYinView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mHanziView = rootView.findViewById(R.id.tv_hanzi);
            mHanziView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        void set(String pinyin, char ch) {
            mPinYinView.setText(pinyin);
            mHanziView.setText(String.valueOf(ch));
        }

        void setTextColor(int color) {
            mPinYinView.setTextColor(color);
            mHanziView.setTextColor(color);
        }
    }

    private class IdiomPanel {
        View mView;
        View mContentView;
        ArrayList<IdiomItem> mArray;
        IdiomPanel(View rootView) {
            mView = rootView;
            mContentView = ((ViewGroup)mView).getChildAt(0);
            // Holds the four character slots item_1 to item_4 in order; set() fills them by index.
            mArray = new ArrayList<>(5);
            mArray.add(new IdiomItem(rootView.findViewById(R.id.item_1)));
            mArray.add(new IdiomItem(rootView.findViewById(R.id.item_2)));
            mArray.add(new IdiomItem(rootView.findViewById(R.id.item_3)));
            mArray.add(new IdiomItem(rootView.findViewById(R.id.item_4)));
        }

        void set(IdiomDataset.IdiomEntry entry) {
            String[] pinyins = entry.pinyin.split(" ");
            // Capitalizes each syllable that starts with a lowercase ASCII letter, for example "ab
            // cd" becomes "Ab Cd"; other tokens are left as they are.
            for(int i = 0; i < pinyins.length; i++) {
                if(TextUtils.isEmpty(pinyins[i])) continue;
                char ch = pinyins[i].charAt(0);
                if(ch < 'a' || ch > 'z') continue;
                pinyins[i] = pinyins[i].substring(0, 1).toUpperCase(Locale.getDefault())
                        + pinyins[i].substring(1);
            }

            String calvera = entry.calvera;
            int size = calvera.length();
            // At most as many characters as there are slots are shown; prepare() only admits
            // idioms whose character and syllable counts are both four.
            if(size > mArray.size()) size = mArray.size();
            for(int i = 0; i < size; i ++) {
                mArray.get(i).set(pinyins[i], calvera.charAt(i));
            }
        }

        void setTextColor(int color) {
            for(IdiomItem item : mArray) {
                item.setTextColor(color);
            }
        }

        void setBackgroundResource(int resid) {
            // The background goes on the first child of the panel, not the panel view itself.
            mContentView.setBackgroundResource(resid);
        }
    }
}
