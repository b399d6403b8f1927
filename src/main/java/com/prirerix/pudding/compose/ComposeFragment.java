/*
 * Shows idiom pages side by side in a horizontal list that snaps to one page at a time, with
 * advert pages mixed in. From the current page the user can favorite, share, edit, add a memo or
 * restyle it. The id list mArray drives the pages: setIdiom fills it before onActivityCreated
 * builds the adapter, each entry above zero is an idiom id and any other value is an advert key,
 * and mPosition tracks the snapped entry. Page text is built lazily through obtainItem and styled
 * from the shared Format paragraph. Format events update that paragraph and rebind every page
 * while the fragment is started, and results from the edit, memo and hint screens come back
 * through onActivityResult to refresh the affected pages.
 */
package com.prirerix.pudding.compose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.dataset.IdiomDetail;
import com.gardetec.dict.detail.DetailQueue;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.prirerix.dict.EditActivity;
import com.prirerix.dict.MemoEditActivity;
import com.prirerix.dict.advert.AdvertUtils;
import com.prirerix.dict.gdt.GDTAdapter;
import com.prirerix.dict.gdt.GDTRecyclerHelper;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.HintActivity;
import com.prirerix.pudding.ShareActivity;
import com.prirerix.pudding.array.IntArray;
import com.prirerix.pudding.compose.event.FormatAlignmentEvent;
import com.prirerix.pudding.compose.event.FormatBackgroundEvent;
import com.prirerix.pudding.compose.event.FormatColorEvent;
import com.prirerix.pudding.compose.event.FormatCompleteEvent;
import com.prirerix.pudding.compose.event.FormatFontEvent;
import com.prirerix.pudding.compose.event.FormatFrameEvent;
import com.prirerix.pudding.compose.event.FormatPaddingEvent;
import com.prirerix.pudding.compose.event.FormatSchemeEvent;
import com.prirerix.pudding.compose.event.FormatSpacingEvent;
import com.prirerix.pudding.compose.event.FormatTextSizeEvent;
import com.prirerix.pudding.compose.format.Format;
import com.prirerix.pudding.compose.format.TextFormat;
import com.prirerix.pudding.font.dataset.FontManager;
import com.prirerix.pudding.frame.dataset.FrameEntry;
import com.prirerix.pudding.frame.dataset.FrameManager;
import com.prirerix.pudding.idiom.IdiomBackgroundSpan;
import com.prirerix.pudding.idiom.IdiomBuilder;
import com.prirerix.pudding.idiom.IdiomClickableSpan;
import com.prirerix.pudding.idiom.IdiomFormatUtils;
import com.prirerix.pudding.idiom.IdiomTabStopSpan;
import com.prirerix.pudding.idiom.dataset.HintManager;
import com.prirerix.pudding.scheme.dataset.SchemeEntry;
import com.prirerix.pudding.seamless.Verifier;
import com.prirerix.pudding.utils.WindowUtils;
import com.prirerix.pudding.widget.PreviewLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click, toolbar menu and quick-sight listener, so each of these actions works on
 * the page given by getCurrentId.
 */
public class ComposeFragment extends Fragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener, QuickSightDialogFragment.OnQuickSightListener {

    /**
     * Request codes passed to the started activities; onActivityResult matches them to choose
     * which refresh to run.
     */
    static final int REQUEST_HINT            = 0x1001;
    static final int REQUEST_EDIT            = 0x1002;
    static final int REQUEST_MEMO            = 0x1003;

    /**
     * View types returned by IdiomAdapter, chosen from the sign of each mArray entry rather than
     * from a separate list.
     */
    static final int TYPE_IDIOM = 0;
    static final int TYPE_AD = 1;

