/*
 * Shows the user's idiom lookup history as a list with the most recent entry first, and lets the
 * user expand a row, open an idiom's detail, or clear the whole history. HistoryAdapter wraps each
 * HistoryEntry in a HistoryWrapper, which holds the row's expanded flag, and HistoryItem view
 * holders render those wrappers. mActivatedId marks the row last tapped or opened, and getView
 * highlights it. Opening a detail loads every listed id into the shared DetailQueue and starts
 * ComposeActivity for a result; the result's "last_id" then expands and scrolls to the idiom the
 * user ended on.
 */
package com.calvera.byzm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetec.dialog.popup.PopupDeleteDialog;
import com.gardetec.dict.dataset.HistoryDataset;
import com.gardetec.dict.dataset.HistoryDataset.HistoryEntry;
import com.gardetec.dict.dataset.IdiomDataset.IdiomEntry;
import com.gardetec.dict.dataset.IdiomDetail;
import com.gardetec.dict.detail.DetailQueue;
import com.gardetec.dict.holder.IdiomDetailItem;
import com.gardetec.dict.holder.IdiomItemExt;
import com.gardetec.dict.holder.IdiomParent;
import com.gardetec.dict.holder.IdiomWrapper;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.compose.QuickSightDialogFragment;
import com.prirerix.pudding.idiom.IdiomBuilder;
import com.tad.AdUtils;
import com.tradplus.ads.base.GlobalTradPlus;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements IdiomParent, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Starts this screen and applies the caller's enter and exit transition.
     */
    public static void show(Activity activity, int enterAnim, int exitAnim) {
        activity.startActivity(new Intent(activity, HistoryActivity.class));
        activity.overridePendingTransition(enterAnim, exitAnim);
}

    View mFinishView;
    View mClearView;
    ListView mListView;

    /**
     * Idiom id of the row drawn as activated, or -1 for none; it is set on row taps, in
     * requestDetail and from the compose result.
     */
    int mActivatedId;

    @Override
    protected void onResume(){
        super.onResume();
        // Hands this activity to the ad SDK's global instance each time the screen comes back to
        // the front.
        GlobalTradPlus.getInstance().refreshContext(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);
        //初始化广告
        new AdUtils(this, R.id.bannerContainer).bannerInit();

        mActivatedId = -1;

        mClearView = findViewById(R.id.tv_clear);
        mClearView.setOnClickListener(this);
        mFinishView = findViewById(R.id.tv_finish);
        mFinishView.setOnClickListener(this);

        mListView = findViewById(R.id.lv_list);
        mListView.setEmptyView(findViewById(R.id.tv_empty_list));
        mListView.setOnItemClickListener(this);

        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_standby, R.anim.activity_push_down_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the shared history when the screen leaves view, after any clear done here.
        App.dataMgr().accessor().saveHistory(null);
    }

    /**
     * Request code passed to ComposeActivity, so that onActivityResult only reacts to that
     * screen's result.
     */
    static final int REQUEST_IDIOM = 1034;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IDIOM && resultCode == RESULT_OK && data != null) {
            int last_id = data.getIntExtra("last_id", -1);
            // Only positive ids are handled, so a missing extra (-1) does nothing; an id no longer
            // in the list is ignored through indexOf returning -1.
            if (last_id > 0) {
                int index = mAdapter.indexOf(last_id);
                if (index >= 0) {
                    mActivatedId = last_id;
                    // Expanding through the adapter collapses every other row first, so only the
                    // returned idiom is open.
                    mAdapter.setExpanded(index, true);
                    mAdapter.notifyDataSetChanged();
                    IdiomItemExt.makeVisible(mListView, index, null);
                }
            }
        }
    }

    void init() {
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // The adapter copies the dataset's list once here, so entries added later do not appear
        // until the screen is created again.
        mAdapter = new HistoryAdapter(App.dataMgr().getHistoryDataset());
        mListView.setAdapter(mAdapter);
        // The clear button is enabled and shown only when the history has at least one row; an
        // empty list shows the empty view set in onCreate.
        mClearView.setEnabled(mAdapter.getCount() != 0);
        mClearView.setVisibility(mClearView.isEnabled() ? View.VISIBLE : View.INVISIBLE);
    }

    HistoryAdapter mAdapter;

    @Override
    public void onClick(View v) {
        if (v == mClearView) {
            popupDeleteConfirm();
        } else if (v == mFinishView) {
            onBackPressed();
        }
    }

    /**
     * Rebuilds the shared DetailQueue from the list in display order, so the compose screen can
     * page through the history around the chosen idiom.
     */
    @Override
    public void requestDetail(IdiomEntry entry) {
        // getEntry can return null when the idiom dataset has no record for the id; such a request
        // is dropped.
        if (entry == null)
            return;
        DetailQueue queue = DetailQueue.instance();
        queue.clear();
        for (HistoryWrapper wrapper : mAdapter.mList) {
            queue.add(wrapper.mEntry.id);
        }
        int index = queue.indexOf(entry.id);
        // An id not found in the queue starts paging at the first entry.
        queue.setPosition(index < 0 ? 0 : index);
        mActivatedId = entry.id;
        ComposeActivity.showForResult(this, REQUEST_IDIOM, entry.id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryWrapper wrapper = (HistoryWrapper)parent.getItemAtPosition(position);
        if (wrapper == null)
            return;
        // The currently expanded row is fetched before toggling, so it can be collapsed when
        // another row opens.
        IdiomWrapper expanded = mAdapter.getExpanded();
        wrapper.setExpanded(!wrapper.isExpanded());
        // For example, with row 2 open, tapping row 5 opens 5 and closes 2; tapping row 5 again
        // closes it and leaves no row open.
        if (wrapper.isExpanded() && expanded != null) {
            expanded.setExpanded(false);
        }
        mActivatedId = wrapper.mEntry.id;
        mAdapter.notifyDataSetChanged();
        IdiomItemExt.makeVisible(mListView, position, null);
    }

    void popupDeleteConfirm() {
        String message = getString(R.string.btn_clear_recent_search);
        PopupDeleteDialog sheet = PopupDeleteDialog.createMenuSheet(this);
        sheet.setButton(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the dialog's positive button clears the history; any other button leaves it
                // unchanged.
                if (which == DialogInterface.BUTTON_POSITIVE)
                    deleteChoice();
            }
        });
        sheet.show();
    }

    void deleteChoice() {
        // Empties both the shared history dataset and this list; the list's empty view then takes
        // over.
        mAdapter.clear();
        mClearView.setVisibility(View.INVISIBLE);
    }

    /**
     * The expanded flag lives in the wrapper rather than the row view, so it stays correct when
     * ListView recycles views.
     */
    class HistoryWrapper implements IdiomWrapper {
        HistoryEntry mEntry;
        boolean mExpanded;

        public HistoryWrapper(HistoryEntry entry) {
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
        public IdiomEntry getEntry() {
            // Looks up the idiom dataset on every call and can return null when the id has no
            // entry there.
            return App.dataMgr().getIdiomDataset().obtain(mEntry.id);
        }
        @Override
        public IdiomDetail getDetail() {
            return App.dataMgr().getIdiomDataset().getDetail(mEntry.id);
        }
    }

    class HistoryAdapter extends BaseAdapter {

        ArrayList<HistoryWrapper> mList;

        HistoryAdapter(HistoryDataset dataset) {
            // Copies the dataset's list in reverse, so its last entry becomes row 0.
            mList = new ArrayList<HistoryWrapper>(dataset.size() + 1);
            List<HistoryEntry> list = dataset.getList();
            for (int i = list.size() - 1; i >= 0; --i) {
                mList.add(new HistoryWrapper(list.get(i)));
            }
        }

        public void clear() {
            // Clears the shared dataset as well as the local rows, so the clear reaches the saved
            // history too.
            App.dataMgr().getHistoryDataset().clear();
            mList.clear();
            notifyDataSetChanged();
        }

        /**
         * Opening a row first collapses every row, which keeps at most one row expanded; closing
         * touches only the given row, and index must be inside the list.
         */
        void setExpanded(int index, boolean expanded) {
            if (expanded) {
                for (IdiomWrapper wrapper : mList)
                    wrapper.setExpanded(false);
            }
            mList.get(index).setExpanded(expanded);
        }
        /**
         * Returns the first expanded wrapper, or null when none is open.
         */
        IdiomWrapper getExpanded() {
            for (IdiomWrapper wrapper : mList) {
                if (wrapper.isExpanded())
                    return wrapper;
            }
            return null;
        }
        /**
         * Linear scan by idiom id; returns -1 when absent.
         */
        int indexOf(int id) {
            int index = 0;
            for (HistoryWrapper wrapper : mList) {
                if (wrapper.mEntry.id == id)
                    return index;
                ++index;
            }
            return -1;
        }

        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public HistoryWrapper getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row position serves as the id, since rows have no other stable key.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view carries its holder in its tag; a new holder is built when there is
            // no view or no tag.
            HistoryItem holder = (convertView == null) ? null : (HistoryItem)convertView.getTag();
            if (holder == null) {
                holder = new HistoryItem(HistoryActivity.this, HistoryActivity.this);
            }
            HistoryWrapper wrapper = getItem(position);
            holder.bind(wrapper);
            // The row whose idiom id equals mActivatedId is drawn activated, so after a tap or a
            // return from the compose screen the highlight follows that idiom.
            holder.setActivated(wrapper.mEntry.id == mActivatedId);
            return holder.getView();
        }
    }

    /**
     * Holds the views of one history row and sends its button clicks to the IdiomParent, which is
     * this activity.
     */
    class HistoryItem implements View.OnClickListener {
        IdiomParent mParent;
        private View mView;
        private View mNormalItem;
        private TextView mCalveraView;
        private View mCartoonView;
        private View mStoryView;
        private View mInfoView;
        IdiomDetailItem mExtItem;
        HistoryWrapper mWrapper;

        public HistoryItem(Activity activity, IdiomParent parent) {
            mParent = parent;
            LayoutInflater inflater = activity.getLayoutInflater();
            mView = inflater.inflate(R.layout.layout_history_item, null);
            // The holder is stored as the view's tag so getView can find it again when the view is
            // recycled.
            mView.setTag(this);

            mNormalItem = mView.findViewById(R.id.item_normal);
            mCalveraView = mView.findViewById(R.id.tv_calvera);
            mCartoonView = mView.findViewById(R.id.iv_cartoon);
            mCartoonView.setOnClickListener(this);
            mStoryView = mView.findViewById(R.id.tv_story);
            mStoryView.setOnClickListener(this);
            mInfoView = mView.findViewById(R.id.iv_info);
            mInfoView.setOnClickListener(this);

            ViewStub ext = mView.findViewById(R.id.stub_idiom_item_plus);
            // The detail part is built from a ViewStub and bound to the same wrapper in bind.
            mExtItem = new IdiomDetailItem(parent, ext);

            mWrapper = null;
        }

        public View getView() {
            return mView;
        }

        public void setActivated(boolean activated) {
            mNormalItem.setActivated(activated);
        }

        public void bind(HistoryWrapper wrapper) {
            unbind();
            mWrapper = wrapper;

            IdiomEntry entry = mWrapper.getEntry();
            // When the idiom dataset has no entry, the text stored in the history entry is shown
            // instead.
            String calvera = entry == null ? wrapper.mEntry.calvera : entry.calvera;

            mCalveraView.setText(calvera);
            int pos = App.dataMgr().getStoryDataset().index(wrapper.mEntry.id);
            // The story button is shown only when the story dataset has an index for this idiom.
            mStoryView.setVisibility(pos >= 0 ? View.VISIBLE : View.GONE);
            mCartoonView.setVisibility(View.GONE);

            mExtItem.bind(mWrapper);
        }
        public void unbind() {
            mWrapper = null;
        }
        @Override
        public void onClick(View v) {
            if (v == mStoryView) {
                // the story in the quick-look dialog, as in the idiom lists; 精读 opens the reader
                IdiomEntry entry = mWrapper.getEntry();
                QuickSightDialogFragment.start(getSupportFragmentManager(), mWrapper.mEntry.id, new int[]{IdiomBuilder.HINT_NAME, IdiomBuilder.HINT_STORY},
                        (dialog, which) -> mParent.requestDetail(entry));
            } else if (v == mCartoonView) {
            } else if (v == mInfoView) {
                // The idiom is read again at click time; a null result is ignored by
                // requestDetail.
                mParent.requestDetail(mWrapper.getEntry());
            }
        }
    }
}
