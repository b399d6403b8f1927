/*
 * Lists every question of a finished round and marks the blank character in each idiom. The user
 * can expand one item at a time or open its full details. set() inflates the view once, shows the
 * review badge from the manager's flag and the round name, and hands QuestionAdapter a copy of the
 * list with every item collapsed. Opening details fills the shared DetailQueue with the round's
 * idioms and launches ComposeActivity for a result. onActivityResult then expands and scrolls to
 * the idiom last viewed there; back and the confirm button both return to the result screen.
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

public class BlankListLayer extends AbstractBlankLayer implements IdiomParent, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code that onActivityResult checks to recognise the return from ComposeActivity.
     */
    static final int REQUEST_IDIOM = 1034;

    TextView mSubTitleView;
    View mReviewView;

    ListView mListView;
    QuestionAdapter mAdapter;

    View mShowResultView;

    /**
     * Entry id of the highlighted row; getView compares each row's id against it, and -1
     * highlights nothing.
     */
    int mActivatedId;

    public BlankListLayer(BlankPlayManager manager, int stubId, int inflatedId) {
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
        mAdapter = new QuestionAdapter();
        mListView.setAdapter(mAdapter);

        mShowResultView = mView.findViewById(R.id.tv_confirm);
        mShowResultView.setOnClickListener(this);
    }

    @Override
    void onBackPressed() {
        mManager.backToResult();
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_IDIOM || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        int lastId = data.getIntExtra("last_id", -1);
        // Ids of zero or less are ignored, including the -1 default when the extra is missing.
        if (lastId <= 0) {
            return;
        }
        int pos = mAdapter.indexOf(lastId);
        if (pos < 0) {
            return;
        }
        mActivatedId = lastId;
        // Expanding by position first collapses every other item, so at most one stays open.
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
        // Rebuilds the queue in list order and skips questions without a dictionary entry, so
        // detail paging follows this list.
        queue.clear();
        for (BlankIdiomQuestion question : mAdapter.mList) {
            if (question.getEntry() == null) {
                continue;
            }
            queue.add(question.getEntry().id);
        }
        int pos = queue.indexOf(idiom.id);
        // If the chosen idiom is not in the queue, paging starts at the first entry.
        pos = (pos < 0) ? 0 : pos;
        queue.setPosition(pos);

        mActivatedId = idiom.id;
        ComposeActivity.showForResult(mManager.mContext, REQUEST_IDIOM, idiom.id);

    }

    @Override
    public void onClick(View v) {
        if (v == mShowResultView) {
            mManager.backToResult();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IdiomWrapper item = (IdiomWrapper) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // The open item is read before toggling. If the tapped item becomes expanded, the old one
        // is collapsed; tapping the open item only closes it.
        IdiomWrapper expanded = mAdapter.getExpanded();
        item.setExpanded(!item.isExpanded());
        if (item.isExpanded() && expanded != null) {
            expanded.setExpanded(false);
        }
        // Tapped items must resolve to an entry, because getEntry() is dereferenced directly.
        mActivatedId = item.getEntry().id;

        // notify
        mAdapter.notifyDataSetChanged();
        IdiomItemExt.makeVisible(mListView, position, null);
    }

    void set(int id, List<BlankIdiomQuestion> list) {
        // Reset before build() so no row from an earlier round stays highlighted.
        mActivatedId = -1;
        build();
        int visibility = mManager.mIsReview ? View.VISIBLE : View.INVISIBLE;
        mReviewView.setVisibility(visibility);
        mSubTitleView.setText(BlankPlayManager.getName(mManager.mContext, id));
        list = createList(list);
        mAdapter.setList(list);
        // Scrolls back to the top for the new round.
        mListView.setSelection(0);
    }

    /**
     * Builds a new ArrayList and collapses each question; the question objects themselves are
     * shared with the caller's list.
     */
    List<BlankIdiomQuestion> createList(List<BlankIdiomQuestion> list) {
        List<BlankIdiomQuestion> result = new ArrayList<BlankIdiomQuestion>(list.size());
        for (BlankIdiomQuestion idiom : list) {
            idiom.setExpanded(false);
            result.add(idiom);
        }
        return result;
    }

    /**
     * 结果列表
     */
    class QuestionAdapter extends BaseAdapter {

        List<BlankIdiomQuestion> mList;

        QuestionAdapter() {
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
                if (question.isExpanded()) {
                    return question;
                }
            }
            return null;
        }

        /**
         * Linear scan by entry id that returns the first matching position or -1; every question
         * must have a non-null entry.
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
            // Reuses the holder stored as the recycled view's tag when there is one; otherwise it
            // creates a holder with this layer as parent.
            IdiomItemExt holder = null;
            if (convertView != null) {
                holder = (IdiomItemExt) convertView.getTag();
            }
            if (holder == null) {
                holder = new IdiomItemExt(mManager.mContext, BlankListLayer.this);
            }
            BlankIdiomQuestion item = getItem(position);
            holder.bind(item, getName(item), item.isExpanded());
            holder.setActivated(item.getEntry().id == mActivatedId);
            return holder.getView();
        }

        /**
         * Bolds and underlines the single blank character at mCharPos, and colours it red when the
         * question is wrong or unanswered. For example, mCharPos 2 spans [2,3) of a four-character
         * idiom.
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