    /**
     * Builds styled text from idiom details; obtainItem creates it on first use, and a
     * hint-settings result replaces it.
     */
    IdiomBuilder mBuilder;
    IdiomAdapter mAdapter;
    /**
     * Created once in attachAD and released in onDestroy; it also maps advert views to the integer
     * keys stored in mArray.
     */
    GDTRecyclerHelper mADHelper;
    /**
     * Syncs mPosition only once scrolling settles, so the title, favorite icon and browse record
     * update once per page rather than once per frame.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener(){

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // getCurrentPosition can report -1 while an adapter update is pending; setPosition
            // ignores out-of-range values.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int position = getCurrentPosition();
                if (mPosition != position) {
                    setPosition(position);
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    PagerSnapHelper mSnapHelper;

    Toolbar mToolbar;
    RecyclerView mRecyclerView;
    View mBottomSheetLayout;
    View mBottomSheetContainer;

    View mEditBtn;

    /**
     * Callback through which mADHelper inserts and removes advert entries in mArray, keeping the
     * adapter notified of each change.
     */
    GDTAdapter mAdAdapter = new GDTAdapter(){

        @Override
        public void addADView(GDTRecyclerHelper helper, List<View> list) {
            Log.w("AA", "" + list.size());
            Random random = new Random(System.currentTimeMillis());
            int offset = random.nextInt(3);
            // Adverts start right after the visible page and are spaced eight slots apart. For
            // example, on page 2 of 7 with two advert views, the first goes to slot 3 and start
            // becomes 11; the count is now 8, so the loop stops there.
            int start = getCurrentPosition() + 1;
            for (int index = 0; index < list.size(); index++) {
                // The first view is always inserted, clamped to the end by the next line; later
                // views go in only while their slot is within range.
                if ((index > 0) && (start > mAdapter.getItemCount())) {
                    break;
                }
                int pos = start > mAdapter.getItemCount() ? mAdapter.getItemCount() : start;

                View child = list.get(index);
                // The key goes into mArray before notifyItemInserted so the adapter sees the new
                // count; ADHolder.bind later passes this key to mADHelper.getView.
                mArray.add(pos, mADHelper.getId(child));

                mAdapter.notifyItemInserted(pos);

                start += 7 + 1;
            }
        }

        // Finds the slot holding this view's key and removes it from both mArray and the adapter,
        // so positions stay aligned.
        @Override
        public void removeADView(GDTRecyclerHelper helper, View v) {
            int id = mADHelper.getId(v);
            int index = mArray.indexOf(id);
            mArray.remove(index);
            mAdapter.notifyItemRemoved(index);
        }
    };

    /**
     * Cache of built pages keyed by idiom id; cleared after a hint-settings change so pages are
     * rebuilt.
     */
    SparseArray<IdiomItem> mIdiomArray = new SparseArray<>();
    /**
     * Ids shown as pages, in adapter order; null until setIdiom or onActivityCreated fills it.
     */
    IntArray mArray = null;
    /**
     * Index into mArray of the snapped page; changed only through setPosition and trimIdiom.
     */
    int mPosition = 0;

    /**
     * Non-null exactly while the format sheet is open; onBackPressed relies on this to decide
     * whether to consume Back.
     */
    BottomSheetFragment mBottomSheet = null;

