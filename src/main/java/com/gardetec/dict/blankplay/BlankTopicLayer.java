/*
 * Shows a list of blank-fill puzzles in two groups: a "next" group holding the one upcoming puzzle
 * from the dataset, and an "ongoing" group listing history entries newest first. set() builds the
 * views lazily, creates the rows with createList(), and passes them to TopicAdapter. The adapter
 * can hide history rows that scored 100 or more. Taps go back to BlankPlayManager: the next row
 * goes to showNext (in debug, it is recorded in history and goes to showCountdown), and history
 * rows go to showCountdown. mCurrentId, set in set(), picks the highlighted row, and the filter
 * keeps that row even when complete.
 */
package com.gardetec.dict.blankplay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.BlankDataset;
import com.gardetec.dict.dataset.BlankHistoryset;
import com.gardetec.dict.dataset.BlankHistoryset.HistoryEntry;
import com.gardetec.dict.utils.PrefUtil;
import com.gardetec.dict.utils.Utils;
import com.gardetec.widget.segmentlist.SegmentListAdapter;
import com.gardetec.widget.segmentlist.SegmentListView;

import java.util.ArrayList;
import java.util.List;

public class BlankTopicLayer extends AbstractBlankLayer
        implements AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Row types; the adapter also returns them as view types, so they must stay within 0..2 to
     * match getViewTypeCount().
     */
    static int TYPE_TITLE = 0;
    static int TYPE_ENTRY = 1;
    static int TYPE_NEXT = 2;

    /**
     * Group ids; they also serve as the segment ids the pinned header looks up.
     */
    static int GROUP_NEXT = 1;
    static int GROUP_ONGOING = 2;

    /**
     * Values produced by TopicWrapper.getStatus(); STATUS_NEXT is the default for any row that is
     * not TYPE_ENTRY.
     */
    static int STATUS_NEXT = 1;
    static int STATUS_READY = 2;
    static int STATUS_ONGOING = 3;
    static int STATUS_COMPLETE = 4;
    static int STATUS_REPLAY_ONGOING = 5;

    View mFinishView;
    SegmentListView mListView;
    TopicAdapter mAdapter;

    View mBottomBar;
    ToggleButton mFilterBtn;

    /**
     * Id of the puzzle being played; rows with this id are activated and show their flag, and the
     * filter never hides them.
     */
    int mCurrentId;

    /**
     * View holder for history rows, stored as the row view's tag so recycled views skip inflation
     * and lookups.
     */
    class TopicItem {
        View mView;

        ImageView mStatusView;
        TextView mNameView, mTimeView, mDescView;
        View mReviewView;

        TopicItem(Activity ctx) {
            View view = ctx.getLayoutInflater().inflate(R.layout.layout_topic_listitem, null);
            mStatusView = view.findViewById(R.id.iv_status);
            mNameView = view.findViewById(R.id.tv_name);
            mTimeView = view.findViewById(R.id.tv_time);
            mDescView = view.findViewById(R.id.tv_desc);
            mReviewView = view.findViewById(R.id.tv_review);
            mView = view;
        }

        View getView() {
            return mView;
        }

        /**
         * Fills every field from the wrapper; the review label shows only when there is a puzzle
         * and it reports isReview().
         */
        void bind(TopicWrapper wrapper) {
            unbind();
            if (wrapper == null) return;
            int icon = getIcon(wrapper.getStatus());
            CharSequence name = wrapper.getTitle();
            CharSequence time = wrapper.getTime();
            CharSequence desc = wrapper.getDesc();

            mStatusView.setBackgroundResource(icon);
            mNameView.setText(name);
            mTimeView.setText(time);
            mDescView.setText(desc);
            boolean showReview = (wrapper.mPuzzle != null) && wrapper.mPuzzle.isReview();
            mReviewView.setVisibility(showReview ? View.VISIBLE : View.GONE);
        }

        void unbind() {
        }

        /**
         * STATUS_ONGOING and any other value, STATUS_NEXT included, fall through to the ongoing
         * drawable.
         */
        int getIcon(int status) {
            if (status == STATUS_COMPLETE) {
                return R.drawable.shape_flag_complete;
            } else if (status == STATUS_READY) {
                return R.drawable.shape_flag_ready;
            } else if (status == STATUS_REPLAY_ONGOING) {
                return R.drawable.shape_flag_replay;
            }
            return R.drawable.shape_flag_ongoing;
        }
    }

    BlankTopicLayer(BlankPlayManager manager, int stubId, int inflatedId) {
        super(manager, stubId, inflatedId);
    }

    @Override
    void build() {
        // Guard so set() can call build() on every refresh without inflating or wiring listeners
        // twice.
        if (mView != null) return;

        super.build();
        View root = mView;

        mFinishView = root.findViewById(R.id.tv_complete);
        mFinishView.setOnClickListener(this);

        SegmentListView segListView = root.findViewById(R.id.lv_list);
        segListView.setOnItemClickListener(this);
        mListView = segListView;

        // Inflated against the list for layout params but not attached; tv_num starts empty until
        // configurePinnedHeader binds a group into it.
        View headView = mManager.mContext.getLayoutInflater().inflate(R.layout.layout_topic_segment, mListView, false);
        TextView numText = headView.findViewById(R.id.tv_num);
        numText.setText("");
        mListView.setPinnedHeaderView(headView);

        mAdapter = new TopicAdapter();
        mListView.setAdapter(mAdapter);

        mBottomBar = root.findViewById(R.id.ll_bottom_bar);
        mFilterBtn = root.findViewById(R.id.tb_filter);
    }

    @Override
    void onBackPressed() {
        // Goes back to the result screen when the manager is showing one, otherwise exits; the
        // finish button does the same.
        if (mManager.mShowResult) {
            mManager.backToResult();
        } else {
            mManager.exit(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mFinishView) {
            if (mManager.mShowResult) {
                mManager.backToResult();
            } else {
                mManager.exit(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Title rows have id 0, and so does a next row with no puzzle, so the itemId check below
        // ignores taps on both.
        Object obj = parent.getItemAtPosition(position);
        if (obj == null) return;

        TopicWrapper wrapper = (TopicWrapper) obj;
        int itemId = wrapper.id();
        if (itemId <= 0) return;

        if (wrapper.mType == TYPE_NEXT) {
            // In debug the next puzzle is written into history at once and started; otherwise
            // showNext receives both the chosen id and the current one.
            if (App.isDebug()) {
                App.dataMgr().getBlankHistoryset().put(itemId);
                mManager.showCountdown(itemId);
            } else {
                mManager.showNext(itemId, mCurrentId);
            }
        } else {
            mManager.showCountdown(itemId);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the choice as 1 or 0 in preferences, refilters the rows, then scrolls back to the
        // top over 500 ms.
        PrefUtil.setBlankFilter(mManager.mContext, isChecked ? 1 : 0);
        mAdapter.setFilter(isChecked);
        mListView.smoothScrollToPositionFromTop(0, 0, 500);
    }

    void set(int currentId) {
        build();

        mCurrentId = currentId;

        boolean filter = PrefUtil.getBlankFilter(mManager.mContext) != 0;
        List<TopicWrapper> list = createList();
        mAdapter.setList(list, filter);
        mListView.setSelection(0);
        // The count includes the three fixed rows (two titles and the next row), so the filter bar
        // appears once there are at least 11 history rows; debug builds always show it.
        mBottomBar.setVisibility(list.size() >= 14 ? View.VISIBLE : View.GONE);

        if (App.isDebug()) {
            mBottomBar.setVisibility(View.VISIBLE);
        }

        // The listener is removed while the saved state is restored so that setChecked does not
        // run onCheckedChanged, which would write the preference again and scroll.
        mFilterBtn.setOnCheckedChangeListener(null);
        mFilterBtn.setChecked(filter);
        mFilterBtn.setOnCheckedChangeListener(this);
    }

    /**
     * The order is fixed: index 0 is the next title, 1 the next row, 2 the ongoing title, then
     * history rows. TopicAdapter.setFilter and bindCategory depend on exactly three leading rows.
     * Example: with 3 history entries the list has 6 rows, the history rows are numbered 3, 2, 1,
     * and the next row is numbered 4.
     */
    List<TopicWrapper> createList() {
        // Runs first so history already holds one puzzle before it is read below, when the dataset
        // can supply one.
        ensureBlankIdiom();

        Context ctx = mManager.mContext;
        BlankDataset dataset = App.dataMgr().getBlankDataset();
        BlankHistoryset historyset = App.dataMgr().getBlankHistoryset();

        ArrayList<TopicWrapper> list = new ArrayList<>(2 + dataset.size());
        { // 类别“下一题”
            int segId = GROUP_NEXT;
            list.add(new TopicWrapper(segId, ctx.getString(R.string.topic_title_next)));
            // peekNext may return null; the next row then has id 0, is disabled, and shows the
            // empty layout.
            BlankDataset.BlankEntry entry = dataset.peekNext(historyset);
            String title = ctx.getString(R.string.topic_name_fmt, historyset.size() + 1);
            SpannableString spanTitle = new SpannableString(title);
            // Bolds the characters between the first and the last of the formatted title.
            spanTitle.setSpan(new StyleSpan(Typeface.BOLD), 1, title.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            list.add(new TopicWrapper(TYPE_NEXT, segId, spanTitle, null, entry));
        }
        { // 类别“进行中”。num与列表中的位置有关
            int segId = GROUP_ONGOING;
            list.add(new TopicWrapper(segId, ctx.getString(R.string.topic_title_ongoing)));
            List<HistoryEntry> hisList = historyset.getList();
            // Walks backwards so the latest history entry is shown first, but numbers with i + 1
            // so each label matches the entry's place in history, not its place on screen.
            for (int i = hisList.size() - 1; i >= 0; i--) {
                HistoryEntry history = hisList.get(i);
                BlankDataset.BlankEntry entry = dataset.obtain(history.id());
                String title = ctx.getString(R.string.topic_name_fmt, i + 1);
                SpannableString spanTitle = new SpannableString(title);
                spanTitle.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 1, title.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                list.add(new TopicWrapper(TYPE_ENTRY, segId, spanTitle, history, entry));
            }
        }
        return list;
    }

    // 保证空白成语个不为0
    void ensureBlankIdiom() {
        BlankHistoryset historyset = App.dataMgr().getBlankHistoryset();
        // Only an empty history is seeded. The next puzzle is added and made the last id; if the
        // dataset returns null, history stays empty.
        if (historyset.size() != 0) return;

        BlankDataset dataset = App.dataMgr().getBlankDataset();
        BlankDataset.BlankEntry entry = dataset.peekNext(historyset);
        if (entry != null) {
            historyset.put(entry.id());
            historyset.setLastId(entry.id());
        }
    }

    /**
     * One list row. Title rows carry no snapshot or puzzle, the next row carries only a puzzle,
     * and history rows carry both.
     */
    class TopicWrapper {

        int mType;
        int mGroupId;
        CharSequence mTitle;
        HistoryEntry mSnapshot;
        BlankDataset.BlankEntry mPuzzle;

        TopicWrapper(int groupId, CharSequence title) {
            this(TYPE_TITLE, groupId, title, null, null);
        }

        TopicWrapper(int type, int groupId, CharSequence title, HistoryEntry snapshot, BlankDataset.BlankEntry entry) {
            mType = type;
            mGroupId = groupId;
            mTitle = title;
            mSnapshot = snapshot;
            mPuzzle = entry;
        }

        /**
         * Prefers the history snapshot's id, then the puzzle's; returns 0 for title rows, which
         * onItemClick relies on to ignore them.
         */
        int id() {
            if (mSnapshot != null) return mSnapshot.id();
            if (mPuzzle != null) return mPuzzle.id();
            return 0;
        }

        /**
         * Checks run in order: never started (first time <= 0) is ready, score >= 100 is complete,
         * best >= 100 is replay-ongoing, anything else is ongoing. Example: score 60 with best 100
         * gives STATUS_REPLAY_ONGOING. A TYPE_ENTRY row with no snapshot counts as ready.
         */
        int getStatus() {
            int status = STATUS_NEXT;
            if (mType == TYPE_ENTRY) {
                if (mSnapshot == null) {
                    status = STATUS_READY;
                } else {
                    long time = mSnapshot.getFirstTime();
                    int score = mSnapshot.getScore();
                    int best = mSnapshot.getBest();
                    if (time <= 0) {
                        status = STATUS_READY;
                    } else if (score >= 100) {
                        status = STATUS_COMPLETE;
                    } else if (best >= 100) {
                        status = STATUS_REPLAY_ONGOING;
                    } else {
                        status = STATUS_ONGOING;
                    }
                }
            }
            return status;
        }

        CharSequence getTitle() {
            return mTitle;
        }

        /**
         * Returns null without a snapshot and an empty string when no time is recorded; otherwise
         * formats it with Utils.getTime.
         */
        CharSequence getTime() {
            if (mSnapshot == null) return null;
            long time = mSnapshot.getTime();
            if (time <= 0) return "";

            Context ctx = mManager.mContext;
            return Utils.getTime(ctx, mSnapshot.getTime());
        }

        CharSequence getDesc() {
            return BlankPlayManager.getDesc(mManager.mContext, mPuzzle, 4);
        }

    }

    class TopicAdapter extends SegmentListAdapter {

        /**
         * mOriginList is the full list from createList(); mList is the subset the list view shows,
         * rebuilt on each setFilter call.
         */
        List<TopicWrapper> mOriginList;
        ArrayList<TopicWrapper> mList = new ArrayList<>(101 * 3);
        boolean mFilter = false;

        void setList(List<TopicWrapper> list, boolean filter) {
            mOriginList = list;
            setFilter(filter);
        }

        /**
         * With the filter on, the three leading rows are always kept and lists of three or fewer
         * rows are copied as they are. A history row stays if it is the current puzzle, has no
         * snapshot, or scored under 100. Example: scores 100, 40, and a current row at 100 leave
         * the 40 row and the current row.
         */
        void setFilter(boolean filter) {
            mList.clear();
            if (!filter) {
                mList.addAll(mOriginList);
            } else {
                int totalCount = mOriginList.size();
                if (totalCount <= 1 + 1 + 1) {
                    mList.addAll(mOriginList);
                } else {
                    mList.add(mOriginList.get(0));
                    mList.add(mOriginList.get(1));
                    mList.add(mOriginList.get(2));

                    for (int i = 3; i < totalCount; i++) {
                        TopicWrapper wrapper = mOriginList.get(i);
                        if (wrapper.id() == mCurrentId) {
                            mList.add(wrapper);
                        } else {
                            HistoryEntry snap = wrapper.mSnapshot;
                            if (snap == null || snap.getScore() < 100) {
                                mList.add(wrapper);
                            }
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public TopicWrapper getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            TopicWrapper wrapper = getItem(position);
            boolean enabled = wrapper.mType == TYPE_ENTRY;
            if (wrapper.mType == TYPE_NEXT) {
                enabled = wrapper.mPuzzle != null;
            }
            return enabled;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return 3; // TYPE_TITLE, TYPE_NEXT, TYPE_ENTRY
        }

        @Override
        public int getItemViewType(int position) {
            TopicWrapper wrapper = getItem(position);
            // A missing wrapper falls back to the entry type so the return value stays a valid
            // view type.
            if (wrapper == null) return TYPE_ENTRY;
            return wrapper.mType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicWrapper wrapper = getItem(position);
            int type = getItemViewType(position);
            View view = convertView;
            // The list view only passes a convertView of the same view type, so a recycled view
            // already has the matching layout.
            if (type == TYPE_TITLE) {
                if (convertView == null) {
                    view = mManager.mContext.getLayoutInflater().inflate(R.layout.layout_topic_segment, null);
                }
                bindCategory(view, wrapper);

            } else if (type == TYPE_NEXT) {
                if (view == null) {
                    view = mManager.mContext.getLayoutInflater().inflate(R.layout.layout_topic_next, null);
                }
                bindNext(view, wrapper);
            } else {
                TopicItem holder;
                if (view == null) {
                    holder = new TopicItem(mManager.mContext);
                    view = holder.getView();
                    view.setTag(holder);
                } else {
                    holder = (TopicItem) view.getTag();
                }
                holder.bind(wrapper);
            }

            // Applies to every row type; iv_flag is looked up and may be absent, so it is only
            // toggled when the layout has one.
            boolean activate = wrapper.id() == mCurrentId;
            view.setActivated(activate);
            View flag = view.findViewById(R.id.iv_flag);
            if (flag != null) {
                flag.setVisibility(activate ? View.VISIBLE : View.INVISIBLE);
            }
            return view;
        }

        @Override
        public Object[] getSegments() {
            // No index labels are offered; segments are used only for the pinned header.
            return new String[0];
        }

        @Override
        public int getPositionForSegment(int segment) {
            // Returns the first row in the group, which is its title row because titles come
            // first; returns 0 when the group has no rows.
            int count = mList.size();
            for (int i = 0; i < count; i++) {
                TopicWrapper wrapper = mList.get(i);
                if (wrapper.mGroupId == segment) return i;
            }
            return 0;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // Binds the pinned header with the title row of whichever group holds the top visible
            // position.
            TopicWrapper wrapper = getItem(position);
            TopicWrapper grouper = getItem(getPositionForSegment(wrapper.mGroupId));
            bindCategory(header, grouper);
        }

        @Override
        public int getSegmentForPosition(int pos) {
            return mList.get(pos).mGroupId;
        }

        private void bindCategory(View view, TopicWrapper wrapper) {
            TextView nameText = view.findViewById(R.id.tv_name);
            TextView numText = view.findViewById(R.id.tv_num);
            nameText.setText(wrapper.mTitle);
            if (wrapper.mGroupId == GROUP_NEXT) {
                numText.setText(null);
            } else {
                // Subtracts the three fixed rows to give the number of history rows shown.
                // Example: 8 shown rows gives 5.
                numText.setText(String.valueOf(getCount() - 3));
            }
        }

        void bindNext(View view, TopicWrapper wrapper) {
            // With no puzzle only the empty layout shows; otherwise the entry layout gets the
            // title, description and review label.
            View empty = view.findViewById(R.id.layout_empty);
            View entry = view.findViewById(R.id.layout_entry);
            if (wrapper.mPuzzle == null) {
                empty.setVisibility(View.VISIBLE);
                entry.setVisibility(View.GONE);
            } else {
                empty.setVisibility(View.GONE);
                entry.setVisibility(View.VISIBLE);

                TextView nameText = view.findViewById(R.id.tv_name);
                TextView descText = view.findViewById(R.id.tv_desc);
                View reviewView = view.findViewById(R.id.tv_review);
                nameText.setText(wrapper.getTitle());
                descText.setText(wrapper.getDesc());

                boolean showReview = (wrapper.mPuzzle != null) && wrapper.mPuzzle.isReview();
                reviewView.setVisibility(showReview ? View.VISIBLE : View.GONE);

                // Debug builds force the ready icon onto the next row.
                if (App.isDebug()) {
                    ImageView statusView = view.findViewById(R.id.iv_status);
                    statusView.setBackgroundResource(R.drawable.shape_flag_ready);
                }
            }
        }
    }

}
