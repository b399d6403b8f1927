/*
 * Lists the hint entries from HintManager; the user can switch each entry's visibility and reorder
 * entries by dragging a handle. Edits go to the adapter's HintDataset, built from the manager's
 * dataset when the screen opens. On back, that dataset is compared with the manager's, stored and
 * saved if it differs, and the result code reports whether anything changed. Drags start only from
 * the handle, and ItemTouchHelper moves only entries marked draggable, never swapping one with a
 * fixed entry.
 */
package com.prirerix.pudding;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.byzm.R;
import com.prirerix.pudding.divider.LeadingMarginDividerItemDecoration;
import com.prirerix.pudding.idiom.dataset.HintDataset;
import com.prirerix.pudding.idiom.dataset.HintEntry;
import com.prirerix.pudding.idiom.dataset.HintManager;
import com.tad.AdUtils;
import com.tradplus.ads.base.GlobalTradPlus;

import java.util.List;

public class HintActivity extends AppCompatActivity {

    /**
     * Attached to mRecyclerView in onCreate and driven by mCallback; each holder calls startDrag
     * on it from its handle.
     */
    ItemTouchHelper mItemTouchHelper;
    RecyclerView mRecyclerView;
    Toolbar mToolbar;

    /**
     * Holds the edited dataset that onBackPressed compares against HintManager.
     */
    HintAdapter mAdapter;

    public static final void startForResult(Fragment fragment, int requestCode) {
        FragmentActivity context = fragment.getActivity();
        Intent intent = new Intent(context, HintActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalTradPlus.getInstance().refreshContext(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hint);

        AdUtils adUtils = new AdUtils(this, R.id.bannerContainer);
        adUtils.bannerInit();

        mRecyclerView = findViewById(R.id.recycler_list_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        LeadingMarginDividerItemDecoration itemDecoration = new LeadingMarginDividerItemDecoration(this);
        itemDecoration.setDrawable(getDrawable(R.drawable.shape_divider));
        // Dividers are inset by the item padding and drawn beneath the rows.
        itemDecoration.setMargin(getResources().getDimensionPixelSize(R.dimen.idiom_hint_item_padding));
        itemDecoration.setDrawOver(false);
        mRecyclerView.addItemDecoration(itemDecoration);

        // mCallback is set in a field initializer, so it already exists when onCreate builds the
        // helper.
        mItemTouchHelper = new ItemTouchHelper(mCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mAdapter = new HintAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        boolean changed = false;
        HintDataset dataset = HintManager.getInstance().getDataset();
        // Inequality means toggles or moves were made; the adapter's dataset then replaces the
        // manager's and is saved.
        if (!dataset.equals(mAdapter.mDataset)) {
            changed = true;
            HintManager.getInstance().setDataset(mAdapter.mDataset);
            HintManager.getInstance().save();
        }
        Log.w("AA", "equals = " + (!changed));
        // RESULT_OK only when the dataset changed and RESULT_CANCELED otherwise, set before
        // super.onBackPressed() finishes the activity.
        setResult(changed ? RESULT_OK : RESULT_CANCELED);

        super.onBackPressed();
    }

    private class HintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        HintDataset mDataset;

        /**
         * Built from the manager's current dataset, so the list opens as stored.
         */
        HintAdapter() {
            HintDataset dataset = HintManager.getInstance().getDataset();
            mDataset = new HintDataset(dataset);
        }

        /**
         * Removes, then inserts. With [A, B, C, D], move(1, 3) removes B to give [A, C, D], then
         * inserts it at 3 to give [A, C, D, B]; notifyItemMoved animates the same change.
         */
        public void move(int src, int dest) {
            List<HintEntry> entryList = mDataset.getList();
            entryList.add(dest, entryList.remove(src));
            notifyItemMoved(src, dest);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();

            View view = inflater.inflate(R.layout.layout_idiom_hint_item, parent, false);
            return new HintHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            HintEntry entry = mDataset.get(position);
            HintHolder dataHolder = (HintHolder) holder;
            dataHolder.bind(position, entry);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    private class HintHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mNameView;
        Switch mSwitchBtn;
        View mLineView;
        View mDragBtn;

        /**
         * The entry bound last, read by the switch click and by the drag callback to check whether
         * it can be dragged.
         */
        HintEntry mEntry;

        public HintHolder(@NonNull View itemView) {
            super(itemView);

            mNameView = itemView.findViewById(R.id.tv_name);
            mSwitchBtn = itemView.findViewById(R.id.btn_switch);
            mLineView = itemView.findViewById(R.id.iv_line);
            mDragBtn = itemView.findViewById(R.id.btn_drag);

            // Only the switch listens for clicks; a toggle writes its new checked state into the
            // bound entry.
            mSwitchBtn.setOnClickListener(this);

            mDragBtn.setClickable(true);
            mDragBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Starts the drag on touch down, since long-press dragging is off in
                    // mCallback. Returning false lets the event go on to the view's own handling.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        mItemTouchHelper.startDrag(HintHolder.this);
                        mRecyclerView.postInvalidateOnAnimation();
                    }
                    return false;
                }
            });
        }