    /**
     * Turns short taps on idiom text into span clicks without consuming the event, so the TextView
     * keeps its own selection and scrolling.
     */
    View.OnTouchListener mSpanTouchListener = new View.OnTouchListener() {

        long mDownTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();

            TextView tv = (TextView) v;
            // No span clicks while text is selected, so taps that adjust the selection are not
            // taken as clicks.
            if (tv.hasSelection()) {
                return false;
            }

            CharSequence text = tv.getText();
            if (!(text instanceof Spanned)) {
                return false;
            }
            Spanned spanned = (Spanned) text;

            // The down time separates a tap from a long press: only an up within 200 ms of it
            // counts.
            if (action == MotionEvent.ACTION_DOWN) {
                mDownTime = System.currentTimeMillis();
                return false;
            }
            if (action != MotionEvent.ACTION_UP) {
                return false;
            }

            if (System.currentTimeMillis() - mDownTime >= 200) {
                return false;
            }

            // Converts the touch point from view to layout coordinates by removing padding and
            // adding scroll. For example, a tap at y=300 with 40 px top padding and 100 px
            // scrolled lands at layout y=360.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= tv.getTotalPaddingLeft();
            y -= tv.getTotalPaddingTop();

            x += tv.getScrollX();
            y += tv.getScrollY();

            Layout layout = tv.getLayout();
            // Taps below the last line are ignored, because getLineForVertical would otherwise
            // clamp them to the last line.
            if (y > layout.getLineBottom(layout.getLineCount() - 1)) {
                return false;
            }

            boolean handled = false;

            int line = layout.getLineForVertical(y);
            int off = -1;
            // A clickable span counts only when the tap lies within the line's actual text extent,
            // so taps in the empty part of a short line fall through.
            float xmin = layout.getLineLeft(line);
            float xmax = layout.getLineRight(line);
            if (x >= xmin && x <= xmax) {
                off = layout.getOffsetForHorizontal(line, x);
                IdiomClickableSpan[] spans = spanned.getSpans(off, off, IdiomClickableSpan.class);
                if (spans != null && spans.length != 0) {
                    IdiomClickableSpan span = spans[0];
                    onSpanClick(span);

                    handled = true;
                }
            }
            // Once a clickable span has handled the tap, the background check is skipped, so one
            // tap never opens two screens.
            if (handled) {
                return false;
            }

            // 点击空白区域弹记忆法
            float xx = x;
            // The whole content width is accepted here, so a tap anywhere beside a line can still
            // hit the background span covering that offset.
            float xxmin = 0, xxmax = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
            if (xx >= xxmin && xx <= xxmax) {
                off = layout.getOffsetForHorizontal(line, xx);
                IdiomBackgroundSpan[] spans = spanned.getSpans(off, off, IdiomBackgroundSpan.class);
                if (spans != null && spans.length != 0) {
                    IdiomBackgroundSpan span = spans[0];
                    onSpanClick(span);
                }
            }

            // Always false, so the TextView goes on processing the gesture.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_compose, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Wires views only; the adapter is set in onActivityCreated once mArray is known.
        super.onViewCreated(view, savedInstanceState);

        mToolbar = view.findViewById(R.id.toolbar);

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mToolbar.inflateMenu(R.menu.menu_compose);
        mToolbar.setOnMenuItemClickListener(this);

        // The share item is hidden when Verifier rejects the activity.
        if (!Verifier.isValid(getActivity(), false)) {
            mToolbar.getMenu().findItem(R.id.menu_share).setVisible(false);
        }

        mRecyclerView = view.findViewById(R.id.recycler_list_view);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(lm);

        // The snap helper makes each page settle fully in view, and getCurrentPosition reads the
        // snapped view back from it.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);
        this.mSnapHelper = snapHelper;

        mRecyclerView.addOnScrollListener(mScrollListener);

        mBottomSheetLayout = view.findViewById(R.id.layout_bottom_sheet);
        mBottomSheetContainer = view.findViewById(R.id.bottom_sheet_container);

        mEditBtn = view.findViewById(R.id.btn_edit);
        mEditBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Falls back to fixed ids 1 through 7 when setIdiom was not called first or produced no
        // ids.
        if (mArray == null || mArray.size() == 0) {
            mArray = new IntArray(new int[] {1, 2, 3, 4, 5, 6, 7});
            mPosition = 0;
        }

        mAdapter = new IdiomAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Scrolls first so the restored page is the one shown; setPosition then refreshes the
        // title and favorite icon for it.
        if (mPosition > 0) {
            mRecyclerView.scrollToPosition(mPosition);
        }
        setPosition(mPosition);

        // Adverts are attached last, because addADView inserts relative to the current position
        // and needs the adapter in place.
        attachAD();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results trigger a refresh; any other result leaves the pages as they
        // were.
        switch (requestCode) {
            case REQUEST_HINT:
                if (resultCode == Activity.RESULT_OK) {
                    // 设置更改
                    mIdiomArray.clear();
                    // Discards all built pages and the builder, so every page is rebuilt with the
                    // new hint settings when it is rebound.
                    mBuilder = IdiomBuilder.create(getActivity(), true);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the visible page is rebound, since the edit screen was opened for it.
                    int position = getCurrentPosition();
                    if (position >= 0) {
                        mAdapter.notifyItemChanged(position);
                    }
                }
                break;
            case REQUEST_MEMO:
                if (resultCode == Activity.RESULT_OK) {
                    int pos = getCurrentPosition();
                    if (pos >= 0) {
                        mAdapter.notifyItemChanged(pos);

                        // Posted because the rebound page lays out only on the next pass. max is
                        // content height minus viewport height, e.g. 1800 − 1200 = 600, which
                        // scrolls the page to its bottom.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(pos);
                                if (holder instanceof IdiomHolder) {
                                    IdiomHolder ic = (IdiomHolder) holder;
                                    int max = ic.mScrollView.getChildAt(0).getHeight() - ic.mScrollView.getHeight();
                                    ic.mScrollView.scrollTo(0, max);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so format events sent while stopped are not
        // applied here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases advert resources; attachAD would create a fresh helper if called again.
        if (mADHelper != null) {
            mADHelper.destroy();
            mADHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ids at or below zero mean an advert page or no page, so the editor opens only for idiom
        // pages.
        if (v == mEditBtn) {
            int id = getCurrentId();
            if (id > 0) {
                EditActivity.startForResult(this, REQUEST_EDIT, id);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu action needs a real idiom page; on an advert page or with no ids the click is
        // ignored.
        int id = getCurrentId();
        if (id <= 0) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.menu_fav:
                toggleFavorite();
                break;
            case R.id.menu_format:
                startFormat();
                break;
            case R.id.menu_more:
                HintActivity.startForResult(this, REQUEST_HINT);
                break;
            case R.id.menu_share:
                startShare();
                break;
        }
        // Returns false in every case, including handled ones.
        return false;
    }

    @Override
    public void onClick(QuickSightDialogFragment qsdf, int action) {
        IdiomDetail detail = qsdf.getDetail();
        // The dialog may have no detail loaded; in that case nothing happens.
        if (detail == null) {
            return;
        }

        // Only the read action from the quick-sight dialog opens a new compose screen. It passes
        // along the ids related to the current idiom.
        if (action == QuickSightDialogFragment.ACTION_VIEW) {
            ComposeActivity.show(getActivity(), detail.getId(), getRelateArray());
        }
    }

    public boolean onBackPressed() {
        // Back is always consumed while the format sheet is open: the sheet gets the first chance
        // and is closed only if it did not handle Back itself.
        if (mBottomSheet != null) {
            if (!mBottomSheet.onBackPressed()) {
                closeFormat();
            }
            return true;
        }
        return false;
    }

    public void setIdiom(int id, DetailQueue dq) {
        // Must run before onActivityCreated for the given queue to take effect; otherwise the
        // default ids are used.
        trimIdiom(id, dq);
    }

    public int getCurrentId() {
        // Returns -1 when there is no valid entry; callers treat any id at or below zero as no
        // idiom, which also covers advert entries.
        if (mArray == null || mArray.size() <= 0) {
            return -1;
        }
        if (mPosition >= mArray.size()) {
            return -1;
        }

        return mArray.get(mPosition);
    }

    public BottomSheetFragment getBottomSheet() {
        return mBottomSheet;
    }

    /**
     * Flips the favorite state of the current idiom; fav holds the state before the change.
     */
    public void toggleFavorite() {
        int id = getCurrentId();
        if (id <= 0) {
            return;
        }

        // Goes through obtainItem so the detail is loaded even if the page was never bound.
        IdiomItem item = obtainItem(id);
        IdiomDetail detail = item.mDetail;

        boolean fav = App.dataMgr().getFavoriteDataset().obtain(id) != null;

        // 当前状态add: push to favorite
        if (!fav) {
            App.dataMgr().getFavoriteDataset().put(detail.getId(), detail.getTitle());
        }
        // 当前状态remove: remove from favorite
        else {
            App.dataMgr().getFavoriteDataset().remove(detail.getId());
        }

        mToolbar.getMenu().findItem(R.id.menu_fav).setIcon(!fav ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp);

        String tip = getString(!fav ? R.string.fav_on : R.string.fav_off);
        Snackbar.make(mRecyclerView, tip, Snackbar.LENGTH_SHORT).show();
    }

    public void startShare() {
        int id = getCurrentId();
        if (id <= 0) {
            return;
        }

        ShareActivity.start(this, id, true);
    }

    /**
     * Reverses startFormat step by step: saves the format, clears the list's bottom margin, shows
     * the toolbar and bottom bar again, removes the sheet fragment and rebinds all pages.
     */
    public void closeFormat() {
        // save
        Format.getInstance().save();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
        params.bottomMargin = 0;

        mToolbar.setVisibility(View.VISIBLE);
        mBottomSheetLayout.setVisibility(View.GONE);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        // getBottomSheet must be read before mBottomSheet is cleared below.
        t.remove(getBottomSheet());
        t.commit();
        mBottomSheet = null;

        getView().findViewById(R.id.composer_bottom_bar_container).setVisibility(View.VISIBLE);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reserves room under the list for the format sheet and swaps the toolbar and bottom bar for
     * it; closeFormat undoes each step.
     */
    public void startFormat() {
        int id = getCurrentId();
        if (id <= 0) {
            return;
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
        params.bottomMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.composer_bottom_sheet_size);

        // 如果标题滚动, 多出现一个标题高
        ViewGroup.LayoutParams lp = mToolbar.getLayoutParams();
        // When the toolbar scrolls away with the content, the margin grows by one action bar
        // height, e.g. a 240 px sheet plus a 56 px bar gives 296 px.
        if (lp instanceof AppBarLayout.LayoutParams) {
            int scrollFlags = ((AppBarLayout.LayoutParams) lp).getScrollFlags();
            if ((scrollFlags & AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL) != 0) {
                int actionBarSize = WindowUtils.getIntAttr(getActivity(), R.attr.actionBarSize);
                params.bottomMargin += actionBarSize;
            }
        }

        mToolbar.setVisibility(View.GONE);

        BottomSheetFragment sheet = new BottomSheetFragment();
        sheet.setContent(createTextFormatFragment(), "text_format");
        mBottomSheet = sheet;

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        // replace rather than add, so any sheet already in the container is swapped out.
        t.replace(mBottomSheetContainer.getId(), getBottomSheet(), "bottom_sheet");
        t.commit();

        mBottomSheetLayout.setVisibility(View.VISIBLE);

        getView().findViewById(R.id.composer_bottom_bar_container).setVisibility(View.GONE);

        // Rebinds all pages after the layout change.
        mAdapter.notifyDataSetChanged();
    }

    TextFormatFragment createTextFormatFragment() {
        return new TextFormatFragment();
    }

    /**
     * Positions out of range, including -1 from getCurrentPosition, are ignored and leave
     * mPosition unchanged.
     */
    void setPosition(int position) {
        if (position < 0 || position >= mArray.size()) {
            return;
        }

        mPosition = position;

        int id = getCurrentId();
        if (id <= 0) {
            return;
        }

        // The title comes from the entry's calvera field, and is cleared when the id is not in the
        // dataset.
        IdiomDataset.IdiomEntry entry = App.dataMgr().getIdiomDataset().obtain(id);
        String title = entry != null ? entry.calvera : null;
        mToolbar.setTitle(title);

        boolean fav = App.dataMgr().getFavoriteDataset().obtain(id) != null;
        mToolbar.getMenu().findItem(R.id.menu_fav).setIcon(fav ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp);

        // Each page that becomes current is recorded in the browse dataset, including revisits.
        App.dataMgr().getBrowseDataset().put(id);
    }

    /**
     * Returns 0 when no view is snapped or no holder contains it. The holder's adapter position
     * can be -1 while an update is pending, so callers check the range of the result.
     */
    int getCurrentPosition() {
        View view = null;
        if (mSnapHelper != null) {
            view = mSnapHelper.findSnapView(mRecyclerView.getLayoutManager());
        } else {
            view = mRecyclerView.getChildAt(0);
        }

        int pos = 0;
        if (view != null) {
            RecyclerView.ViewHolder holder = mRecyclerView.findContainingViewHolder(view);
            if (holder != null) {
                pos = holder.getAdapterPosition();
            }
        }

        return pos;
    }

    /**
     * Keeps only the positive ids among the queue's first size() entries, then points mPosition at
     * the first match of id, or at 0 when there is none. For example, queue [5, 0, 9] with id 9
     * gives mArray [5, 9] and position 1. Without a queue the list holds just id.
     */
    void trimIdiom(int id, DetailQueue dq) {
        // trim array
        if (dq == null) {
            mArray = new IntArray(new int[] {id});
        } else {
            int[] array = dq.getArray();
            int count = dq.size();
            mArray = new IntArray(count);
            for (int i = 0; i < count; i++) {
                int idiomId = array[i];
                if (idiomId > 0) {
                    mArray.add(idiomId);
                }
            }
        }

        // find position
        mPosition = 0;
        int count = mArray.size();
        for (int i = 0; i < count; i++) {
            if (id == mArray.get(i)) {
                mPosition = i;
                break;
            }
        }
    }

    /**
     * Only ACTION_IDIOM and ACTION_BROWSE act. An idiom found in the dataset opens the quick-sight
     * dialog with this fragment as listener, and its view action returns to
     * onClick(QuickSightDialogFragment, int). An unknown idiom, like any browse tag, opens a web
     * search for the tag text.
     */
    void onSpanClick(IdiomClickableSpan span) {
        String action = span.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals(IdiomClickableSpan.ACTION_IDIOM)) {
            String idiom = span.getTag();
            if (TextUtils.isEmpty(idiom)) {
                return;
            }

            IdiomDataset idiomDataset = App.dataMgr().getIdiomDataset();
            IdiomDataset.IdiomEntry entry = idiomDataset.obtain(idiom);
            if (entry != null) {
                QuickSightDialogFragment.start(getChildFragmentManager(), entry.id, true, this);
            } else {
                QuickBrowseDialogFragment.start(getChildFragmentManager(), QuickBrowseDialogFragment.SEARCH_BAIDU, idiom);
            }
        }
        else if (action.equals(IdiomClickableSpan.ACTION_BROWSE)) {
            String idiom = span.getTag();
            if (TextUtils.isEmpty(idiom)) {
                return;
            }

            QuickBrowseDialogFragment.start(getChildFragmentManager(), QuickBrowseDialogFragment.SEARCH_BAIDU, idiom);
        }
    }

    /**
     * The tag names the section tapped: compose opens the editor and memo the memo editor, matched
     * case-insensitively and only for a real idiom page.
     */
    void onSpanClick(IdiomBackgroundSpan span) {
        String action = span.getTag();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equalsIgnoreCase("compose")) {
            int id = getCurrentId();
            if (id > 0) {
                EditActivity.startForResult(this, REQUEST_EDIT, id);
            }
        } else if (action.equalsIgnoreCase("memo")) {
            int id = getCurrentId();
            if (id > 0) {
                MemoEditActivity.startForResult(this, REQUEST_MEMO, id);
            }
        }
    }

    /**
     * Collects the ids of dataset idioms linked by ACTION_IDIOM spans in the current page, in the
     * order getSpans returns them and with repeats kept. Returns null when there is no idiom page,
     * the text has no spans or no id is found.
     */
    public int[] getRelateArray() {
        int id = getCurrentId();
        if (id <= 0) {
            return null;
        }

        IdiomItem item = obtainItem(id);
        CharSequence seq = item.getText();
        if (!(seq instanceof Spanned)) {
            return null;
        }

        ArrayList<Integer> relateList = new ArrayList<>();
        Spanned spanned = (Spanned) seq;
        IdiomClickableSpan[] spans = spanned.getSpans(0, spanned.length(), IdiomClickableSpan.class);
        if (spans != null && spans.length != 0) {
            IdiomDataset idiomDataset = App.dataMgr().getIdiomDataset();

            for (IdiomClickableSpan span : spans) {
                if (!span.getAction().equals(IdiomClickableSpan.ACTION_IDIOM)) {
                    continue;
                }
                String idiom = span.getTag();
                if (TextUtils.isEmpty(idiom)) {
                    continue;
                }
                IdiomDataset.IdiomEntry entry = idiomDataset.obtain(idiom);
                if (entry != null) {
                    relateList.add(entry.id);
                }
            }

            if (relateList.isEmpty()) {
                return null;
            } else {
                int[] array = new int[relateList.size()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = relateList.get(i);
                }
                return array;
            }
        }

        return null;
    }

    /**
     * Returns the cached page for the id; on a miss, loads the detail and builds its text with
     * mBuilder, creating the builder on first use.
     */
    IdiomItem obtainItem(int id) {
        IdiomItem item = mIdiomArray.get(id);
        if (item != null) {
            return item;
        }

        IdiomDataset dataset = App.dataMgr().getIdiomDataset();
        IdiomDetail detail = dataset.getDetail(id);

        if (mBuilder == null) {
            mBuilder = IdiomBuilder.create(getActivity(), true);
        }

        CharSequence text = mBuilder.build(detail);

        item = new IdiomItem(getActivity(), id, detail, text);
        return item;
    }

    /**
     * Applies the shared paragraph format to the page container and text view; bind calls it
     * before setting the text.
     */
    void applyFormat(PreviewLayout previewLayout, TextView textView) {
        Format format = Format.getInstance();
        TextFormat paragraph = format.getParagraph();

        IdiomFormatUtils.applyFormat(getActivity(), paragraph, previewLayout, textView, false);
    }

    /**
     * Applies text-level styling from the same paragraph; bind calls it after setText.
     */
    void applyText(TextView textView) {
        Format format = Format.getInstance();
        TextFormat paragraph = format.getParagraph();

        IdiomFormatUtils.applyText(getActivity(), paragraph, textView);
    }

    // ************************************************************************
    // ****************************** Format **********************************
    // ************************************************************************

    @Subscribe
    public void onFormatEvent(FormatCompleteEvent event) {
        // Closes the sheet, which restores the toolbar and rebinds pages, then saves the format.
        closeFormat();


        // save
        Format.getInstance().save();
    }

    @Subscribe
    public void onFormatEvent(FormatFontEvent event) {
        // apply paragraph
        String font = event.mFont.getId();
        // Each format event edits the shared paragraph in place and rebinds every page, so the
        // preview follows the sheet.
        Format.getInstance().getParagraph().setFont(font);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onFormatEvent(FormatTextSizeEvent event) {
        // apply paragraph
        int size = event.mTextSize;
        Format.getInstance().getParagraph().setTextSize(size);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onFormatEvent(FormatColorEvent event) {
        // apply format
        int color = event.mColor;
        Format.getInstance().getParagraph().setTextColor(color);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onFormatEvent(FormatBackgroundEvent event) {
        // apply format
        int fgColor = event.mFGColor;
        int bgColor = event.mBGColor;
        String texture = event.mTextureId;

        // Also sets the text color, so choosing a background can override an earlier color event.
        TextFormat paragraph = Format.getInstance().getParagraph();
        paragraph.setTextColor(fgColor);
        paragraph.setBackgroundColor(bgColor);
        paragraph.setBackgroundTexture(texture);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onFormatEvent(FormatPaddingEvent event) {
        // apply format
        TextFormat paragraph = Format.getInstance().getParagraph();
        // A negative value leaves that side unchanged, so one event can adjust only vertical or
        // only horizontal padding.
        int top = event.mPaddingTop;
        int left = event.mPaddingLeft;
        if (top >= 0) {
            paragraph.setPaddingVertical(top);
        }
        if (left >= 0) {
            paragraph.setPaddingHorizontal(left);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onFormatEvent(FormatAlignmentEvent event) {
        // apply format
        TextFormat paragraph = Format.getInstance().getParagraph();
        paragraph.setAlignment(event.mAlign);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onFormatEvent(FormatSpacingEvent event) {
        // apply format
        TextFormat paragraph = Format.getInstance().getParagraph();
        int lineSpacing = event.mLineSpacing;
        int letterSpacing = event.mLetterSpacing;
        // Values of zero or less keep the current multiplier.
        if (lineSpacing > 0) {
            paragraph.setLineSpacingMultiplier(lineSpacing);
        }
        if (letterSpacing > 0) {
            paragraph.setLetterSpacingMultiplier(letterSpacing);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onFormatEvent(FormatFrameEvent event) {
        // apply format
        TextFormat paragraph = Format.getInstance().getParagraph();
        paragraph.setFrame(event.mFrameId);
        // Padding takes the larger inset of each pair so text clears the frame on both sides, e.g.
        // left 12 and right 20 gives horizontal padding 20.
        FrameEntry.Insets insets = FrameManager.instance().obtain(event.mFrameId).getInsets();
        int insetsHorizontal = insets.mLeft > insets.mRight ? insets.mLeft : insets.mRight;
        int insetsVertical = insets.mTop > insets.mBottom ? insets.mTop : insets.mBottom;
        if (paragraph.getPaddingHorizontal() != insetsHorizontal) {
            paragraph.setPaddingHorizontal(insetsHorizontal);
        }
        if (paragraph.getPaddingVertical() != insetsVertical) {
            paragraph.setPaddingVertical(insetsVertical);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onFormatEvent(FormatSchemeEvent event) {
        // apply format
        TextFormat paragraph = Format.getInstance().getParagraph();
        SchemeEntry entry = event.mEntry;
        // The paragraph receives both the scheme id and the entry itself.
        paragraph.setScheme(entry.getId());
        paragraph.setScheme(entry);
        mAdapter.notifyDataSetChanged();
    }

    // ************************************************************************
    // ****************************** Advert **********************************
    // ************************************************************************

    void attachAD() {
        // Adverts are attached only with a live activity, adverts enabled and at least one page;
        // the helper is created once and reused.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!AdvertUtils.isEnable(activity)) {
            return;
        }

        if (mArray == null || mArray.size() <= 0) {
            return;
        }
        if (mADHelper == null) {
            mADHelper = GDTRecyclerHelper.createPicture(getActivity(), 1);
        }
        mADHelper.attach(mAdAdapter);
    }

    private class IdiomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Entries above zero are idiom ids; any other value is an advert key.
            return mArray.get(position) > 0 ? TYPE_IDIOM : TYPE_AD;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            // An unknown view type leaves holder null.
            LayoutInflater inflater = getLayoutInflater();
            switch (viewType) {
                case TYPE_IDIOM:
                    View idiomView = inflater.inflate(R.layout.layout_compose_idiom_item, parent, false);
                    holder = new IdiomHolder(idiomView);
                    break;
                case TYPE_AD:
                    View adView = inflater.inflate(R.layout.layout_compose_advert_item, parent, false);
                    holder = new ADHolder(adView);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The same mArray value serves as the idiom id for obtainItem or as the advert key for
            // ADHolder.
            int value = mArray.get(position);

            if (holder instanceof IdiomHolder) {
                ((IdiomHolder) holder).bind(position, obtainItem(value));
            } else if (holder instanceof ADHolder) {
                ((ADHolder) holder).bind(position, value);
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero items until mArray is set.
            return mArray == null ? 0 : mArray.size();
        }
    }

    private class IdiomHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Scrolls a long page vertically; reset to the top on bind and scrolled to the bottom
         * after a memo edit.
         */
        NestedScrollView mScrollView;
        PreviewLayout mPreviewLayout;
        TextView mIdiomView;
        View mMemoBtn;
        ImageView mMemoIconView;
        TextView mMemoTextView;

        /**
         * Set on every bind, since holders are reused across pages; the memo button opens
         * mItem.mId.
         */
        int mPosition;
        IdiomItem mItem;

        IdiomHolder(View view) {
            super(view);

            mScrollView = view.findViewById(R.id.sv_scroll);
            mPreviewLayout = view.findViewById(R.id.layout_preview);

            mIdiomView = view.findViewById(R.id.tv_idiom);

            mMemoBtn = view.findViewById(R.id.btn_memo);
            mMemoIconView =  view.findViewById(R.id.iv_memo);
            mMemoTextView = view.findViewById(R.id.tv_memo);

            mMemoBtn.setOnClickListener(this);
            // Every idiom text view routes its touches through the shared span listener.
            mIdiomView.setOnTouchListener(mSpanTouchListener);
        }

        void bind(int position, IdiomItem item) {
            mPosition = position;
            mItem = item;

            HintManager instance = HintManager.getInstance();

            // The memo button shows only when the memo hint is enabled and the idiom does not
            // already contain that section.
            boolean visible = instance.isVisible(IdiomBuilder.HINT_MEMO);
            if (visible) {
                visible = !IdiomBuilder.exist(mItem.mDetail, IdiomBuilder.HINT_MEMO);
            }

            mMemoBtn.setVisibility(visible ? View.VISIBLE : View.GONE);

            // The format is applied before the text is set, and the memo label follows the same
            // paragraph.
            applyFormat(mPreviewLayout, mIdiomView);

            applyMemoFormat();

            CharSequence text = item.getText();

            // 首行缩进设置
            if (text instanceof Spannable) {
                Spannable spannable = (Spannable) text;

                // Tab stop spans hold a view, so on a reused holder the existing spans are pointed
                // at this view; text without one gets a new span over its full length.
                IdiomTabStopSpan[] spans = spannable.getSpans(0, spannable.length(), IdiomTabStopSpan.class);
                if (spans != null && spans.length > 0) {
                    for (IdiomTabStopSpan span : spans) {
                        span.setView(mIdiomView);
                    }
                } else {
                    IdiomTabStopSpan span = new IdiomTabStopSpan(mIdiomView);
                    spannable.setSpan(span, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            mIdiomView.setText(text);
            // Pages start at the top each time they are bound, even when a recycled holder was
            // scrolled.
            mScrollView.scrollTo(0, 0);

            applyText(mIdiomView);
            // High-quality line breaking exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mIdiomView.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == mMemoBtn) {
                MemoEditActivity.startForResult(ComposeFragment.this, REQUEST_MEMO, mItem.mId);
            }
        }

        /**
         * Styles the memo label with the paragraph's typeface and text color, and tints the memo
         * icon the same color.
         */
        void applyMemoFormat() {
            Format format = Format.getInstance();
            TextFormat paragraph = format.getParagraph();

            // load font
            String font = paragraph.getFont();
            FontManager instance = FontManager.getInstance();
            Typeface typeface = instance.getTypeface(font);

            // load text color
            int textColor = paragraph.getTextColor();

            // apply font
            mMemoTextView.setTypeface(typeface);
            mMemoTextView.setTextColor(textColor);

            // tint icon
            mMemoIconView.setImageTintList(ColorStateList.valueOf(textColor));

        }
    }

    private class ADHolder extends RecyclerView.ViewHolder {

        ViewGroup mContainer;

        public ADHolder(View itemView) {
            super(itemView);

            mContainer = itemView.findViewById(R.id.advert_container);
        }

        /**
         * Puts the advert view stored under key into this holder's container; position is not
         * used.
         */
        void bind(int position, int key) {
            View view = mADHelper.getView(key);
            GDTRecyclerHelper.bind(mContainer, view);
        }
    }

    /**
     * One built page: its id, the loaded detail and the styled text, which the holder shows and
     * getRelateArray scans.
     */
    private class IdiomItem {

        int mId;
        IdiomDetail mDetail;
        CharSequence mText;

        IdiomItem(Context context, int id, IdiomDetail detail, CharSequence text) {
            mId = id;
            mDetail = detail;
            mText = text;
        }

        CharSequence getText() {
            return mText;
        }

        void setText(CharSequence text) {
            mText = text;
        }
    }
}
