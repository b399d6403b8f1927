/*
 * Shows a pull-to-refresh list of ad views loaded through GDTRecyclerHelper, one ad position id at
 * a time. onActivityCreated builds the id list, the adapter and the tip text, then either requests
 * runtime permissions or fetches at once. A fetch creates a helper in mNextHelper and attaches
 * this fragment as its GDTAdapter. The helper calls back addADView with views; a non-empty batch
 * replaces the list and promotes that helper to mAdvertHelper. Each refresh rotates to the next id
 * after the one currently shown. Both helpers are destroyed in onDestroy.
 */
package com.prirerix.dict;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvera.byzm.R;
import com.prirerix.dict.gdt.GDTAdapter;
import com.prirerix.dict.gdt.GDTRecyclerHelper;
import com.prirerix.pudding.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdvertFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
                , GDTAdapter {

    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeLayout;
    AdvertAdapter mAdapter;
    /**
     * This helper owns the views currently in the list. It is destroyed only when a newer batch
     * replaces it, or in onDestroy.
     */
    GDTRecyclerHelper mAdvertHelper;
    /**
     * This helper is the load still in flight. It is cleared once addADView promotes or discards
     * it.
     */
    GDTRecyclerHelper mNextHelper;
    /**
     * The position id of the batch on screen. onRefresh uses it to find the next id in
     * mAdvertList.
     */
    String mAdvertId;
    List<String> mAdvertList;
    TextSwitcher mTipView;
    /**
     * This counter picks which tip string getTip returns.
     */
    int mLoadCount = 0;

    public AdvertFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeLayout.setOnRefreshListener(this);
        mRecyclerView = view.findViewById(R.id.recycler_list_view);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);

        mTipView = view.findViewById(R.id.tv_tip);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoadCount = 0;
        // With mLoadCount just reset to 0, this list comes from getAdvertIds.
        mAdvertList = mLoadCount == 0 ? getAdvertIds() : getFancyIds();

        mAdapter = new AdvertAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mTipView.setCurrentText(getTip());

        // Runtime permission checks apply only from Android 6.0. Older versions fetch straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0+
            checkAndRequestPermission();
        } else {
            fetchAD();
        }
    }


    // ---------------------------------------------------------------
    // Permission
    // ---------------------------------------------------------------

    static final int REQUEST_PERMISSIONS = 1024;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults counts as granted, because hasAllPermissionsGranted finds no
        // denial to report.
        if (requestCode == REQUEST_PERMISSIONS && hasAllPermissionsGranted(grantResults)) {
            fetchAD();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String title = getString(R.string.advert_wall_permission);
            CharSequence message = PermissionHelper.getLackMessage(getActivity());
            String positiveText = getString(android.R.string.ok);
            String negativeText = getString(android.R.string.cancel);

            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // 跳转到权限设置
                        PermissionHelper.showSetting(getActivity());
                    }
                }
            };

            // Dismissal fetches ads whichever button was pressed, so loading continues even
            // without the permissions. Only OK also opens the permission settings.
            DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    fetchAD();
                }
            };

            builder.setMessage(message);
            builder.setPositiveButton(positiveText, dialogListener);
            builder.setNegativeButton(negativeText, dialogListener);
            builder.setOnDismissListener(listener);

            Dialog dialog = builder.create();
            // Touching outside the dialog does not close it, so dismissal comes from a button or
            // from Back.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    // 回收内存
    @Override
    public void onDestroy() {
        // Both helpers are destroyed before super.onDestroy, and the fields are nulled so no stale
        // helper is reused.
        if (mAdvertHelper != null) {
            mAdvertHelper.destroy();
            mAdvertHelper = null;
        }
        if (mNextHelper != null) {
            mNextHelper.destroy();
            mNextHelper = null;
        }

        super.onDestroy();
    }

    // ---------------------------------------------------------------
    // Event
    // ---------------------------------------------------------------

    @Override
    public void onRefresh() {
        // The permission check also starts a fetch when nothing is lacking. When something is
        // lacking, the spinner is stopped while the request is pending.
        if (!checkAndRequestPermission()) {
            mSwipeLayout.setRefreshing(false);
        }

        int next = 0;
        if (!TextUtils.isEmpty(mAdvertId)) {
            // This rotates through the list and wraps at the end. With getAdvertIds' six entries,
            // a current id at index 5 gives next = 0. indexOf returns the first match, so the
            // repeated fixed id always resolves to its first slot, index 2, and leads to index 3.
            // An unknown or empty current id restarts at index 0.
            int index = mAdvertList.indexOf(mAdvertId);
            if (index >= 0) {
                next = (index+1) % mAdvertList.size();
            }
        }

        String advertId = mAdvertList.get(next);
        if (mNextHelper != null) {
            mNextHelper.destroy();
        }
        // Any load still pending is destroyed before the new helper is attached. The new helper
        // reports back through addADView.
        mNextHelper = new GDTRecyclerHelper(getActivity(), advertId , 10);
        mNextHelper.attach(AdvertFragment.this);
    }

    // ---------------------------------------------------------------
    // ADView
    // ---------------------------------------------------------------

    @Override
    public void addADView(final GDTRecyclerHelper nextHelper, final List<View> viewList) {
        // The spinner is stopped for both outcomes, empty and non-empty.
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        }
        int count = viewList != null ? viewList.size() : 0;
        if (count != 0) {
            Context context = getActivity();
            // The layout animation is set again for each batch, so the new views animate in from
            // the top of the list.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom);
            mRecyclerView.setLayoutAnimation(controller);
            mAdapter.setList(viewList);
            mRecyclerView.scheduleLayoutAnimation();
            mRecyclerView.scrollToPosition(0);

            // The delivering helper becomes the current one, and the helper for the old views is
            // destroyed only after those views are replaced.
            mAdvertId = nextHelper.getPosId();
            if (mAdvertHelper != null) {
                mAdvertHelper.destroy();
            }
            mAdvertHelper = nextHelper;
            mNextHelper = null;
        } else {
            // 不能重复使用
            if (mNextHelper != null) {
                mNextHelper.destroy();
                mNextHelper = null;
            }
        }

        // The hook runs after every delivery, including an empty one.
        onAdvertLoaded();
    }

    @Override
    public void removeADView(GDTRecyclerHelper nextHelper, View adView) {
        // This forwards the helper's removal of a single view to the adapter.
        mAdapter.remove(adView);
    }

    // ---------------------------------------------------------------
    // Fetch Data
    // ---------------------------------------------------------------

    private boolean checkAndRequestPermission() {
        // The method returns true and fetches at once when nothing is lacking. Otherwise it
        // requests the missing permissions, and the outcome arrives in onRequestPermissionsResult.
        // Below Android 6.0 the list stays empty.
        List<String> lackedPermission = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0+
            if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (lackedPermission.size() == 0) {
            fetchAD();
        } else {
            String[] permissions = new String[lackedPermission.size()];
            lackedPermission.toArray(permissions);
            requestPermissions(permissions, REQUEST_PERMISSIONS);
        }

        return lackedPermission.isEmpty();
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void fetchAD() {
        // The first fetch always uses the first id in mAdvertList. Later ids are reached only
        // through onRefresh.
        String advertId = mAdvertList.get(0);
        if (mNextHelper != null) {
            mNextHelper.destroy();
        }
        mNextHelper = new GDTRecyclerHelper(getActivity(), advertId, 10);
        mNextHelper.attach(AdvertFragment.this);

        // The spinner stays on until addADView receives the helper's result.
        mSwipeLayout.setRefreshing(true);
    }

    /**
     * Pressing OK leaves the screen through the host activity's onBackPressed. Cancel just closes
     * the dialog.
     */
    void showConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = null;
        String message = getString(R.string.advert_wall_no_ad);
        String positiveText = getString(android.R.string.ok);
        String negativeText = getString(android.R.string.cancel);

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getActivity().onBackPressed();
                }
            }
        };

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, dialogListener);
        builder.setNegativeButton(negativeText, dialogListener);

        builder.create().show();
    }

    /**
     * This returns the same three fixed ids, in a fixed order, on every call.
     */
    List<String> getFancyIds() {
        List<String> list = new ArrayList<>();

        list.add("YOUR_AD_POS_ID_A");
        list.add("YOUR_AD_POS_ID_B");
        list.add("YOUR_AD_POS_ID_C");

        return list;
    }

    List<String> getAdvertIds() {
        List<String> list = new ArrayList<>();

        List<ArrayList<String>> adList = new ArrayList<>();
        ArrayList<String> yzmList = new ArrayList<String>();
        yzmList.add("YOUR_AD_POS_ID_D");
        yzmList.add("YOUR_AD_POS_ID_E");
        adList.add(yzmList);

        ArrayList<String> fancyList = new ArrayList<String>();
        fancyList.add("YOUR_AD_POS_ID_A");
        fancyList.add("YOUR_AD_POS_ID_B");
        adList.add(fancyList);

        // 每轮从各组中随机取出一个广告位，并在末尾追加固定广告位，直到各组取完
        Random random = new Random(System.currentTimeMillis());
        // Trace with two groups of two ids each. Round one takes a random id from each group,
        // leaving one apiece, so count is 2, and then appends the fixed id. Round two takes the
        // last id from each group, count becomes 0, the fixed id is appended again, and the loop
        // stops. The result has six entries, with the fixed id at indices 2 and 5.
        while (true) {
            int count = 0;
            for (ArrayList<String> arrayList : adList) {
                if (arrayList.isEmpty()) {
                    continue;
                }
                String advertId = arrayList.remove(random.nextInt(arrayList.size()));
                count += arrayList.size();
                list.add(advertId);
            }
            list.add("YOUR_AD_POS_ID_C");

            if (count == 0) {
                break;
            }
        }

        return list;
    }

    // ---------------------------------------------------------------
    // Binding
    // ---------------------------------------------------------------

    private class AdvertHolder extends RecyclerView.ViewHolder {

        ViewGroup mContainer;
        public AdvertHolder(View view) {
            super(view);
            mContainer = view.findViewById(R.id.container);
        }

        /**
         * The ad view is placed into this row's container by GDTRecyclerHelper.bind. The position
         * is not used.
         */
        void bind(int position, View view) {
            GDTRecyclerHelper.bind(mContainer, view);
        }
    }

    private class AdvertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<View> mList = new ArrayList<>();

        /**
         * The views are copied into the adapter's own list, so later changes to the caller's list
         * do not affect it. The whole list is then reported as changed.
         */
        void setList(List<View> list) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * The view is found by its index in the list, and only that one row is reported removed,
         * so the list can animate the change.
         */
        void remove(View view) {
            int index = mList.indexOf(view);
            mList.remove(index);
            notifyItemRemoved(index);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every row uses the same layout. The actual ad view is attached only at bind time.
            View itemView = getLayoutInflater()
                    .inflate(R.layout.layout_advert_list_item, viewGroup, false);
            return new AdvertHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            View view = mList.get(position);
            ((AdvertHolder)viewHolder).bind(position, view);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * A load count of 0 or 1 gives the first tip, 2 gives the second, and anything higher gives
     * the no-ad text.
     */
    public CharSequence getTip() {
        CharSequence tip = null;
        int stringId = mLoadCount <= 1 ? R.string.advert_wall_tip :
                (mLoadCount == 2 ? R.string.advert_wall_tip_next : R.string.advert_wall_tip_no_ad);
        String text = getString(stringId);
        tip = text;

        int pos = text.indexOf('\n');
        // The text before the first newline is bold at 1.08x size, and the rest is 0.9x. A newline
        // at index 0, or no newline at all, leaves the text plain.
        if (pos > 0) {
            SpannableString string = new SpannableString(tip);
            string.setSpan(new RelativeSizeSpan(1.08f), 0 , pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new StyleSpan(Typeface.BOLD), 0 , pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int length = text.length();
            string.setSpan(new RelativeSizeSpan(0.9f), pos+1 , length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip = string;
        }

        return tip;
    }

    // hook
    void onAdvertLoaded() {
    }
}
