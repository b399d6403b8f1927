/*
 * Builds mCount local ad views for one position id, gives each a negative id, and hands them to an
 * attached GDTAdapter. The constructor posts loadAD to the decor view; loadAD builds the views and
 * calls updateAD, which assigns ids and calls notifyAdapter. attach delivers at once when the
 * views already exist, so attaching before or after the load both reach the adapter. Close events
 * remove a view through the adapter, and destroy sets a flag that loadAD, attach, updateAD and the
 * close runnable check.
 */
package com.prirerix.dict.gdt;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import club.mitator.ad.AdUtils;
import club.mitator.ad.AdView;

import com.prirerix.dict.AdvertActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GDTRecyclerHelper implements AdView.OnAdEventListener {

    static final String TAG = "GDTRecyclerHelper";

    /**
     * Shared by every helper and decremented before each use, so ids run -1, -2, -3 across all
     * helpers.
     */
    static int sAdvertId = 0;

    Activity mContext;
    String mAppId;
    String mPosId;

    /**
     * Rotation offset for notifyAdapter; it stays -1 until a random start is picked, then grows by
     * one per view handed out.
     */
    int mAttachCount = -1;

    private List<View> mAdViewList;

    /**
    * 广告 id 与广告 View 的对应关系
    */
    private ArrayList<Pair<Integer, View>> mList;

    /**
     * Clamped to 1..10 by the constructor: 0 becomes 1, and 25 becomes 10.
     */
    int mCount;
    
    GDTAdapter mAdapter;

    boolean mDestroy;

    public GDTRecyclerHelper(Activity context, String posId, int count) {
        this.mDestroy = false;
        this.mContext = context;
        this.mCount = count;
        if(mCount < 1) {
            mCount = 1;
        }
        if(mCount > 10) {
            mCount = 10;
        }
        this.mAppId = GDTConstants.APPID;
        this.mPosId = posId;

        // 本地广告：如同网络广告，在调用者 attach 之后、窗口布局完成时送达
        context.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                loadAD();
            }
        });
    }

    void loadAD() {
        if(mDestroy) {
            return;
        }
        List<View> list = new ArrayList<>();
        for(int i=0; i<mCount; i++) {
            list.add(createLocal());
        }
        mAdViewList = list;
        updateAD();
    }

    public void attach(GDTAdapter adapter) {
        this.mAdapter = adapter;
        if(mDestroy) {
            return;
        }
        if(mAdViewList != null && mAdapter != null) {
            notifyAdapter();
        }
    }

    public String getPosId() {
        return mPosId;
    }
    
    /**
     * Identity search over the pairs built in updateAD; 0 means not found and cannot clash with
     * the negative ids.
     */
    public int getId(View view) {
        if(mList == null || mList.isEmpty()) {
            return 0;
        }
        for(Pair<Integer,View> item : mList) {
            if(item.second == view) {
                return item.first;
            }
        }
        return 0;
    }

    public View getView(int id) {
        if(mList == null || mList.isEmpty()) {
            return null;
        }
        for(Pair<Integer,View> item : mList) {
            if(item.first == id) {
                return item.second;
            }
        }
        return null;
    }

    /**
     * The cast expects every view in the list to be an AdView; the adapter is dropped, so
     * notifyAdapter delivers nothing afterwards.
     */
    public void destroy() {
        this.mDestroy = true;
        this.mAdapter = null;
        if(mAdViewList != null) {
            for (View adView : mAdViewList) {
                ((AdView) adView).setOnAdEventListener(null);
            }
        }
    }

    /**
     * Chooses by the parity of the current second: second 1001 gives ExpressHorizontal, and 1002
     * gives the reverse id.
     */
    public static GDTRecyclerHelper createHorizontal(Activity context, int count) {
        long seconds = System.currentTimeMillis() / 1000L;
        String posid;
        if((seconds % 2L) == 0L) {
            posid = GDTConstants.ExpressHorizontalReverse;
        } else {
            posid = GDTConstants.ExpressHorizontal;
        }
        return new GDTRecyclerHelper(context, posid, count);  
    }

    /**
     * Second modulo 4 picks the id: 0 is reverse vertical, 1 small picture, 2 double, 3 vertical;
     * second 1002 gives ExpressDouble.
     */
    public static GDTRecyclerHelper createVertical(Activity context, int count) {
        String posid;
        long slot = System.currentTimeMillis() / 1000L % 4L;
        if(slot == 0L) {
            posid = GDTConstants.ExpressVerticalReverse;
        }
        else if(slot == 1L) {
            posid = GDTConstants.ExpressPictureSmall;
        }
        else if(slot == 2L) {
            posid = GDTConstants.ExpressDouble;
        }
        else {
            posid = GDTConstants.ExpressVertical;
        }
        return new GDTRecyclerHelper(context, posid, count);
    }

    public static GDTRecyclerHelper createPicture(Activity context, int count) {
        return new GDTRecyclerHelper(context, GDTConstants.ExpressPicture, count);
    }

    /**
     * Leaves view as the only child of parent; it must first be detached from any old parent,
     * because addView rejects a view that already has one.
     */
    public static final void bind(ViewGroup parent, View view) {
        if(view == null) {
            return;
        }
        // 处于父容器中，不再添加
        if(parent.getChildCount() > 0) {
            if(parent.getChildAt(0) == view) {
                return;
            }
            parent.removeAllViews();
        }
        // 处于其他容器中，从原来的容器中移除
        if(view.getParent() != null) {
            ViewGroup group = (ViewGroup)view.getParent();
            group.removeView(view);
        }
        parent.addView(view);
    }

    void notifyAdapter() {
        if(mAdapter == null) {
            return;
        }
        List<View> list = mAdViewList;
        if(list != null && !list.isEmpty()) {
            // 多个广告时，从随机位置开始轮流取 mCount 个
            if(mAttachCount < 0 && list.size() > 1) {
                Random random = new Random(System.currentTimeMillis());
                mAttachCount = random.nextInt(list.size());
            }
            // Example: 10 views and a random start of 4 take views 4..9 then 0..3, and
            // mAttachCount ends at 14, so the next call starts again at 14 % 10 = 4. A single view
            // is passed as it is.
            if(list.size() > 1) {
                List<View> newList = new ArrayList<>();
                int count = list.size();
                int atPos = mAttachCount % count;
                for(int i=0; i<mCount; i++) {
                    newList.add(list.get((atPos+i)%count));
                    mAttachCount++;
                }
                list = newList;
            }
            mAdapter.addADView(this, list);
        }
        else {
            // A null or empty list is passed through unchanged.
            mAdapter.addADView(this, mAdViewList);
        }
    }

    private View createLocal() {
        return AdUtils.createLocal(mContext, getLocalType(mPosId), this);
    }

    /**
     * Anything that is not horizontal or picture falls back to the large type, which covers all the
     * vertical slots.
     */
    private static int getLocalType(String posId) {
        Log.v(TAG, "posId = " + posId);
        if(posId.equalsIgnoreCase(GDTConstants.ExpressHorizontal)
                || posId.equalsIgnoreCase(GDTConstants.ExpressHorizontalReverse)) {
            return AdUtils.TYPE_BANNER;
        }
        if(posId.equalsIgnoreCase(GDTConstants.ExpressPicture)) {
            return AdUtils.TYPE_PICTURE;
        }
        return AdUtils.TYPE_LARGE;
    }
    
    /**
     * Nothing happens unless an adapter is attached when the close arrives; the removal and the
     * AdvertActivity start run on the UI thread.
     */
    void closeAD(final View view) {
        if(mAdapter != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A destroy that happened before this ran wins, as in updateAD.
                    if(mDestroy) {
                        return;
                    }
                    mAdapter.removeADView(GDTRecyclerHelper.this, view);
                    AdvertActivity.start(mContext);
                }
            });
        }
    }

    void updateAD() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mDestroy) {
                    // mAdViewList exists by now, so this destroy also clears the listeners of the
                    // views just built.
                    destroy();
                    return;
                }
                if(mAdViewList != null && !mAdViewList.isEmpty()) {
                    mList = new ArrayList<>();
                    for(int i=0; i<mAdViewList.size(); i++) {
                        View view = mAdViewList.get(i);
                        // The static counter is only read and written on the UI thread, as every
                        // updateAD runnable runs there.
                        sAdvertId--;
                        mList.add(new Pair<Integer,View>(sAdvertId, view));
                    }
                }
                notifyAdapter();
            }
        });
    }

    @Override
    public void onClose(AdView view) {
        closeAD(view);
    }

    @Override
    public void onClick(AdView view) {
        if(AdUtils.supportWhatsNote()) {
            AdUtils.download(mContext);
        } else {
            AdvertActivity.start(mContext);
        }
    }

}
