/*
 * Lists the user's saved compose entries from ComposeManager in a RecyclerView, with ad rows mixed
 * in. Entries can be deleted with a left swipe, and a tap opens ComposeActivity. The adapter, the
 * swipe callback and the ad helper all share and edit mList. A row whose tuple id is above zero is
 * an entry, and any other row is an ad placed by GDTRecyclerHelper. Entities are loaded lazily by
 * tuple id and cached in mSparseArray. That cache is cleared when the detail screen returns with a
 * last viewed id.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.byzm.R;
import com.gardetec.dict.detail.DetailQueue;
import com.prirerix.dict.advert.AdvertUtils;
import com.prirerix.dict.compose.dataset.ComposeEntity;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.compose.dataset.ComposeTuple;
import com.prirerix.dict.gdt.GDTAdapter;
import com.prirerix.dict.gdt.GDTRecyclerHelper;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.array.IntArray;
import com.prirerix.pudding.idiom.IdiomBuilder;
import com.prirerix.pudding.utils.PrettyTimeUtils;
import com.tad.AdUtils;
import com.tradplus.ads.base.GlobalTradPlus;

import java.util.List;
import java.util.Random;

public class SnippetActivity extends AppCompatActivity {

    /**
     * Opens the list from any activity without extras, since the list is read from ComposeManager
     * in onCreate.
     */
    public static final void start(Activity activity) {
        Intent intent = new Intent(activity, SnippetActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Request code for ComposeActivity, matched in onActivityResult; the two TYPE values are the
     * view types returned by getItemViewType.
     */
    static final int REQUEST_IDIOM = 1034;
    static final int TYPE_IDIOM = 0;
    static final int TYPE_AD = 1;

    Toolbar mToolbar;
    RecyclerView mRecyclerView;
    /**
     * List obtained from ComposeManager in onCreate. addADView inserts ad tuples into it and
     * swipes remove rows from it, so adapter positions index it directly.
     */
    List<ComposeTuple> mList;
    SnippetAdapter mAdapter;
    ItemTouchHelper mItemTouchHelper;
    /**
     * Cache of loaded entities keyed by tuple id, filled by obtain and cleared after the detail
     * screen reports a result.
     */
    SparseArray<ComposeEntity> mSparseArray;
    GDTRecyclerHelper mADHelper;

    ItemTouchHelper.Callback mItemTouchCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only entry rows get the LEFT swipe flag; ad rows get 0 and cannot be dismissed. Drag
            // flags are always 0.
            int swipeFlags = viewHolder instanceof SnippetHolder ? ItemTouchHelper.LEFT : 0;
            return makeMovementFlags(0, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Never called for moves, because getMovementFlags grants no drag direction.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if(!(viewHolder instanceof SnippetHolder)) {
                return;
            }

            SnippetHolder holder = (SnippetHolder) viewHolder;

            // The entity is resolved through obtain before the row is dropped, so ComposeManager
            // deletes the stored record first and then the list and adapter are updated at the
            // same position.
            int position = holder.getAdapterPosition();
            ComposeTuple tuple = mList.get(position);
            ComposeEntity entity = obtain(tuple);

            ComposeManager.getInstance().remove(entity);

            mList.remove(position);
            mAdapter.notifyItemRemoved(position);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Points the shared TradPlus instance back at this activity each time it returns to the
        // foreground.
        GlobalTradPlus.getInstance().refreshContext(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snippet);

        // Banner 广告
        new AdUtils(this, R.id.bannerContainer)
                .bannerInit();

        mList = ComposeManager.getInstance().getList();
        // The extra 11 only sizes the initial capacity; the SparseArray still grows past it.
        mSparseArray = new SparseArray<>(mList.size() + 11);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mRecyclerView = findViewById(R.id.recycler_list_view);

        // 创建布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // 创建 Adapter
        mAdapter = new SnippetAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mItemTouchHelper = new ItemTouchHelper(mItemTouchCallback);
        // Attached after setAdapter so swipes act on the adapter that owns mList.
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Runs last because attachAD hands mAdapter to the ad helper, so the adapter must already
        // exist.
        attachAD();
    }

    @Override
    public void onDestroy() {
        // Releases the ad helper before the activity is torn down, and nulls it so a second call
        // does nothing.
        if(mADHelper != null) {
            mADHelper.destroy();
            mADHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_IDIOM: {
                if(resultCode == Activity.RESULT_OK) {
                    if(data != null) {
                        // A missing extra gives -1, and only positive ids are handled, so a result
                        // without an entry id leaves the list as it is.
                        int lastId = data.getIntExtra("last_id", -1);
                        if(lastId > 0) {
                            // 定位到最后查看的条目并刷新列表
                            int position = mAdapter.indexOf(lastId);
                            // indexOf gives -1 when the entry is no longer in mList; the list is
                            // still rebound in that case, just without scrolling.
                            if(position >= 0) {
                                mRecyclerView.scrollToPosition(position);
                            }

                            // The whole list is rebound, and the cached entities dropped, because
                            // entities opened in the detail screen may have changed name, text or
                            // modified time.
                            mSparseArray.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns the cached entity when present, otherwise loads it from ComposeManager. A null
     * result is not cached, so the lookup is retried on the next bind.
     */
    ComposeEntity obtain(ComposeTuple tuple) {
        ComposeEntity entity= mSparseArray.get(tuple.getId());
        if(entity != null) {
            return entity;
        }

        entity = ComposeManager.getInstance().obtain(tuple.getId());
        if(entity != null) {
            mSparseArray.put(entity.getId(), entity);
        }

        return entity;
    }

    /**
     * Fills the shared DetailQueue with the entry ids of mList in display order, skipping ad rows.
     * For example, ids 5, an ad row (id ≤ 0), and 8 give the queue [5, 8], and tapping 8 sets
     * position 1. An id not found falls back to position 0.
     */
    void showDetail(int id) {
        // 设置详细队列
        DetailQueue queue = DetailQueue.instance();
        queue.clear();

        int size = mList.size();
        IntArray array = new IntArray(size);
        for(int i = 0; i < size; i++) {
            ComposeTuple tuple = mList.get(i);
            int curtId = tuple.getId();
            if(curtId <= 0) {
                continue;
            }

            array.add(curtId);
        }
        queue.add(array.toArray());
        int position = queue.indexOf(id);
        if(position < 0) {
            position = 0;
        }
        queue.setPosition(position);

        // 显示界面
        ComposeActivity.showForResult(this, REQUEST_IDIOM, id);
    }

    /**
     * Serves mList directly. It also implements GDTAdapter so the ad helper can insert and remove
     * ad rows.
     */
    private class SnippetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GDTAdapter{

        @Override
        public int getItemViewType(int position) {
            ComposeTuple item = mList.get(position);

            // The row type is decided only by the sign of the tuple id, matching the id test in
            // showDetail.
            return item.getId() > 0 ? TYPE_IDIOM : TYPE_AD;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Stays null only for a view type other than the two that getItemViewType returns.
            RecyclerView.ViewHolder viewHolder = null;

            LayoutInflater inflater = getLayoutInflater();
            switch (viewType) {
                case TYPE_IDIOM: {
                    View view = inflater.inflate(R.layout.layout_snippet_list_item, parent, false);
                    viewHolder = new SnippetHolder(view);
                    break;
                }

                case TYPE_AD: {
                    View view = inflater.inflate(R.layout.layout_snippet_advert_list_item, parent, false);
                    viewHolder = new ADHolder(view);
                    break;
                }
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof SnippetHolder) {
                SnippetHolder snippetHolder = (SnippetHolder) holder;
                ComposeTuple tuple = mList.get(position);
                ComposeEntity entity = obtain(tuple);
                // The entity may be null when ComposeManager has no record; bind then hides the
                // row.
                snippetHolder.bind(position, entity);
                return;
            }
            if(holder instanceof ADHolder) {
                ADHolder adHolder = (ADHolder) holder;
                ComposeTuple tuple = mList.get(position);
                adHolder.bind(position, tuple.getId());
                return;
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void addADView(GDTRecyclerHelper helper, List<View> views) {
            // The first ad goes at index 3 or 4, and each later ad 8 positions after the previous
            // one (+1 for the inserted row, +7). Example: with a random value of 0, ads land at 3,
            // 11 and 19, leaving 7 rows between them.
            int position = 0;
            for(int i = 0; i < views.size(); i++) {
                if(i == 0) {
                    position += new Random(System.currentTimeMillis()).nextInt(2) + 3;
                } else {
                    position += 7;
                }

                // Later ads stop once they would fall past the end. The first ad is always
                // inserted; with 2 entries and a first position of 3, it is clamped to index 2 and
                // appended.
                if(i > 0 && position > getItemCount()) {
                    break;
                }

                int index = position > getItemCount() ? getItemCount() : position;

                View view = views.get(i);

                // The tuple stores the helper's id for the view; ADHolder later uses that id to
                // fetch the same view back.
                mList.add(index, new ComposeTuple(mADHelper.getId(view)));
                mAdapter.notifyItemInserted(index);

                position += 1;
            }
        }

        @Override
        public void removeADView(GDTRecyclerHelper helper, View view) {
            // An id that is no longer in mList is ignored, so a repeated removal does nothing.
            int id = mADHelper.getId(view);
            int index = indexOf(id);
            if(index < 0) {
                return;
            }

            mList.remove(index);
            mAdapter.notifyItemRemoved(index);
        }

        /**
         * Linear scan returning the first row whose tuple id matches, or -1. It serves both entry
         * ids and ad ids.
         */
        int indexOf(int tupleId) {
            int size = mList.size();
            for(int i = 0; i < size; i++) {
                ComposeTuple tuple = mList.get(i);
                if(tuple.getId() == tupleId) {
                    return i;
                }
            }

            return -1;
        }
    }

    private class SnippetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mNameView;
        TextView mDateView;
        TextView mSnippetView;
        CardView mCardView;

        /**
         * Set on every bind, and may be null; onClick reads it to know which entry was tapped.
         */
        ComposeEntity mEntity;

        public SnippetHolder(View itemView) {
            super(itemView);

            mNameView = itemView.findViewById(R.id.tv_name);
            mDateView = itemView.findViewById(R.id.tv_date);
            mSnippetView = itemView.findViewById(R.id.tv_snippet);

            mCardView = itemView.findViewById(R.id.card_idiom);
            mCardView.setOnClickListener(this);
        }

        void bind(int position, ComposeEntity entity) {
            mEntity = entity;
            if(mEntity == null) {
                // A row with no entity stays in the adapter but is hidden, so positions in mList
                // stay aligned.
                itemView.setVisibility(View.GONE);
                return;
            }

            itemView.setVisibility(View.VISIBLE);
            mNameView.setText(entity.getName());
            mDateView.setText(PrettyTimeUtils.format(entity.getModified()));
            mSnippetView.setText(getText(entity));
        }

        CharSequence getText(ComposeEntity entity) {
            SpannableString string = new SpannableString(entity.getText());
            return IdiomBuilder.highlight(string, entity.getText(), entity.getName());
        }

        @Override
        public void onClick(View view) {
            if(view == mCardView) {
                // Guards hidden rows, whose entity is null.
                if(mEntity != null) {
                    showDetail(mEntity.getId());
                }

                return;
            }
        }
    }

    private class ADHolder extends RecyclerView.ViewHolder {

        CardView mContainer;

        public ADHolder(@NonNull View itemView) {
            super(itemView);

            // The ad layout reuses the card_idiom id for the card that holds the ad view.
            mContainer = itemView.findViewById(R.id.card_idiom);
        }

        void bind(int position, int id) {
            // Fetches the ad view registered under this row's tuple id and places it in the card
            // through GDTRecyclerHelper.bind.
            View adView = mADHelper.getView(id);
            GDTRecyclerHelper.bind(this.mContainer, adView);
            Log.v("AA", "adView = " + adView);
        }
    }

    void attachAD() {
        // No ads when they are disabled or the list is empty, so an empty list never receives ad
        // rows.
        if(!AdvertUtils.isEnable(this)) {
            return;
        }

        if(mList == null || mList.isEmpty()) {
            return;
        }

        if(mADHelper == null) {
            // The helper is created once and reused if attachAD runs again.
            mADHelper = GDTRecyclerHelper.createVertical(this, 1);
        }

        mADHelper.attach(mAdapter);
    }
}
