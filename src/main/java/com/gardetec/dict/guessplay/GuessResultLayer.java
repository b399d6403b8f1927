/*
 * Shows the idioms of a finished round as an expandable list with end, replay and continue
 * buttons. set fills the adapter with one GuessWrapper per entry and chooses the subtitle and
 * button styles. onItemClick toggles a row's expansion and closes any other open row.
 * requestDetail, the IdiomParent callback, opens a detail activity for result, and
 * onActivityResult expands and scrolls to the idiom id that activity reports. mActivatedId is
 * shared by these paths and by getView to mark the highlighted row.
 */
package com.gardetec.dict.guessplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.dataset.IdiomDetail;
import com.gardetec.dict.detail.DetailQueue;
import com.gardetec.dict.holder.IdiomItemExt;
import com.gardetec.dict.holder.IdiomParent;
import com.gardetec.dict.holder.IdiomWrapper;
import com.prirerix.pudding.ComposeActivity;

import java.util.ArrayList;
import java.util.List;

public class GuessResultLayer extends AbstractGuessLayer implements AdapterView.OnItemClickListener, IdiomParent,
        View.OnClickListener {

    /**
     * Request code passed to ComposeActivity.showForResult and matched in onActivityResult.
     */
    static final int REQUEST_IDIOM = 1034;

    GuessAdapter mAdapter;
    ListView mListView;
    TextView mSubTitleView;
    TextView mEndView;
    TextView mReplayView;
    TextView mTopicView;
    TextView mCountView;

    /**
     * Topic of the shown result; replay restarts it and continue moves on to topicId + 1.
     */
    int mTopicId;

    /**
     * Entry id of the highlighted row; set to -1 for each new list.
     */
    int mActivatedId;

    GuessResultLayer(GuessPlayManager manager, int stubid, int inflatedId) {
        super(manager, stubid, inflatedId);
    }

    @Override
    void build() {
        // Build once: later set calls reuse the views, adapter and listeners.
        if (mView != null) return;

        // Everything below relies on super.build() having assigned mView.
        super.build();

        View root = mView;
        mSubTitleView = root.findViewById(R.id.tv_sub_title);
        mListView = root.findViewById(R.id.lv_list);
        mListView.setOnItemClickListener(this);
        mAdapter = new GuessAdapter();
        mListView.setAdapter(mAdapter);

        mEndView = root.findViewById(R.id.btn_end);
        mEndView.setOnClickListener(this);

        mReplayView = root.findViewById(R.id.btn_replay);
        mReplayView.setOnClickListener(this);

        mTopicView = root.findViewById(R.id.btn_continue);
        mTopicView.setOnClickListener(this);

        mCountView = root.findViewById(R.id.tv_continue_count);
    }

    @Override
    void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on this layer's request, an OK result and a non-null intent. A missing last_id
        // gives -1, which the id > 0 test drops, and an id that is not in the list is ignored.
        if (requestCode == REQUEST_IDIOM && resultCode == Activity.RESULT_OK && data != null) {
            int id = data.getIntExtra("last_id", -1);
            if (id > 0) {
                int position = mAdapter.indexOf(id);
                if (position >= 0) {
                    mActivatedId = id;
                    // setExpanded collapses every other row first, keeping a single expanded row.
                    mAdapter.setExpanded(position, true);
                    mAdapter.notifyDataSetChanged();
                    IdiomItemExt.makeVisible(mListView, position, null);
                }
            }
        }
    }

    // /////////////////////////////////////////////////////
    // IdiomParent
    // /////////////////////////////////////////////////////
    @Override
    public void requestDetail(IdiomDataset.IdiomEntry entry) {
        if (entry == null) {
            return;
        }

        // Records the entry in the history dataset before the detail screen opens.
        App.dataMgr().getHistoryDataset().put(entry.id, entry.calvera);

        // The shared DetailQueue is rebuilt from every listed entry id in list order, skipping
        // wrappers without an entry. Example: rows with ids 7, 3 and 9 and a request for 3 give
        // the queue [7, 3, 9] at position 1; an id that is not found falls back to position 0.
        DetailQueue queue = DetailQueue.instance();
        queue.clear();
        for (GuessWrapper wrapper : mAdapter.mList) {
            if (wrapper.getEntry() != null) {
                queue.add(wrapper.getEntry().id);
            }
        }

        int index = queue.indexOf(entry.id);
        if (index < 0) index = 0;
        queue.setPosition(index);

        // Highlight the opened row so it is still marked when the activity returns.
        mActivatedId = entry.id;
        ComposeActivity.showForResult(mManager.mContext, REQUEST_IDIOM, entry.id);
    }

    // /////////////////////////////////////////////////////
    // OnClickListener
    // /////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // End leaves the activity with the success transition; replay and continue both go back
        // through the countdown, with the same topic or with topicId + 1.
        if (v == mEndView) {
            mManager.exit(true);
        } else if (v == mReplayView) {
            mManager.showCountdown(mTopicId);
        } else if (v == mTopicView) {
            mManager.showCountdown(mTopicId + 1);
        }
    }

    // /////////////////////////////////////////////////////
    // OnItemClickListener
    // /////////////////////////////////////////////////////
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GuessWrapper wrapper = (GuessWrapper) parent.getItemAtPosition(position);
        if (wrapper == null) return;

        // current is read before the toggle. Tapping the open row closes it, and current is that
        // same row, so nothing else changes; tapping another row opens it and closes current, so
        // at most one row stays open.
        GuessWrapper current = mAdapter.getExpanded();
        wrapper.mExpanded = !wrapper.mExpanded;

        if (wrapper.mExpanded) {
            if (current != null) {
                current.mExpanded = false;
            }
        }

        // The tapped row becomes highlighted whether it opened or closed.
        mActivatedId = wrapper.getEntry().id;
        mAdapter.notifyDataSetChanged();
        IdiomItemExt.makeVisible(mListView, position, null);
    }

    void set(int topicId, int second, List<IdiomDataset.IdiomEntry> list) {
        build();

        mTopicId = topicId;
        // Clearing the highlight keeps a row from an earlier list from staying marked.
        mActivatedId = -1;

        // A negative second hides the subtitle and selects the alternate button styles below.
        mSubTitleView.setVisibility((second < 0 ? View.GONE : View.VISIBLE));
        if (second >= 0) {
            // Times under one second are shown as 1. Above 60 the minute format gets minutes and
            // the leftover seconds, so 125 gives 2 and 5; exactly 60 still uses the seconds
            // format.
            if (second < 1) second = 1;
            String alarm;
            if (second > 60) {
                alarm = mManager.mContext.getString(R.string.guess_minute_fmt, second / 60,
                        second % 60);
            } else {
                alarm = mManager.mContext.getString(R.string.guess_second_fmt, second);
            }
            mSubTitleView.setText(alarm);
        }

        List<GuessWrapper> items = createList(list);
        mAdapter.setList(items);
        // Scroll back to the top for the new list.
        mListView.setSelection(0);

        // post is true whenever a time was given: end and continue then use btn1 and replay uses
        // btn2, and the styles swap when second is negative.
        boolean post = (second >= 0);
        mEndView.setBackgroundResource(post ? R.drawable.selector_handwrite_btn1
                : R.drawable.selector_handwrite_btn2);
        mReplayView.setBackgroundResource(post ? R.drawable.selector_handwrite_btn2
                : R.drawable.selector_handwrite_btn1);
        mTopicView.setBackgroundResource(post ? R.drawable.selector_handwrite_btn1
                : R.drawable.selector_handwrite_btn2);
        mCountView.setVisibility(post ? View.VISIBLE : View.INVISIBLE);
        mCountView.setVisibility(View.INVISIBLE);
    }

    List<GuessWrapper> createList(List<IdiomDataset.IdiomEntry> list) {
        // list must be non-null; each entry gets a collapsed wrapper, in the same order.
        ArrayList<GuessWrapper> items = new ArrayList<GuessWrapper>(list.size());

        for (IdiomDataset.IdiomEntry entry : list) {
            items.add(new GuessWrapper(entry));
        }

        return items;
    }

    // /////////////////////////////////////////////////////
    // Adapter and Wrapper
    // /////////////////////////////////////////////////////
    class GuessAdapter extends BaseAdapter {

        /**
         * Null until setList; getCount treats null as empty, but the other methods assume a list
         * is set.
         */
        List<GuessWrapper> mList = null;

        void setList(List<GuessWrapper> list) {
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * Expanding first collapses every row, so the chosen row ends up as the only expanded one;
         * collapsing touches only that row. No redraw happens here, so onActivityResult notifies
         * afterwards.
         */
        void setExpanded(int position, boolean expanded) {
            if (expanded) {
                for (IdiomWrapper wrapper : mList) {
                    wrapper.setExpanded(false);
                }
            }
            mList.get(position).setExpanded(expanded);
        }

        /**
         * Returns the first expanded wrapper, or null when all rows are collapsed.
         */
        GuessWrapper getExpanded() {
            for (GuessWrapper wrapper : mList) {
                if (wrapper.mExpanded) {
                    return wrapper;
                }
            }
            return null;
        }

        /**
         * Linear search by entry id; returns the position of the first match, or -1.
         */
        int indexOf(int id) {
            int i = 0;
            for (IdiomWrapper wrapper : mList) {
                if (wrapper.getEntry().id == id) {
                    return i;
                }
                i++;
            }
            return -1;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public GuessWrapper getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view reuses the IdiomItemExt stored in its tag; otherwise a new one
            // is made with this layer as its IdiomParent.
            IdiomItemExt itemExt = null;

            if (convertView != null) {
                itemExt = (IdiomItemExt) convertView.getTag();
            }

            if (itemExt == null) {
                itemExt = new IdiomItemExt(mManager.mContext, GuessResultLayer.this);
            }

            GuessWrapper wrapper = getItem(position);
            itemExt.bind(wrapper, wrapper.getName(), wrapper.isExpanded());
            // The row is highlighted when its entry id equals mActivatedId.
            itemExt.setActivated(wrapper.getEntry().id == mActivatedId);

            return itemExt.getView();
        }
    }

    class GuessWrapper implements IdiomWrapper {
        IdiomDataset.IdiomEntry mEntry;
        IdiomDetail mDetail;
        boolean mExpanded;

        GuessWrapper(IdiomDataset.IdiomEntry entry) {
            mEntry = entry;
            mExpanded = false;
        }

        @Override
        public void setExpanded(boolean expanded) {
            mExpanded = expanded;
        }

        @Override
        public boolean isExpanded() {
            return mExpanded;
        }

        @Override
        public IdiomDataset.IdiomEntry getEntry() {
            return mEntry;
        }

        /**
         * Loads the detail from the idiom dataset once and caches it; a null result is not cached,
         * so it is looked up again on the next call.
         */
        @Override
        public IdiomDetail getDetail() {
            if (mDetail != null) {
                return mDetail;
            }
            mDetail = App.dataMgr().getIdiomDataset().getDetail(mEntry.id);
            return mDetail;
        }

        /**
         * When mEntry.mUserData is 0 the whole name is red and bold; any other value leaves the
         * name plain.
         */
        CharSequence getName() {
            String name = mEntry.calvera;
            SpannableString sps = new SpannableString(name);

            int len = name.length();
            if (mEntry.mUserData == 0) {
                sps.setSpan(new ForegroundColorSpan(Color.RED), 0, len,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sps.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return sps;
        }
    }
}