        void bind(int position, HintEntry entry) {
            mEntry = entry;
            
            // The name is shown through the label_fmt_3 format string.
            String name = getString(R.string.label_fmt_3, entry.getName());
            mNameView.setText(name);

            mSwitchBtn.setChecked(entry.isVisible());

            // 是否可编辑，否则隐藏开关
            int viewEdit = entry.isEditable() ? View.VISIBLE : View.GONE;
            mSwitchBtn.setVisibility(viewEdit);
            // 是否可拖拽，否则隐藏横线和拖拽按钮
            int viewDrag = entry.isDraggable() ? View.VISIBLE : View.GONE;
            mLineView.setVisibility(viewDrag);
            mDragBtn.setVisibility(viewDrag);
        }

        @Override
        public void onClick(View v) {
            // The switch has already toggled when the click arrives, so visible is the state now
            // on screen.
            if (v == mSwitchBtn) {
                boolean visible = mSwitchBtn.isChecked();
                mEntry.setVisible(visible);
            }
        }
    }

    ItemTouchHelper.Callback mCallback = new ItemTouchHelper.Callback() {

        @Override
        public boolean isItemViewSwipeEnabled() {
            // Swipes and long presses are both off, which leaves the handle as the only way to
            // start a move.
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(
                @NonNull RecyclerView recyclerView,
                @NonNull RecyclerView.ViewHolder viewHolder) {

            HintHolder holder = (HintHolder) viewHolder;
            // Non-draggable entries get no movement flags and cannot be picked up; draggable ones
            // move only up or down.
            if (!holder.mEntry.isDraggable()) {
                return 0;
            }

            int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlag, 0);
        }

        @Override
        public boolean onMove(
                @NonNull RecyclerView recyclerView,
                @NonNull RecyclerView.ViewHolder viewHolder,
                @NonNull RecyclerView.ViewHolder target) {

            HintHolder holder = (HintHolder) target;
            // Refuses a swap with a non-draggable target, so fixed entries are never pushed out of
            // their positions.
            if (!holder.mEntry.isDraggable()) {
                return false;
            }

            // Adapter positions are read before the move; the adapter then reorders the list and
            // notifies the view.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            mAdapter.move(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(
                @NonNull RecyclerView.ViewHolder viewHolder,
                int direction) {
        }

        @Override
        public void onChildDraw(
                @NonNull Canvas c,
                @NonNull RecyclerView recyclerView,
                @NonNull RecyclerView.ViewHolder viewHolder,
                float dX,
                float dY,
                int actionState,
                boolean isCurrentlyActive) {

            // Lifts the dragged row to elevation 12 at full opacity while the finger is down;
            // clearView undoes this.
            if (isCurrentlyActive) {
                viewHolder.itemView.setElevation(12);
                viewHolder.itemView.setAlpha(1.0f);
            }

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onChildDrawOver(
                @NonNull Canvas c,
                @NonNull RecyclerView recyclerView,
                @Nullable RecyclerView.ViewHolder viewHolder,
                float dX,
                float dY,
                int actionState,
                boolean isCurrentlyActive) {
            super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(
                @NonNull RecyclerView recyclerView,
                @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Restores flat elevation and full opacity once the drag ends, whatever values were
            // set during it.
            viewHolder.itemView.setElevation(0);
            viewHolder.itemView.setAlpha(1.0f);
        }
    };
}
