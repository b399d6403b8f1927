/*
 * Shows a scrolling list of idioms from an array of ids, with native ad rows mixed in and one
 * highlighted "active" idiom. Each id is turned into a cached row model that builds bold keyword
 * text and joined categories, and an adapter binds those models or ad views into card rows. A tap
 * on a row, its info icon or its story button is stored in fragment fields and run 500 ms later by
 * a handler: a quick-sight dialog, a story dialog or the full detail screen. Tap counts are kept
 * in shared preferences, and every few taps a rewarded video must be watched before the action
 * runs. A host activity or ancestor fragment can act as the callback that enables swipe-to-remove
 * and date labels and hears about views and swipes.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.mitator.utils.SoftInputUtils;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.GroupDataset;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.dataset.IdiomDetail;
import com.gardetec.dict.detail.DetailQueue;
import com.prirerix.dict.advert.AdvertUtils;
import com.prirerix.dict.gdt.GDTAdapter;
import com.prirerix.dict.gdt.GDTRecyclerHelper;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.array.IntArray;
import com.prirerix.pudding.compose.QuickSightDialogFragment;
import com.prirerix.pudding.idiom.IdiomBuilder;
import com.prirerix.pudding.utils.PrettyTimeUtils;
import com.tad.IdUtils;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import java.util.List;
import java.util.Random;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class IdiomFragment extends Fragment implements QuickSightDialogFragment.OnQuickSightListener{

    /**
     * Host hooks found in onAttach or onAttachFragment; swipe and time flags are read when the
     * list and each row holder are built, and the id passed is always an idiom id.
     */
    public interface IdiomAdapterCallback {
        boolean isSwipeEnabled();
        boolean isTimeEnabled();
        long getTime(int id);
        void onBrowse(int id);
        void onSight(int id);
        void onSwiped(int id);
    }

    //--------------------------------------------------------
    // IdiomItem
    //--------------------------------------------------------

    private class IdiomItem {
        /**
         * The entry comes from the idiom dataset and may be null for an id it cannot resolve;
         * every getter then falls back to 0 or "".
         */
        IdiomDataset.IdiomEntry mEntry;
        CharSequence mName;

        IdiomItem(IdiomDataset.IdiomEntry mEntry) {
            this.mEntry = mEntry;
        }

        IdiomDataset.IdiomEntry getEntry() {
            return mEntry;
        }

        int getId() {
            return mEntry == null ? 0 : mEntry.id;
        }

        /**
         * With a keyword, its first match in the name is made bold and 1.1 times larger, e.g.
         * keyword of length 2 found at index 1 spans 1 to 3. Only this highlighted text is cached
         * in mName; setArray clears the whole item cache so a new keyword rebuilds it.
         */
        CharSequence getName() {
            if (mEntry == null) {
                return "";
            }

            if (mName != null) {
                return mName;
            } else if (TextUtils.isEmpty(mKeyword)) {
                return mEntry.calvera;
            }

            String calvera = mEntry.calvera;

            int begin = calvera.indexOf(mKeyword);
            if (begin < 0) {
                return mEntry.calvera;
            }

            int end = begin + mKeyword.length();

            SpannableString text = new SpannableString(calvera);
            text.setSpan(new StyleSpan(Typeface.BOLD), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new RelativeSizeSpan(1.1f), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return (mName = text);
        }

        String getPinYin() {
            return mEntry == null ? "" : mEntry.pinyin;
        }

        /**
         * Categories are joined with a separator, e.g. ["A", "B"] becomes "A、B"; the loop leaves
         * one trailing separator and deleteCharAt drops it, while an empty or null list returns ""
         * before the loop.
         */
        CharSequence getCategory() {
            if (mEntry == null) {
                return "";
            }

            List<String> list = mCategoryDs.getCategory(mEntry.id);
            if (list == null || list.isEmpty()) {
                return "";
            }

            // 用顿号连接各个分类
            StringBuilder builder = new StringBuilder();
            for (String value : list) {
                builder.append(value);
                builder.append("、");
            }
            if (builder.length() != 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            return builder;
        }

    }

    //--------------------------------------------------------
    // IdiomAdapter
    //--------------------------------------------------------

    static final int TYPE_IDIOM = 0;
    /**
     * A view type of its own, so ad rows get their own layout and holder and are never bound as
     * idioms.
     */
    static final int TYPE_AD = 1;
    /**
     * Owns the ad views; each ad is kept in mArray as the id this helper gives its view, and the
     * adapter maps such ids back to views.
     */
    GDTRecyclerHelper mADHelper;

    /**
     * Row list is mArray itself, so idiom ids and ad ids share one index space and every insert or
     * remove there must be followed by the matching notify call.
     */
    private class IdiomAdapter extends RecyclerView.Adapter implements GDTAdapter{

        /**
         * Linear search over row ids; returns -1 when the id is not listed, which callers check
         * before scrolling or notifying.
         */
        int indexOf(int id) {
            int size = getItemCount();
            for (int i = 0; i < size; i++) {
                if (mArray.get(i) == id) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Ids above zero are idioms; any other value in the array is treated as an ad slot.
         */
        @Override
        public int getItemViewType(int position) {
            if (mArray.get(position) > 0) {
                return TYPE_IDIOM;
            }

            return TYPE_AD;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = getLayoutInflater();
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case TYPE_IDIOM:
                    View view = inflater.inflate(R.layout.layout_idiom_list_item, parent, false);
                    holder = new IdiomHolder(view);
                    break;
                case TYPE_AD:
                    view = inflater.inflate(R.layout.layout_gdt_list_item, parent, false);
                    holder = new ADHolder(view);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Log.e("IdiomItem","position:"+position);
            int id = mArray.get(position);
            if (holder instanceof IdiomHolder) {
                // Row models come from the fragment's cache, so rebinding the same id reuses its
                // built name text.
                IdiomItem item = obtain(id);
                ((IdiomHolder) holder).bind(position, item);
            } else if (holder instanceof ADHolder) {
                ((ADHolder)holder).bind(position, id);
            }
        }

        @Override
        public int getItemCount() {
            return mArray == null ? 0 : mArray.size();
        }

        @Override
        public void addADView(GDTRecyclerHelper helper, List<View> views) {
            // Ads go a random 3 to 5 rows after the current position, then every 8th slot. E.g. 20
            // rows, current 0, random 4: first ad at 4 (21 rows), next at 12 (22 rows), next at 20
            // (23 rows), next would be 28, which is past the end and stops. Only the first ad is
            // clamped to the end of a short list.
            if (getItemCount() < 3) {
                return; // 成语太少，不加载广告
            }

            // 广告位置随机
            Random rand = new Random(System.currentTimeMillis());
            int startPos = rand.nextInt(3) + 3;
            startPos += getCurrentPosition();

            for (int i = 0; i < views.size(); i++) {

                if ((i > 0) && (startPos > getItemCount())) { // 不要连着加载广告
                    break;
                }

                if (startPos > getItemCount()) {
                    startPos = getItemCount();
                }

                View view = views.get(i);
                mArray.add(startPos, mADHelper.getId(view));
                mAdapter.notifyItemInserted(startPos);

                startPos += 7;
                startPos++;
            }
        }

        @Override
        public void removeADView(GDTRecyclerHelper helper, View view) {
            // Finds the ad's row by the id the helper gave its view and drops it from both the
            // array and the list.
            int id = mADHelper.getId(view);
            int pos = mArray.indexOf(id);
            mArray.remove(pos);
            mAdapter.notifyItemRemoved(pos);
        }
    }

    //--------------------------------------------------------
    // idiom view holder
    //--------------------------------------------------------

    private class ADHolder extends RecyclerView.ViewHolder {

        /**
         * Ad views are placed into the same card container id the idiom layout uses.
         */
        CardView mContainer;

        public ADHolder(View view) {
            super(view);
            mContainer = view.findViewById(R.id.card_idiom);
        }

        /**
         * Position is unused; the id alone picks the ad view the helper holds.
         */
        void bind(int pos, int id) {
            View view = mADHelper.getView(id);
            GDTRecyclerHelper.bind(mContainer, view);
        }
    }

    /**
     * One listener handles the whole row, the info icon and the story button; onClick tells them
     * apart later by the view it receives.
     */
    private class IdiomHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView mCardView;
        TextView mPinYinView;
        TextView mCategoryView;
        TextView mNameView;
        TextView mStoryBtn;
        ImageView mInfoView;
        TextView mDateView;

        IdiomItem mItem;

        public IdiomHolder(View view) {
            super(view);
            mCardView = view.findViewById(R.id.card_idiom);
            mPinYinView = view.findViewById(R.id.tv_pinyin);
            mCategoryView = view.findViewById(R.id.tv_category);
            mNameView = view.findViewById(R.id.tv_name);
            mStoryBtn = view.findViewById(R.id.btn_story);
            mStoryBtn.setOnClickListener(this);
            mInfoView = view.findViewById(R.id.iv_info);
            mInfoView.setOnClickListener(this);

            // Date widgets are shown only when the callback exists and asks for time at
            // construction; otherwise mDateView stays null and bind skips the date.
            if (mAdapterCallback != null && mAdapterCallback.isTimeEnabled()) {
                mDateView = view.findViewById(R.id.tv_date);
                view.findViewById(R.id.bottom_separator).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_date).setVisibility(View.VISIBLE);
            }
            view.setOnClickListener(this);
        }

        /**
         * Colours switch on whether the row is the active idiom; both branches set every colour
         * because holders are reused between rows.
         */
        void bind(int position, IdiomItem item) {

            mItem = item;

            // An id the dataset cannot resolve leaves the entry null: its lines log "" and the row
            // shows empty texts.
            Log.e("IdiomItem","=========================");
            Log.e("IdiomItem",item.getPinYin());
            Log.e("IdiomItem",item.getEntry() == null ? "" : item.getEntry().pinyin);

            Log.e("IdiomItem",item.getName()+"");
            Log.e("IdiomItem",item.getEntry() == null ? "" : item.getEntry().calvera);

            Log.e("IdiomItem",item.getEntry() == null ? "" : item.getEntry().id+"");
            Log.e("IdiomItem",item.getId()+"");

            Log.e("IdiomItem",item.getCategory()+"");

            mPinYinView.setText(item.getPinYin());
            mCategoryView.setText(item.getCategory());
            mNameView.setText(item.getName());
            mStoryBtn.setVisibility(hasStory(item.getId()) ? View.VISIBLE : View.GONE);

            // The callback gives the time for this id and PrettyTimeUtils turns it into display
            // text.
            if (mDateView != null)
            {
                String time = PrettyTimeUtils.format(mAdapterCallback.getTime(item.getId()));
                mDateView.setText(time);
            }

            if (mActivateId == item.getId()) {
                mCardView.setCardBackgroundColor(mHighlightColor);
                mPinYinView.setTextColor(mActiveHintColor);
                mCategoryView.setTextColor(mActiveHintColor);
                mNameView.setTextColor(mActiveTextColor);
                mStoryBtn.setTextColor(mActiveTextColor);
                mStoryBtn.setBackgroundTintList(ColorStateList.valueOf(mActiveTextColor));
                // A null tint mode on the active row stops the SRC_IN tint set on normal rows from
                // being applied to the info icon.
                mInfoView.setImageTintMode(null);
                if (mDateView != null) {
                    mDateView.setTextColor(mActiveHintColor);
                }
            } else {
                mCardView.setCardBackgroundColor(Color.WHITE);
                mPinYinView.setTextColor(mHintColor);
                mCategoryView.setTextColor(mHintColor);
                mNameView.setTextColor(mTextColor);
                mStoryBtn.setTextColor(mTextColor);
                mStoryBtn.setBackgroundTintList(ColorStateList.valueOf(mTextColor));
                mInfoView.setImageTintMode(PorterDuff.Mode.SRC_IN);
                if (mDateView != null) {
                    mDateView.setTextColor(mHintColor);
                }
            }
        }

        @Override
        public void onClick(View v) {

            // The tapped view and this holder's parts are copied to fragment fields because the
            // action runs later in the handler, after the holder may have been rebound.
            vTemp = v;
            mInfoViewTemp = mInfoView;
            mItemTemp = mItem;
            mStoryBtnTemp = mStoryBtn;

            // The tap count persists in the "setting" preferences; it is only raised when an
            // action actually runs in the handler.
            lookTimes = userSettings.getInt("lookTimes",IdUtils.deflookTime);
            Log.e("TpReward","lookTimes:"+lookTimes);
            if (isStartReward)
            {
                boolean isReadyRewardAd = tpReward.isReady();
                // A tap is gated when the count is above the threshold and a multiple of the
                // interval and a video is ready: the dialog starts the ad and the action waits for
                // onAdClosed after a reward. Without a reward the count is unchanged, so the next
                // tap is gated again.
                if (isReadyRewardAd && (lookTimes > IdUtils.lookTimes) && (lookTimes % IdUtils.intervalTimes == 0))
                {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setTitle("获取奖励")
                            .setMessage("观看视频获取奖励，即可学习更多成语！")
                            .setCancelable(false)
                            .setPositiveButton("好的", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    tpReward.showAd(getActivity(), "");
                                }
                            })
                            .create();
                    dialog.show();
                }
                else {
                    // A due tap with no video ready starts loading one but still lets the action
                    // run.
                    if (!isReadyRewardAd && (lookTimes > IdUtils.lookTimes) && (lookTimes % IdUtils.intervalTimes == 0))
                    {
                        filltpRewardAd();
                    }
                    firstAction();
                }
            }
            else {
                firstAction();
            }
        }

    }

    // ------------------------------------------------------------
    // IdiomFragment
    // ------------------------------------------------------------

    int mActivateId = 0;
    /**
     * Created only when the callback allows swiping at activity creation.
     */
    ItemTouchHelper mItemTouchHelper;
    IdiomAdapterCallback mAdapterCallback;
    IdiomAdapter mAdapter;
    /**
     * Row ids in display order: idiom ids above zero plus ad ids inserted by addADView.
     */
    IntArray mArray = null;
    GroupDataset mCategoryDs;
    RecyclerView mRecyclerView;
    /**
     * Cache of row models by idiom id, cleared when a new array and keyword arrive.
     */
    SparseArray<IdiomItem> mIdiomArray = new SparseArray<>(1003);

    int mHighlightColor;
    int mActiveTextColor;
    int mActiveHintColor;
    int mTextColor;
    int mHintColor;
    String mKeyword = "";

    /**
     * Request code matched in onActivityResult for the detail screen.
     */
    static final int REQUEST_IDIOM = 1034;

    /**
     * Packs the keys read back in onViewCreated and onActivityCreated.
     */
    public void setArguments(int activateId, int[] array, boolean overScroll) {
        Bundle bundle = new Bundle();
        bundle.putInt("activateId", activateId);
        bundle.putIntArray("array", array);
        bundle.putBoolean("overScroll", overScroll);
        super.setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Preferences and the reward switch are read here, before any row can be tapped.
        userSettings = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        isStartReward = IdUtils.isStartRewardAd();
        return inflater.inflate(R.layout.fragment_idiom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int mState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Keyboard is hidden only when a drag starts from rest, not on every scroll state
                // change.
                if ((mState == RecyclerView.SCROLL_STATE_IDLE) && (newState == RecyclerView.SCROLL_STATE_DRAGGING)) {
                    SoftInputUtils.hide(getActivity());
                }

                mState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Without arguments there is no overscroll; with arguments that lack the key it defaults
        // to on.
        boolean overScroll = false;
        if (this.getArguments() != null) {
            overScroll = getArguments().getBoolean("overScroll", true);
        }
        if (overScroll) {
            OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.w("IdiomFragment", "onActivityCreated");
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The argument array is wrapped once; later setArray calls replace mArray.
            int[] array = bundle.getIntArray("array");
            mArray = new IntArray(array);
            mActivateId = bundle.getInt("activateId", 0);
        }
        if (mArray == null) {
            mArray = new IntArray(0);
        }

        Resources resources = getResources();
        mCategoryDs = App.dataMgr().getGroupDataset(GroupDataset.GroupType.Category);
        mHighlightColor = resources.getColor(R.color.idiom_highlight_color);
        mActiveTextColor = resources.getColor(R.color.action_bar_text_color);
        mTextColor = Color.BLACK;
        mActiveHintColor = resources.getColor(R.color.idiom_active_hint_color);
        mHintColor = resources.getColor(R.color.idiom_hint_color);

        mAdapter = new IdiomAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Position 0 is already on screen, so only later positions scroll.
        if (mActivateId > 0) {
            int activePosition = mAdapter.indexOf(mActivateId);
            if (activePosition > 0) {
                mRecyclerView.scrollToPosition(activePosition);
            }
        }

        // Swiping is set up once; a callback found after this point does not attach it.
        if (mAdapterCallback != null && mAdapterCallback.isSwipeEnabled()) {
            mItemTouchHelper = new ItemTouchHelper(mItemTouchCallback);
            mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        }

        // Ads can be inserted only now that the adapter and array exist.
        attachAD();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Log.w("IdiomFragment", "onAttach");
        // The host activity is used only when no callback is set yet; rows are rebound so they see
        // it.
        if (mAdapterCallback == null) {
            if (context instanceof IdiomAdapterCallback) {
                mAdapterCallback = (IdiomAdapterCallback) context;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);

        Log.w("IdiomFragment", "onAttachFragment");
        if (mAdapterCallback != null) {
            return;
        }

        // Walks up from the attached child through its parents to the first fragment that
        // implements the callback.
        while (childFragment != null) {

            if (childFragment instanceof IdiomAdapterCallback) {
                mAdapterCallback = (IdiomAdapterCallback) childFragment;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }

            childFragment = childFragment.getParentFragment();
        }
    }

    @Override
    public void onStop() {
        App.dataAccessor().saveFavorite(null);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mADHelper != null) {
            mADHelper.destroy();
            mADHelper = null;
        }
        // A tap's delayed action must not run once the fragment is gone.
        handler.removeMessages(0);

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen returns the last idiom shown as "last_id"; it becomes the active row
        // and is scrolled to, and all rows are rebound to move the highlight.
        if (requestCode == REQUEST_IDIOM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int lastId = data.getIntExtra("last_id", -1);
                if (lastId > 0) {
                    mActivateId = lastId;
                    int position = mAdapter.indexOf(lastId);
                    if (position >= 0) {
                        mRecyclerView.scrollToPosition(position);
                    }

                    mAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    @Override
    public void onClick(QuickSightDialogFragment dialog, int which) {
        IdiomDetail detail = dialog.getDetail();
        if (detail == null) {
            return;
        }

        int idiomId = detail.getId();
        // Only the view action is handled; it opens the full detail screen for the dialog's idiom.
        switch (which) {
            case QuickSightDialogFragment.ACTION_VIEW: {
                showDetail(idiomId);
            }
            break;
        }
    }

    ItemTouchHelper.Callback mItemTouchCallback = new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            int dragFlags = 0;
            // Only idiom rows can be swiped, and only to the left; ad rows and dragging are
            // disabled.
            int swipeFlags = viewHolder instanceof IdiomHolder ? ItemTouchHelper.LEFT : 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            if (!(viewHolder instanceof IdiomHolder)) {
                return;
            }

            IdiomHolder holder = (IdiomHolder) viewHolder;
            int idiomId = holder.mItem.getId();
            if (mAdapterCallback != null) {
                mAdapterCallback.onSwiped(idiomId);
            }

            // The callback hears first, then the row is removed from mArray at its adapter
            // position so the array and the list stay aligned.
            int position = holder.getAdapterPosition();
            mArray.remove(position);
            mAdapter.notifyItemRemoved(position);
        }
    };

    /**
     * Scans attached rows in layout order; bottom greater than height means the row's top edge
     * lies below the list's top, so the first idiom row not cut off at the top is returned, or 0
     * when none is found.
     */
    public int peekIdiomId() {

        int count = mRecyclerView.getChildCount();
        View view;
        for (int i = 0; i < count; i++) {

            view = mRecyclerView.getChildAt(i);
            if (view.getBottom() > view.getHeight()) {
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findContainingViewHolder(view);
                if (viewHolder instanceof IdiomHolder) {
                    int idiomId = ((IdiomHolder) viewHolder).mItem.getId();
                    if (idiomId > 0) {
                        return idiomId;
                    }
                }
            }
        }

        return 0;
    }

    public int getActivateId() {
        return mActivateId;
    }

    /**
     * Ids not in the list are ignored.
     */
    public void setCurrentIdiom(int idiomId) {
        int position = mAdapter.indexOf(idiomId);
        if (position < 0) {
            return;
        }

        // The idiom jumped to becomes the active one, which the hosts save as their anchor.
        mActivateId = idiomId;
        mAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(position);

        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Offset 0 puts the row at the top, where scrollToPosition alone only brings it into view.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Resets the cache, since cached names carry the old keyword's highlight, and clears the
     * active idiom. Animation and scroll run only once the adapter exists; ads are attached again
     * for the new rows.
     */
    public void setArray(String keyword, int[] array) {
        mArray = new IntArray(array);
        mKeyword = keyword;

        mIdiomArray.clear();
        mActivateId = 0;
        if (mAdapter != null) {

            LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_from_bottom);
            mRecyclerView.setLayoutAnimation(animationController);

            mAdapter.notifyDataSetChanged();

            mRecyclerView.scheduleLayoutAnimation();
            mRecyclerView.scrollToPosition(0);
        }

        attachAD();
    }

    public void setArray(int[] array) {
        setArray("", array);
    }

    /**
     * Non-positive ids, such as ad slots, are ignored. Only the old and new active rows are
     * rebound to move the highlight.
     */
    void quickSight(int id) {
        if (id <= 0) {
            return;
        }

        if (mAdapterCallback != null) {
            mAdapterCallback.onSight(id);
        }

        QuickSightDialogFragment.start(getChildFragmentManager(), id, false, this);

        int oldPosition = mAdapter.indexOf(mActivateId);
        mActivateId = id;
        int newPosition = mAdapter.indexOf(mActivateId);
        if (oldPosition != newPosition) {
            if (oldPosition >= 0) {
                mAdapter.notifyItemChanged(oldPosition);
            }
            if (newPosition >= 0) {
                mAdapter.notifyItemChanged(newPosition);
            }
        }
    }

    void quickStory(int id) {

        if (id <= 0) {
            return;
        }

        // Opens the same dialog limited to the name and story hints; unlike quickSight it does not
        // report to the callback.
        QuickSightDialogFragment.start(getChildFragmentManager(), id, new int[]{
                IdiomBuilder.HINT_NAME,
                IdiomBuilder.HINT_STORY,
        }, this);

        int oldPosition = mAdapter.indexOf(mActivateId);
        mActivateId = id;
        int newPosition = mAdapter.indexOf(mActivateId);
        if (oldPosition != newPosition) {
            if (oldPosition >= 0) {
                mAdapter.notifyItemChanged(oldPosition);
            }
            if (newPosition >= 0) {
                mAdapter.notifyItemChanged(newPosition);
            }
        }
    }

    void showDetail(int id) {

        if (mAdapterCallback != null) {
            mAdapterCallback.onSight(id);
        }

        // The shared detail queue gets only idiom ids, ad slots left out, so the detail screen can
        // page through this list starting at the tapped idiom.
        DetailQueue queue = DetailQueue.instance();
        queue.clear();
        int size = mArray.size();
        IntArray array = new IntArray(size);
        for (int i = 0; i < size; i++) {
            int idiomId = mArray.get(i);
            if (idiomId > 0) {
                array.add(idiomId);
            }
        }

        queue.add(array.toArray());
        int position = queue.indexOf(id);
        // An id not found in the queue starts paging from its first entry.
        queue.setPosition(position < 0 ? 0 : position);
        mActivateId = id;

        ComposeActivity.showForResult(this, REQUEST_IDIOM, id);
    }

    /**
     * Returns the cached model or builds one from the idiom dataset.
     */
    IdiomItem obtain(int id) {

        IdiomItem item = mIdiomArray.get(id);
        if (item != null) {
            return item;
        }

        IdiomDataset idiomDs = App.dataMgr().getIdiomDataset();
        IdiomDataset.IdiomEntry entry = idiomDs.obtain(id);
        item = new IdiomItem(entry);
        // Items with a null entry are cached too, so the dataset is asked once per id.
        mIdiomArray.put(id, item);
        return item;
    }

    /**
     * True when the story dataset has an index for the id; it controls the story button.
     */
    boolean hasStory(int idiomId) {
        return App.dataMgr().getStoryDataset().index(idiomId) >= 0;
    }

    /**
     * Base row for ad placement: the active idiom's position, else the first attached row's
     * adapter position, else 0.
     */
    int getCurrentPosition() {

        if (mActivateId > 0 && mArray != null) {
            int position = mArray.indexOf(mActivateId);
            return position < 0 ? 0 : position;
        }

        if (mRecyclerView == null) {
            return 0;
        }

        int count = mRecyclerView.getChildCount();
        if (count == 0) {
            return 0;
        }

        if (count > 0) {
            View view = mRecyclerView.getChildAt(0);
            RecyclerView.ViewHolder holder = mRecyclerView.findContainingViewHolder(view);
            return holder.getAdapterPosition();
        }

        return 0;
    }

    /**
     * Ads need a live activity, ads enabled and a non-empty list; the helper is created once and
     * reused for later arrays.
     */
    void attachAD() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!AdvertUtils.isEnable(activity)) {
            return;
        }

        if (mArray == null || mArray.isEmpty()) {
            return;
        }

        if (mADHelper == null) {
            mADHelper = GDTRecyclerHelper.createHorizontal(getActivity(), 1);
        }

        mADHelper.attach(mAdapter);
    }

    /**
     * Reward state: tpReward is created on first fill; isAdReward is set by onAdReward and
     * consumed by onAdClosed.
     */
    TPReward tpReward;
    boolean isStartReward;
    boolean isAdReward;
    SharedPreferences userSettings;
    int lookTimes;

    /**
     * Delays the stored tap by 500 ms through the handler; message code 0 is what onDestroy
     * removes.
     */
    public void firstAction()
    {
        handler.sendEmptyMessageDelayed(0, 500);
    }
    /**
     * Copies of the last tapped view and its holder's parts, read by the handler.
     */
    View vTemp;
    ImageView mInfoViewTemp;
    IdiomItem mItemTemp;
    TextView mStoryBtnTemp;

    /**
     * Runs the stored tap: it raises the saved count from the value read at tap time, then picks
     * the action by which view was tapped; a tap on the row itself opens the detail screen.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            userSettings.edit().putInt("lookTimes", (lookTimes+1)).commit();
            if (vTemp == mInfoViewTemp) {
                quickSight(mItemTemp.getId());
            } else if (vTemp == mStoryBtnTemp) {
                quickStory(mItemTemp.getId());
            } else {
                showDetail(mItemTemp.getId());
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each resume tops up the rewarded video so it can be ready for the next due tap.
        filltpRewardAd();
    }

    /**
     * Does nothing when rewards are off. The video object is created once, a load starts only when
     * none is ready, and each call replaces the listener.
     */
    private void filltpRewardAd()
    {
        if (!isStartReward)
        {
            return;
        }
        Log.e("TpReward","filltpRewardAd");
        if (tpReward == null)
        {
            tpReward = new TPReward(getActivity(), IdUtils.rewardId);
            Log.e("TpReward","new TPReward");
        }

        if (!tpReward.isReady())
        {
            tpReward.loadAd();
            Log.e("TpReward","loadAd TPReward");
        }

        tpReward.setAdListener(new RewardAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
            }

            @Override
            public void onAdFailed(TPAdError tpAdError) {
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
            }

            @Override
            public void onAdVideoStart(TPAdInfo tpAdInfo) {
            }

            @Override
            public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
            }

            @Override
            public void onAdVideoEnd(TPAdInfo tpAdInfo) {
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {

                // Closing after a reward resets the flag and runs the waiting tap; closing without
                // one shows a failure toast and drops the tap.
                if (isAdReward)
                {
                    isAdReward = false;
                    firstAction();
                }
                else {
                    Toast.makeText(getActivity(),"获取奖励失败",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAdReward(TPAdInfo tpAdInfo) {

                // Marks the reward so onAdClosed runs the tap.
                isAdReward = true;

                Toast.makeText(getActivity(),"恭喜成功获得奖励",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
