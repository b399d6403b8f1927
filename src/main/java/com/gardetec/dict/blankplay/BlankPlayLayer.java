/*
 * Runs a fill-in-the-blank round in which the player handwrites the missing character of each
 * question in a list, one question at a time. set(entryId) loads an entry, builds the question
 * list and resets the position. Handwriting callbacks then write the recognized character into the
 * current question and post a delayed verdict to the handler, whose setResult advances mPos. Past
 * the last question, questionComplete saves mistakes and score history and posts MSG_COMPLETE,
 * which opens the result or mistake layer. clearMsg cancels any pending verdict whenever the input
 * changes, and the list adapter pads the questions with an empty row at each end.
 */
package com.gardetec.dict.blankplay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dialog.ConfirmDialog;
import com.gardetec.dialog.popup.PopupDeleteDialog;
import com.gardetec.dialog.popup.PopupMenuDialog;
import com.gardetec.dict.dataset.BlankDataset;
import com.gardetec.dict.dataset.BlankHistoryset;
import com.gardetec.dict.dataset.BlankReviewset;
import com.gardetec.dict.utils.ToastUtil;
import com.gardetec.dict.utils.Utils;
import com.gardetec.dict.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;

// 启动标准的游戏
public class BlankPlayLayer extends AbstractBlankLayer implements View.OnClickListener, HandWriteGroup.OnHwrListener {
    TextView mSubTitleView;
    View mReviewView;
    View mIntroView;
    View mMenuView;

    ListView mListView;
    TextView mOnlineTipView;
    HandwriteFillAdapter mAdapter;

    /**
     * Entry loaded by set(); its id is passed to the intro, history and the following layers.
     */
    BlankDataset.BlankEntry mEntry;
    /**
     * Questions of the current round in play order; the last one is the hard question.
     */
    List<BlankIdiomQuestion> mList;
    /**
     * Index of the question being answered; it equals mList.size() once the round is finished,
     * which is why the callbacks check mPos < mList.size() before touching mList.
     */
    int mPos;
    /**
     * Correct character of the current question; onHandWrite prefers it when it appears anywhere
     * among the recognizer's candidates.
     */
    char mTarget;
    Character mResult;
    /**
     * First character of a string resource, shown in a blank that holds no answer.
     */
    char mDefaultChar;
    /**
     * First character of another string resource, shown in the blank while the player is writing.
     */
    char mAskChar;

    // HandWriteGroup
    RelativeLayout mHwHolder;
    HandWriteGroup mHandWriteView;
    View mSkipBtn;
    View mEraseBtn;
    View mGlobalItem;
    View mGlobalTipView;
    View mGlobalLineView;

    /**
     * Delayed messages: MSG_CORRECT and MSG_WRONG carry the verdict for the current question, and
     * MSG_COMPLETE leaves the finished round.
     */
    static final int MSG_COMPLETE = 1;
    static final int MSG_CORRECT = 2;
    static final int MSG_WRONG = 3;
    Handler mHandler;
    Context mContext;

    /**
     * Both placeholder characters are read once here, so each string resource must be non-empty or
     * charAt(0) throws.
     */
    BlankPlayLayer(BlankPlayManager parent, int stubId, int inflatedId) {
        super(parent, stubId, inflatedId);
        mDefaultChar = parent.mContext.getString(R.string.hwfill_blank_char).charAt(0);
        mAskChar = parent.mContext.getString(R.string.hwfill_ask_char).charAt(0);
        // InnerHandler uses Handler's no-argument constructor, so it binds to the looper of the
        // thread that constructs this layer.
        mHandler = new InnerHandler(this);
        mContext = mManager.mContext;
    }

