/*
 * Holds the views of an idiom row that can expand. It has an always-present normal part, plus a
 * detail part that a nested IdiomDetailItem inflates from a ViewStub only when the wrapper is
 * expanded. bind fills the normal part and then delegates to the detail item. The info icon asks
 * IdiomParent for details. The static helpers scroll a ListView so that a given position is fully
 * visible below an optional pinned header.
 */
package com.gardetec.dict.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDataset;

public class IdiomItemExt implements View.OnClickListener {

    private View mView;
    private TextView mCalveraView;
    private TextView mPinYinView;
    private View mCartoonView;
    private View mStoryView;
    private ImageView mInfoView;
    IdiomWrapper mWrapper;
    IdiomDetailItem mExtItem;
    private View mNormalItem;

    Activity mContext;
    IdiomParent mParent;

    public IdiomItemExt(Activity a, IdiomParent parent) {
        mContext = a;
        mParent = parent;
        mView = mContext.getLayoutInflater().inflate(R.layout.layout_idiom_item_ext, null);
        mView.setTag(this);
        View v = mView;
        mNormalItem = v.findViewById(R.id.item_normal);
        mCalveraView = mView.findViewById(R.id.tv_calvera);
        mPinYinView = mView.findViewById(R.id.tv_pinyin);
        mCartoonView = mView.findViewById(R.id.iv_cartoon);
        mCartoonView.setOnClickListener(this);
        mStoryView = mView.findViewById(R.id.tv_story);
        mStoryView.setOnClickListener(this);
        mInfoView = v.findViewById(R.id.iv_info);
        mInfoView.setOnClickListener(this);

        ViewStub stub = v.findViewById(R.id.stub_idiom_item_plus);
        // The detail item shares this row's parent, so its show-detail view and this row's info
        // icon both reach the same requestDetail.
        mExtItem = new IdiomDetailItem(parent, stub);

        mWrapper = null;
    }

    public View getView() {
        return mView;
    }

    /**
     * Only the normal part reflects the activated state, not the expanded detail part.
     */
    public void setActivated(boolean act) {
        mNormalItem.setActivated(act);
    }

    public void bind(IdiomWrapper e, CharSequence calvera, boolean act) {
        unbind();

        mWrapper = e;
        // A missing wrapper or an unresolved entry hides the row but keeps its space, and the
        // detail item is not bound.
        if (mWrapper == null || mWrapper.getEntry() == null) {
            mView.setVisibility(View.INVISIBLE);
            return;
        }
        mView.setVisibility(View.VISIBLE);
        IdiomDataset.IdiomEntry en = e.getEntry();
        // Callers may pass text that is already styled; null or empty text falls back to the
        // entry's plain idiom text.
        calvera = TextUtils.isEmpty(calvera) ? en.calvera : calvera;
        String pinyin = en.pinyin;
        mCalveraView.setText(calvera);
        mPinYinView.setText(pinyin);
        int id = App.dataMgr().getStoryDataset().index(en.id);
        mStoryView.setVisibility(id < 0 ? View.GONE : View.VISIBLE);
        mCartoonView.setVisibility(View.GONE);
        // bind ext info item
        mExtItem.bind(e);
    }

    public void unbind() {
        mWrapper = null;
    }

    @Override
    public void onClick(View v) {
        IdiomDataset.IdiomEntry e = mWrapper.getEntry();
        if (v == mStoryView) {

        } else if (v == mCartoonView) {

        } else if (v == mInfoView) {
            mParent.requestDetail(e);
        }
    }

    public final static void makeVisible(final ListView listView, final int position, final View header) {
        makeVisible(listView, position, header, 100);
    }

    /**
     * Posts show onto the list's message queue after the delay, so positions are measured later
     * rather than during the current call.
     */
    private final static void makeVisible(final ListView listView, final int position,
            final View header, int delay) {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                IdiomItemExt.show(listView, position, header);
            }
        }, delay);

    }

    public final static void show(ListView mRequestListView, int targetPos, View pinnedHeader) {
        int first = mRequestListView.getFirstVisiblePosition();
        int last = mRequestListView.getLastVisiblePosition();
        // The pinned header's height is treated as space at the top of the list that the target
        // must clear.
        int offset = pinnedHeader != null ? pinnedHeader.getHeight() : 0;
        int h = mRequestListView.getHeight();
        // An off-screen target is jumped to directly, with its top placed right below the header.
        if (targetPos < first || targetPos > last) {
            mRequestListView.setSelectionFromTop(targetPos, offset);
        } else {
            // Visible children are indexed from the first visible position, so the target's child
            // index is targetPos minus first.
            View tar = mRequestListView.getChildAt(targetPos - first);
            int top = tar.getTop();
            // When the top is under the header, the list scrolls by a negative amount: top 20 with
            // a 60-pixel header gives smoothScrollBy(-40, 300).
            if (top < offset) {
                mRequestListView.smoothScrollBy(top - offset, 300);
            } else if (tar.getBottom() - h > 0) {
                mRequestListView.smoothScrollBy(tar.getBottom() - h, 300);
            }
        }

    }

}
