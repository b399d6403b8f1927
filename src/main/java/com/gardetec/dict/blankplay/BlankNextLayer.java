/*
 * Shows, for one topic, a read-only list of its blank entries, each entry's word with the
 * character at its blank position replaced by a placeholder string, plus the number of unpassed
 * blanks from history. set() fills the layer and calls build() itself, which inflates the views
 * once and wires the adapter and click handlers. The back key and a tap on the topic view both
 * return to the topic saved by set(). A tap on the lock bar opens an informational dialog.
 */
package com.gardetec.dict.blankplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dialog.MessageDialog;
import com.gardetec.dict.dataset.BlankDataset;

import java.util.ArrayList;
import java.util.List;

public class BlankNextLayer extends AbstractBlankLayer implements View.OnClickListener
{
    /**
     * Topic to go back to; stored by set() and read by onBackPressed() and onClick().
     */
    int mPrevId;

    TextView mSubTitleView;
    View mTopicView;
    TextView mNumView;
    ListView mListView;
    BlankAdapter mAdapter;
    View mLockView;

    public BlankNextLayer(BlankPlayManager manager, int stubId, int inflatedId)
    {
        super(manager, stubId, inflatedId);
    }

    @Override
    void build()
    {
        // Returns early once inflated, so set() can call build() every time the layer is shown
        // without finding the views again or replacing the adapter.
        if (mView != null) return;
        super.build();
        View v = mView;
        mSubTitleView = v.findViewById(R.id.tv_sub_title);

        mTopicView = v.findViewById(R.id.tv_topic);
        mTopicView.setOnClickListener(this);

        mNumView = v.findViewById(R.id.tv_topic_count);
        mListView = v.findViewById(R.id.lv_list);
        mAdapter = new BlankAdapter();
        mListView.setAdapter(mAdapter);

        mLockView = v.findViewById(R.id.layout_preview_bar);
        mLockView.setOnClickListener(this);
    }

    @Override
    void onBackPressed()
    {
        mManager.showTopic(mPrevId);
    }

    @Override
    public void onClick(View v)
    {
        if (v == mTopicView) {
            mManager.showTopic(mPrevId);
        }
        else if (v == mLockView) {
            showLockedMessage();
        }
    }

    void set(int topicId, int prevTopicId)
    {
        // Views stay null until build() runs, so it must come before any view is touched here.
        build();
        mPrevId = prevTopicId;
        mSubTitleView.setText( BlankPlayManager.getName(mManager.mContext, topicId) );
        int count = App.dataMgr().getBlankHistoryset().getUnpassCount();

        mNumView.setText( String.valueOf(count) );
        // INVISIBLE rather than GONE keeps the count's space in the layout when it is zero.
        mNumView.setVisibility( count == 0 ? View.INVISIBLE : View.VISIBLE );

        List<String> list = createList( topicId );
        mAdapter.setList(list);
        // Scrolls back to the first row so a newly chosen topic does not open at the previous
        // topic's scroll position.
        mListView.setSelection(0);
    }

    List<String> createList(int topicId)
    {
        ArrayList<String> out = new ArrayList<>();
        BlankDataset dataset = App.dataMgr().getBlankDataset();
        BlankDataset.BlankEntry entry = dataset.obtain(topicId);
        // An unknown topicId yields an empty list, so the adapter simply shows no rows.
        if (entry == null) return out;

        String c = mManager.mContext.getString(R.string.hwfill_blank_c);
        // One builder is reused for every entry and cleared at the start of each pass.
        StringBuilder sb = new StringBuilder(11);
        for (int i = 0, n = entry.length(); i < n; ++i)
        {
            sb.delete(0, sb.length());
            String blank = entry.get(i);
            String name = BlankDataset.getName(blank);
            // Each name must have a character at this position; a position at or past the name's
            // length makes substring(pos + 1) throw.
            int pos = BlankDataset.getPosition(blank);
            // replace the character at the blank position with the placeholder
            sb.append( name.substring(0, pos) );
            // For example, a name "abcd" with position 1 becomes "a", then the placeholder, then
            // "cd".
            sb.append(c);
            sb.append( name.substring(pos + 1) );
            out.add( sb.toString() );
        }
        return out;
    }

    void showLockedMessage()
    {
        Context context = mManager.mContext;
        MessageDialog.show(context,
            context.getString(R.string.blank_lock_title),
            context.getString(R.string.blank_lock_msg),
            context.getString(R.string.btn_ok), false
        );
    }

    class BlankAdapter extends BaseAdapter
    {
        ArrayList<String> mList = new ArrayList<>();

        void setList(List<String> list)
        {
            // The items are copied into the adapter's own list, so later changes to the caller's
            // list do not alter the rows until setList() is called again.
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public String getItem(int i)
        {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public boolean isEnabled(int i)
        {
            // Together with areAllItemsEnabled(), this makes every row non-selectable and
            // non-clickable.
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // A recycled row is reused, and only a missing one is inflated.
            if (view == null) {
                LayoutInflater inflater = mManager.mContext.getLayoutInflater();
                view = inflater.inflate(R.layout.item_blank_idiom, viewGroup, false);
            }
            TextView tv = view.findViewById(R.id.tv_name);
            tv.setText( getItem(i) );

            // Rows are recycled, so the flag's visibility is set on every bind; otherwise a view
            // moved from the last row would keep its flag.
            View v = view.findViewById(R.id.tv_flag);
            tv.setVisibility(View.VISIBLE);
            // only the last item shows the flag
            v.setVisibility((i + 1) != getCount() ? View.GONE : View.VISIBLE);
            return view;
        }
    }

}