    @Override
    void build() {
        // build() is idempotent: once mView exists it returns at once, which lets set() call it
        // every time.
        if (mView != null) return;
        super.build();

        View layerView = mView;
        mSubTitleView = layerView.findViewById(R.id.tv_sub_title);
        mReviewView = layerView.findViewById(R.id.tv_review);
        mIntroView = layerView.findViewById(R.id.tv_intro);
        mIntroView.setOnClickListener(this);

        mMenuView = layerView.findViewById(R.id.iv_menu);
        mMenuView.setOnClickListener(this);

        View rectHolder = layerView.findViewById(R.id.layout_rect).findViewById(R.id.ll_name);
        Utils.setBackgroundResource(rectHolder, R.drawable.shape_handwrite_rect);

        mListView = layerView.findViewById(R.id.lv_list);
        // The list is disabled so the player cannot scroll or tap it; nextQuestion scrolls it in
        // code.
        mListView.setEnabled(false);
        mAdapter = new HandwriteFillAdapter();
        mListView.setAdapter(mAdapter);

        mOnlineTipView = layerView.findViewById(R.id.tv_online_hint);
        mOnlineTipView.setText(getOnlineStr());

        mHwHolder = layerView.findViewById(R.id.hw_holder);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The handwriting view is created in code and fills the holder; this layer is its
        // recognition listener.
        mHandWriteView = new HandWriteGroup(mManager.mContext);
        mHandWriteView.setLayoutParams(lp);
        mHwHolder.addView(mHandWriteView);
        mHandWriteView.setOnHwrListener(this);

        mGlobalItem = layerView.findViewById(R.id.item_global);
        mGlobalItem.setOnClickListener(this);
        mGlobalTipView = layerView.findViewById(R.id.tv_global);
        mGlobalLineView = layerView.findViewById(R.id.v_global_line);
        mEraseBtn = layerView.findViewById(R.id.tv_erase);
        mEraseBtn.setOnClickListener(this);
        mSkipBtn = layerView.findViewById(R.id.tv_skip);
        mSkipBtn.setOnClickListener(this);
    }

    @Override
    void onBackPressed() {
        // The menu view is disabled by questionComplete, so after the last answer Back does
        // nothing in this layer.
        if (mMenuView.isEnabled()) {
            clickMenu();
        }
    }

