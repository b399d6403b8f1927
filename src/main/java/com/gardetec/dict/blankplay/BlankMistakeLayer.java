/*
 * Shows only the questions answered wrong or left unanswered after a round, with the first one
 * expanded and highlighted. set() stores the round id, the full question list and the normal and
 * hard counts. Back and the show-result button pass these unchanged to the manager's showResult.
 * Tapping a row toggles it and collapses any other open row. Opening details fills the shared
 * DetailQueue with the listed idioms and launches ComposeActivity. On return, the last viewed
 * idiom is expanded and scrolled into view.
 */
package com.gardetec.dict.blankplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.detail.DetailQueue;
import com.gardetec.dict.holder.IdiomItemExt;
import com.gardetec.dict.holder.IdiomParent;
import com.gardetec.dict.holder.IdiomWrapper;
import com.prirerix.pudding.ComposeActivity;

import java.util.ArrayList;
import java.util.List;

public class BlankMistakeLayer extends AbstractBlankLayer implements IdiomParent, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code that onActivityResult checks to pick out the return from ComposeActivity.
     */
    static final int REQUEST_IDIOM = 1034;

    // header
    TextView mSubTitleView;
    View mReviewView;

    // list
    ListView mListView;
    MistakeAdapter mAdapter;

    // footer
    View mShowResultView;

    // result
    int mId;
    /**
     * The full round list, kept unfiltered so showResult gets every question and not just the
     * mistakes.
     */
    List<BlankIdiomQuestion> mList;
    /**
     * mNormal and mHard are only stored here and handed back to showResult.
     */
    int mNormal;
    int mHard;

    /**
     * Entry id of the highlighted row; createList sets it to the first mistake, and it stays -1
     * when there are none.
     */
    int mActivatedId;

    public BlankMistakeLayer(BlankPlayManager manager, int stubId, int inflatedId) {
        super(manager, stubId, inflatedId);
    }

    @Override
    void build() {
        if (mView != null) {
            return;
        }
        super.build();
        mSubTitleView = mView.findViewById(R.id.tv_sub_title);
        mReviewView = mView.findViewById(R.id.tv_review);

        mListView = mView.findViewById(R.id.lv_list);
        mListView.setOnItemClickListener(this);
        mAdapter = new MistakeAdapter();
        mListView.setAdapter(mAdapter);

        mShowResultView = mView.findViewById(R.id.tv_show_result);
        mShowResultView.setOnClickListener(this);
    }

    @Override
    void onBackPressed() {
        // Returns to the result screen with the same arguments this layer was set with.
        mManager.showResult(mId, mList, mNormal, mHard);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_IDIOM || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        int lastId = data.getIntExtra("last_id", -1);
        // Ids of zero or less, including the -1 default for a missing extra, are ignored.
        if (lastId <= 0) {
            return;
        }
        int pos = mAdapter.indexOf(lastId);
        if (pos < 0) {
            return;
        }
        mActivatedId = lastId;
        // Expanding by position collapses every other item first, keeping at most one open.
        mAdapter.setExpanded(pos, true);
        mAdapter.notifyDataSetChanged();
        IdiomItemExt.makeVisible(mListView, pos, null);
    }

    @Override
    public void requestDetail(IdiomDataset.IdiomEntry idiom) {

        if (idiom == null) {
            return;
        }

        // save
        App.dataMgr().getHistoryDataset().put(idiom.id, idiom.calvera);

        // request
        DetailQueue queue = DetailQueue.instance();
        // Refills the shared queue in mistake-list order and skips questions without an entry, so
        // detail paging stays within the mistakes.
        queue.clear();
        for (BlankIdiomQuestion question : mAdapter.mList) {
            if (question.getEntry() == null) {
                continue;
            }
            queue.add(question.getEntry().id);
        }
        int pos = queue.indexOf(idiom.id);
        // Falls back to the first queue entry if the chosen idiom is not present.
        pos = (pos < 0) ? 0 : pos;
        queue.setPosition(pos);

        mActivatedId = idiom.id;
        ComposeActivity.showForResult(mManager.mContext, REQUEST_IDIOM, idiom.id);

    }

    @Override
    public void onClick(View v) {
        if (v == mShowResultView) {
            mManager.showResult(mId, mList, mNormal, mHard);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BlankIdiomQuestion item = (BlankIdiomQuestion) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // Reads the open item before toggling the field directly; tapping the open item just
        // closes it, and tapping another closes the old one.
        BlankIdiomQuestion expanded = mAdapter.getExpanded();
        item.mExpanded = !item.mExpanded;
        if (item.mExpanded && expanded != null) {
            expanded.mExpanded = false;
        }
        // The tapped question must have an entry, since its id is read without a check.
        mActivatedId = item.getEntry().id;

        // notify
        mAdapter.notifyDataSetChanged();
        IdiomItemExt.makeVisible(mListView, position, null);
    }

    void set(int id, List<BlankIdiomQuestion> list, int normal, int hard) {

        // Must come before createList, which replaces it with the first mistake's id when there is
        // one.
        mActivatedId = -1;
        build();

        // result
        mId = id;
        mNormal = normal;
        mHard = hard;
        // The unfiltered list is stored, while the adapter gets only the filtered copy built
        // below.
        mList = list;

        // header
        int visibility = mManager.mIsReview ? View.VISIBLE : View.INVISIBLE;
        mReviewView.setVisibility(visibility);
        mSubTitleView.setText(BlankPlayManager.getName(mManager.mContext, id));

        // list
        list = createList(list);
        mAdapter.setList(list);
        // Scrolls back to the top for the new round.
        mListView.setSelection(0);
    }

    /**
     * Skips correct answers. For example, 10 questions with 7 correct give a 3-item list whose
     * first item is expanded and activated. An all-correct round gives an empty list, and
     * mActivatedId keeps the -1 set earlier.
     */
    List<BlankIdiomQuestion> createList(List<BlankIdiomQuestion> list) {
        List<BlankIdiomQuestion> result = new ArrayList<BlankIdiomQuestion>(list.size());
        for (BlankIdiomQuestion idiom : list) {
            if (idiom.isCorrect()) {
                continue;
            }
            idiom.setExpanded(false);
            result.add(idiom);
        }
        if (result.size() > 0) {
            result.get(0).setExpanded(true);
            // The first mistake must resolve to an entry, since its id is read directly.
            mActivatedId = result.get(0).getEntry().id;
        }
        return result;
    }

    /**
     * 结果列表
     */
    class MistakeAdapter extends BaseAdapter {

        List<BlankIdiomQuestion> mList;

        MistakeAdapter() {
            mList = null;
        }

        void setList(List<BlankIdiomQuestion> result) {
            mList = result;
            notifyDataSetChanged();
        }

        /**
         * Passing true collapses every item first; passing false changes only the given position.
         */
        void setExpanded(int position, boolean expanded) {
            if (expanded) {
                for (IdiomWrapper wrapper : mList) {
                    wrapper.setExpanded(false);
                }
            }
            mList.get(position).setExpanded(expanded);
        }

        BlankIdiomQuestion getExpanded() {
            for (BlankIdiomQuestion question : mList) {
                if (question.mExpanded) {
                    return question;
                }
            }
            return null;
        }

        /**
         * Linear scan by entry id that returns the first position or -1; every listed question
         * needs a non-null entry.
         */
        int indexOf(int id) {
            int pos = 0;
            for (IdiomWrapper wrapper : mList) {
                IdiomDataset.IdiomEntry e = wrapper.getEntry();
                if (e.id == id) {
                    return pos;
                }
                pos++;
            }
            return -1;
        }

        @Override
        public int getCount() {
            return (mList == null) ? 0 : mList.size();
        }

        @Override
        public BlankIdiomQuestion getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored as the recycled view's tag if present; otherwise it creates
            // one with this layer as parent.
            IdiomItemExt holder = null;
            if (convertView != null) {
                holder = (IdiomItemExt) convertView.getTag();
            }
            if (holder == null) {
                holder = new IdiomItemExt(mManager.mContext, BlankMistakeLayer.this);
            }
            BlankIdiomQuestion item = getItem(position);
            holder.bind(item, getName(item), item.isExpanded());
            holder.setActivated(item.getEntry().id == mActivatedId);
            return holder.getView();
        }

        /**
         * Bolds and underlines the blank character at mCharPos. The red colour applies to every
         * row here, because the list holds only questions that are not correct.
         */
        CharSequence getName(BlankIdiomQuestion question) {
            String name = question.mText;
            SpannableString span = new SpannableString(name);
            span.setSpan(new StyleSpan(Typeface.BOLD), question.mCharPos, question.mCharPos + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new UnderlineSpan(), question.mCharPos, question.mCharPos + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (!question.isCorrect()) {
                span.setSpan(new ForegroundColorSpan(Color.RED), question.mCharPos,
                        question.mCharPos + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return span;
        }

    }
}