    @Override
    void onConnectivityChanged() {
        super.onConnectivityChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == mIntroView) {
            int id = -1;
            if (mEntry != null)
                id = mEntry.id();
            mManager.showIntro(id);
        } else if (v == mMenuView) {
            clickMenu();
        } else if (v == mGlobalItem) {
            clickGlobal();
        } else if (v == mEraseBtn) {
            // Erase cancels a pending verdict and puts the placeholder back without advancing, so
            // the same question can be written again.
            mHandWriteView.clear(true);
            if (mPos < mList.size()) {
                clearMsg();
                mList.get(mPos).mResultChar = mDefaultChar;
                mAdapter.notifyDataSetChanged();
            }
        } else if (v == mSkipBtn) {
            // Skip resets the blank and calls setResult(null), which records the question as wrong
            // and moves on.
            mHandWriteView.clear(false);
            if (mPos < mList.size()) {
                clearMsg();
                mList.get(mPos).mResultChar = mDefaultChar;
                setResult(null);
            }
        }
    }

    @Override
    public void onStrokeBegan(HandWriteGroup group) {
        // A new stroke cancels any pending verdict, so a wrong answer still inside its 3000 ms
        // delay can be rewritten; the adapter is refreshed only when the displayed character
        // actually changes.
        if (mPos < mList.size()) {
            clearMsg();
            BlankIdiomQuestion entry = mList.get(mPos);
            if (entry.mResultChar != mAskChar) {
                entry.mResultChar = mAskChar;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStrokeEnd(HandWriteGroup group) {
    }

    @Override
    public void onHandWrite(HandWriteGroup group, Character[] result) {
        // The candidate is chosen from the recognizer's list: if mTarget is anywhere in it,
        // mTarget wins; otherwise the first candidate is used. For candidates {x, y, z} with
        // target y, y is taken even though x ranks first.
        if (result == null || result.length == 0) {
            mResult = null;
        } else {
            boolean found = false;
            for (Character res : result) {
                if (res == mTarget) {
                    found = true;
                    break;
                }
            }
            mResult = found ? mTarget : result[0];
        }

        if (mPos < mList.size()) {
            clearMsg();
            BlankIdiomQuestion entry = mList.get(mPos);
            // No candidate leaves the placeholder in the blank and posts no verdict, so the
            // question stays open.
            if (mResult == null) {
                entry.mResultChar = mDefaultChar;
                mAdapter.notifyDataSetChanged();
            } else {
                entry.mResultChar = mResult;
                mAdapter.notifyDataSetChanged();
                // A correct answer is confirmed after 300 ms, while a wrong one waits 3000 ms so
                // the player can see it and start writing again before it counts.
                boolean correct = mResult == entry.mCorrectChar;
                if (correct) {
                    mHandler.sendEmptyMessageDelayed(MSG_CORRECT, 300L);
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_WRONG, 3000L);
                }
            }
        }
    }

    @Override
    public void onHandWriteError(HandWriteGroup group, int error, String string) {
        // A recognition error shows a toast and resets the current blank without judging the
        // question.
        Log.w("", "HandWriteGroup error = " + error + ", " + string);
        ToastUtil.show(mContext, R.string.hwr_online_error);
        if (mPos < mList.size()) {
            clearMsg();
            mList.get(mPos).mResultChar = mDefaultChar;
            mAdapter.notifyDataSetChanged();
        }
    }

    void set(int entryId) {
        build();
        // An unknown id returns silently and leaves the previous round's state in place.
        BlankDataset.BlankEntry entry = App.dataMgr().getBlankDataset().obtain(entryId);
        if (entry == null)
            return;
        mEntry = entry;
        mReviewView.setVisibility(mManager.mIsReview ? View.VISIBLE : View.INVISIBLE);
        mSubTitleView.setText(BlankPlayManager.getName(mManager.mContext, entryId));
        // Re-enables everything questionComplete disabled and re-registers the listener that
        // MSG_COMPLETE removed, so a layer can be reused for another round.
        mMenuView.setEnabled(true);

        mHandWriteView.setOnHwrListener(this);
        mHandWriteView.clear(false);
        mHandWriteView.setEnabled(true);
        mEraseBtn.setEnabled(true);
        mSkipBtn.setEnabled(true);

        // mList.get(0) below assumes the entry holds at least one question.
        List<BlankIdiomQuestion> list = createList(entry);
        mAdapter.setList(list);
        mListView.setSelection(0);
        mList = list;
        mPos = 0;
        mTarget = mList.get(mPos).mCorrectChar;
        mHandWriteView.clear(false);
        initGlobal();
    }

    /**
     * A normal question scores 9 and the hard one 10. For example, ten correct normal questions
     * and a correct hard one give 10 * 9 + 10 = 100.
     */
    int getScore() {
        return getNormlNum() * 9 + getHardNum() * 10;
    }

    int getNormlNum() {
        int count = 0;
        // The bound is size - 1, so the last question is excluded; on an empty list the bound is
        // -1 and the count stays 0.
        for (int i = 0, len = mList.size() - 1; i < len; ++i) {
            if (mList.get(i).isCorrect())
                ++count;
        }
        return count;
    }

    /**
     * The hard question is the last one, the only item createList builds with true as its second
     * constructor argument.
     */
    int getHardNum() {
        if (mList.size() == 0)
            return 0;
        return mList.get(mList.size() - 1).isCorrect() ? 1 : 0;
    }

    /**
     * Every question not marked correct is added to the review set, including skipped ones and any
     * left open by giving up. The set then runs makeReviews and is saved.
     */
    void recordMistake() {
        BlankReviewset reviewset = App.dataMgr().getBlankReviewset();
        for (BlankIdiomQuestion question : mList) {
            if (question.isCorrect())
                continue;
            reviewset.put(question.mQuestion);
        }
        reviewset.makeReviews();
        App.dataAccessor().saveBlankReview(reviewset);
    }

    List<BlankIdiomQuestion> createList(BlankDataset.BlankEntry entry) {
        ArrayList<BlankIdiomQuestion> list = new ArrayList<BlankIdiomQuestion>();
        // i is incremented inside the constructor call, so ++i == len holds only for the last
        // item. With len = 3 the checks read 1 == 3, 2 == 3, 3 == 3.
        for (int i = 0, len = entry.length(); i < len;) {
            String question = entry.get(i);
            BlankIdiomQuestion item = new BlankIdiomQuestion(question, ++i == len);
            item.mResultChar = mDefaultChar;
            list.add(item);
        }
        return list;
    }

    /**
     * Cancels every pending verdict and completion message, so only the latest input can change
     * the state.
     */
    void clearMsg() {
        mHandler.removeMessages(MSG_COMPLETE);
        mHandler.removeMessages(MSG_WRONG);
        mHandler.removeMessages(MSG_CORRECT);
    }

    void setResult(Boolean right) {
        // A null result, as sent by Skip, counts as wrong.
        boolean isCorrect = right == null ? false : right;
        mList.get(mPos).setCorrect(isCorrect);
        mAdapter.notifyDataSetChanged();

        // After the increment, mPos == size means the last question was just judged; mPos then
        // stays at size.
        ++mPos;
        if (mPos == mList.size()) {
            questionComplete();
        } else {
            nextQuestion(mPos);
        }
    }

    /**
     * Disables every input first, so nothing can change the answers while the round is saved.
     */
    void questionComplete() {
        mMenuView.setEnabled(false);
        mHandWriteView.setEnabled(false);
        mEraseBtn.setEnabled(false);
        mSkipBtn.setEnabled(false);

        recordMistake();

        int score = getScore();
        BlankHistoryset sets = App.dataMgr().getBlankHistoryset();
        sets.put(mEntry.id(), score);
        // When the history reports no unbest entries, the next entry from peekNext is added to it
        // by id alone, without a score.
        if (sets.getUnbestCount() == 0) {// 推荐
            BlankDataset.BlankEntry entry = App.dataMgr().getBlankDataset().peekNext(sets);
            if (entry != null)
                sets.put(entry.id());
        }
        App.dataAccessor().saveBlankHistory(sets);

        // A score of at least 100 counts as a full round in the manager.
        if (score >= 100)
            ++mManager.mFullCount;
        // Removing before sending keeps at most one MSG_COMPLETE pending, and the 500 ms delay
        // leaves the last mark visible.
        mHandler.removeMessages(MSG_COMPLETE);
        mHandler.sendEmptyMessageDelayed(MSG_COMPLETE, 500L);
    }

    void nextQuestion(int pos) {
        mPos = pos;
        // Rows are a third of the list's height, so scrolling by height / 3 moves exactly one row
        // and keeps the current question in the middle row. This works because the padding row
        // sits above the first question.
        mListView.smoothScrollBy(mListView.getHeight() / 3, 200);
        mTarget = mList.get(mPos).mCorrectChar;
        mHandWriteView.clear(false);
    }

    /**
     * The popup menu offers give up (1001) and end game (1002), and its cancel button continues
     * the round.
     */
    void clickMenu() {
        Context context = mManager.mContext;
        String name = context.getString(R.string.title_blank_idiom);
        PopupMenuDialog dialog = PopupMenuDialog.create(context);
        ArrayList<PopupMenuDialog.PopupMenuItem> menu = new ArrayList<>();
        menu.add(new PopupMenuDialog.PopupMenuItem(1001, context.getString(R.string.btn_giveup)));
        menu.add(new PopupMenuDialog.PopupMenuItem(1002, context.getString(R.string.btn_end_game)));
        dialog.setCancel(context.getString(R.string.btn_continue));

        dialog.setMenu(name, "", menu, new PopupMenuDialog.OnPopupMenuListener() {
            @Override
            public void onPopupMenuClick(PopupMenuDialog.PopupMenuItem item) {
                if (item.id == 1001) {
                    clickGiveup();
                } else if (item.id == 1002) {
                    clickEndGame();
                } else if (item.id == 1003) {
                    int entryId = -1;
                    if (mEntry != null)
                        entryId = mEntry.id();
                    mManager.showIntro(entryId);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Toggles between local and online recognition; the tip view is shown only in online mode.
     */
    void clickGlobal() {
        if (mHandWriteView.isLocal()) {
            // Switch to online recognition only when the network is up and the recognizer has no
            // network error; otherwise offer the network settings.
            if (HandWriteGroup.isNetworkAvailable(mContext) && HandWriteGroup.getError() != HandWriteGroup.ERROR_NETWORK) {
                mHandWriteView.setLocal(false);
                mGlobalTipView.setVisibility(View.VISIBLE);
            } else {
                String text = mContext.getString(R.string.hwr_network_tip);
                String yes = mContext.getString(R.string.btn_set);
                String no = mContext.getString(R.string.btn_cancel);
                ConfirmDialog.showNormal(mContext, null, text, no, yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            WebUtil.showNetworkSetting(mContext);
                        }
                    }
                });
            }
        } else {
            mHandWriteView.setLocal(true);
            mGlobalTipView.setVisibility(View.INVISIBLE);
        }
        // The current strokes are cleared after either switch, so they are written again under the
        // new mode.
        mHandWriteView.clear(false);
    }

    /**
     * Asks for confirmation; only the positive button gives up.
     */
    void clickGiveup() {
        Context context = mManager.mContext;
        String text = context.getString(R.string.guess_giveup);
        PopupDeleteDialog dialog = PopupDeleteDialog.createMenuSheet(context);
        dialog.setButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    giveup();
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation; only the positive button ends the game through the manager.
     */
    void clickEndGame() {
        Context context = mManager.mContext;
        String text = context.getString(R.string.btn_end_game);
        PopupDeleteDialog dialog = PopupDeleteDialog.create(context, true);
        dialog.setButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    endGame();
                }
            }
        });
        dialog.show();
    }

    /**
     * Giving up goes straight to the result layer with the current counts. Unlike MSG_COMPLETE, it
     * records neither mistakes nor history and does not detach the handwriting listener.
     */
    void giveup() {
        clearMsg();
        showResult();
    }

    void endGame() {
        mManager.exit(true);
    }

    /**
     * Chooses the next layer: the result layer when every question is correct, otherwise the
     * mistake layer. Both get the same list and counts.
     */
    void nextLayer() {
        int entryId = mEntry.id();
        int correctNum = getNormlNum();
        int hardNum = getHardNum();
        BlankPlayManager layerHandler = mManager;
        if (correctNum + hardNum == mList.size()) {
            layerHandler.showResult(entryId, mList, correctNum, hardNum);
        } else {
            layerHandler.showMistake(entryId, mList, correctNum, hardNum);
        }
    }

    void showResult() {
        int entryId = mEntry.id();
        int correctNum = getNormlNum();
        int hardNum = getHardNum();
        mManager.showResult(entryId, mList, correctNum, hardNum);
    }

    /**
     * Calls getEntry and getDetail on every question before the next layer opens; their return
     * values are not used here.
     */
    void inflateIdioms() {
        for (BlankIdiomQuestion item : mList) {
            item.getEntry();
            item.getDetail();
        }
    }

    void initGlobal() {
        // An engine error hides all online-recognition controls.
        if (HandWriteGroup.getError() == HandWriteGroup.ERROR_ENGINE) {
            mGlobalItem.setVisibility(View.GONE);
            mGlobalLineView.setVisibility(View.GONE);
            mOnlineTipView.setVisibility(View.GONE);
        } else {
            mGlobalItem.setVisibility(View.VISIBLE);
            mGlobalLineView.setVisibility(View.VISIBLE);
            mOnlineTipView.setVisibility(View.VISIBLE);
            // Outside the error case, the tip view follows the handwriting view's current
            // recognition mode.
            if (mHandWriteView.isLocal()) {
                mGlobalTipView.setVisibility(View.INVISIBLE);
            } else {
                mGlobalTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The string resource marks the spot for the globe icon with '$'. An image span covers that
     * one character, and a string without '$' is returned as plain text.
     */
    CharSequence getOnlineStr() {
        String src = mContext.getString(R.string.hwr_online_open);
        SpannableString dst = new SpannableString(src);
        ImageSpan imageSpan = new ImageSpan(mContext, R.drawable.ic_global_s, DynamicDrawableSpan.ALIGN_BASELINE);
        int pos = src.indexOf('$');
        if (pos < 0) {
            return src;
        }
        dst.setSpan(imageSpan, pos, pos + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return dst;
    }

    /**
     * Static nested handler that holds a reference to its layer and sends each message code to the
     * matching layer method.
     */
    private static class InnerHandler extends Handler {
        BlankPlayLayer mLayer;

        InnerHandler(BlankPlayLayer layer) {
            mLayer = layer;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_COMPLETE) {
                // The listener is detached first, so a late recognition result cannot write into a
                // finished round.
                mLayer.mHandWriteView.setOnHwrListener(null);
                mLayer.inflateIdioms();
                mLayer.nextLayer();
            } else if (msg.what == MSG_CORRECT) {
                mLayer.setResult(true);
            } else if (msg.what == MSG_WRONG) {
                mLayer.setResult(false);
            }
        }
    }

    /**
     * Keeps an empty placeholder row at the start and end of the list, so the first and last
     * questions can scroll into the middle of three visible rows.
     */
    class HandwriteFillAdapter extends BaseAdapter {
        /**
         * The placeholder rows are questions built with a null question, and bind hides their
         * content.
         */
        ArrayList<BlankIdiomQuestion> mList;

        public HandwriteFillAdapter() {
            mList = new ArrayList<BlankIdiomQuestion>(13);
            mList.add(new BlankIdiomQuestion(null, false));
            mList.add(new BlankIdiomQuestion(null, false));
        }

        public HandwriteFillAdapter(List<BlankIdiomQuestion> list) {
            mList = new ArrayList<BlankIdiomQuestion>(list.size() + 2);
            mList.add(new BlankIdiomQuestion(null, false));
            for (BlankIdiomQuestion item : list) {
                mList.add(item);
            }
            mList.add(new BlankIdiomQuestion(null, false));
        }

        public void setList(List<BlankIdiomQuestion> list) {
            // Removes everything between the two placeholders, then inserts the new questions at
            // index 1. For example, a size of 5 (pad, q1, q2, q3, pad) drops to 2 after three
            // removals of index 1.
            while (mList.size() > 2) {
                mList.remove(1);
            }
            mList.addAll(1, list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public BlankIdiomQuestion getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HandwriteFillItem item;
            // Reused rows carry their holder in the view tag, which was set when the row was
            // created.
            if (convertView != null) {
                item = (HandwriteFillItem) convertView.getTag();
            } else {
                item = new HandwriteFillItem(parent);
                item.mView.setTag(item);
            }
            item.bind(getItem(position));

            // Each row is given one third of the list's height, so three rows fill it; before
            // layout the parent height can be 0, and the rows are then 0 high.
            int height = parent.getHeight() / 3;
            View view = item.mView;
            view.getLayoutParams().height = height;
            view.setLayoutParams(view.getLayoutParams());
            return item.mView;
        }
    }

    /**
     * View holder for one list row; bind() fills it from a question.
     */
    class HandwriteFillItem {
        Context mContext;
        View mView;
        View mContentView;
        TextView mNameView;
        ImageView mResultView;
        View mFlagView;

        BlankIdiomQuestion mEntry;

        HandwriteFillItem(ViewGroup parent) {
            mContext = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) (parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE));
            mView = inflater.inflate(R.layout.item_blank_idiom, parent, false);
            View view = mView;
            mContentView = view.findViewById(R.id.rl_content);
            mNameView = view.findViewById(R.id.tv_name);
            mResultView = view.findViewById(R.id.iv_result);
            mFlagView = view.findViewById(R.id.tv_flag);

            mNameView.setVisibility(View.VISIBLE);
        }

        void bind(BlankIdiomQuestion entry) {
            unbind();
            mEntry = entry;
            // The content is made invisible instead of gone, so placeholder rows still take up
            // their full height.
            if (!entry.mIsQuestion) {// hide blank view
                mContentView.setVisibility(View.INVISIBLE);
                return;
            }

            mContentView.setVisibility(View.VISIBLE);
            mNameView.setText(getName(entry));
            mFlagView.setVisibility(entry.mIsHard ? View.VISIBLE : View.INVISIBLE);// hide flag
            // A null mResult means the question has not been judged yet, so no right or wrong mark
            // is shown.
            mResultView.setVisibility(entry.mResult != null ? View.VISIBLE : View.INVISIBLE);
            if (entry.mResult != null) {
                int resId = entry.mResult ? R.drawable.ic_right : R.drawable.ic_error;
                mResultView.setImageResource(resId);
            }
        }

        void unbind() {
            mEntry = null;
        }

        /**
         * Rebuilds the question with the character at mCharPos replaced by mResultChar. For
         * example, "abcd" with mCharPos 2 and x as the result gives "abxd".
         */
        CharSequence getName(BlankIdiomQuestion entry) {
            CharSequence qustion = entry.getName();
            CharSequence name = new StringBuilder()
                    .append(qustion.subSequence(0, entry.mCharPos))
                    .append(entry.mResultChar)
                    .append(qustion.subSequence(entry.mCharPos + 1, qustion.length()));
            // Once judged, the filled character is colored green or red and set in bold; the span
            // covers just that one character.
            if (entry.mResult != null) {
                Resources res = mContext.getResources();
                res.getColor(R.color.green);
                int st = entry.mCharPos;
                int ed = st + 1;
                int color = entry.mResult ? res.getColor(R.color.green) : res.getColor(R.color.red);
                SpannableString text = new SpannableString(name);
                text.setSpan(new ForegroundColorSpan(color), st, ed, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                text.setSpan(new StyleSpan(Typeface.BOLD), st, ed, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                name = text;
            }
            return name;
        }
    }
}
