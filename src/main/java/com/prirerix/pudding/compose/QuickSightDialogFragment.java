/*
 * Shows one idiom entry in a full-screen dialog, with buttons to toggle it as a favorite, share it
 * or read it in full. Callers use one of two start overloads, which differ only in whether the
 * builder gets a hint array or a considerVisible flag. onActivityCreated loads the entry by id,
 * sets the title and favorite icon, and renders the text through IdiomBuilder and
 * IdiomFormatUtils. Favorite state lives in the app's FavoriteDataset, and the icon is taken from
 * it after each change. Reading is left to the caller: the dialog closes and reports ACTION_VIEW
 * to the listener passed to start.
 */
package com.prirerix.pudding.compose;

import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.FavoriteDataset;
import com.gardetec.dict.dataset.IdiomDetail;
import com.prirerix.pudding.ShareActivity;
import com.prirerix.pudding.compose.format.Format;
import com.prirerix.pudding.compose.format.TextFormat;
import com.prirerix.pudding.idiom.IdiomBuilder;
import com.prirerix.pudding.idiom.IdiomClickableSpan;
import com.prirerix.pudding.idiom.IdiomFormatUtils;
import com.prirerix.pudding.idiom.IdiomTabStopSpan;
import com.prirerix.pudding.widget.PreviewLayout;

public class QuickSightDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    public static final int ACTION_VIEW = 0x11; // 精读

    /**
     * The listener is set directly on the new fragment, not put into the arguments.
     */
    public static final void start(FragmentManager fm, int idiomId, int[] hintArray, OnQuickSightListener listener) {
        QuickSightDialogFragment fragment = new QuickSightDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("idiomId", idiomId);
        bundle.putIntArray("hintArray", hintArray);
        fragment.setArguments(bundle);
        fragment.mOnQuickSightListener = listener;
        fragment.show(fm, "quick_sight");
    }

    public static final void start(FragmentManager fm, int idiomId, boolean considerVisible, OnQuickSightListener listener) {
        QuickSightDialogFragment fragment = new QuickSightDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("idiomId", idiomId);
        bundle.putBoolean("considerVisible", considerVisible);
        fragment.setArguments(bundle);
        fragment.mOnQuickSightListener = listener;
        fragment.show(fm, "quick_sight");
    }

    View mContentLayout;
    PreviewLayout mPreviewLayout;
    TextView mIdiomView;
    TextView mTitleView;
    ImageView mFavBtn;
    View mReadBtn;
    View mShareBtn;
    View mScrollView;

    IdiomDetail mDetail;
    int[] mHintArray;
    OnQuickSightListener mOnQuickSightListener;
    boolean mConsiderVisible;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Activity_Dim_Fade);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_sight_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScrollView = view.findViewById(R.id.sv_scroll);
        mContentLayout = view.findViewById(R.id.scroll_content);
        mPreviewLayout = view.findViewById(R.id.layout_preview);
        mIdiomView = view.findViewById(R.id.tv_idiom);
        mTitleView = view.findViewById(R.id.tv_title);

        mFavBtn = view.findViewById(R.id.iv_fav);
        mFavBtn.setOnClickListener(this);
        mReadBtn = view.findViewById(R.id.tv_view);
        mReadBtn.setOnClickListener(this);
        mShareBtn = view.findViewById(R.id.tv_share);
        mShareBtn.setOnClickListener(this);

        getView().setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Bundle bundle = getArguments();
        // The arguments are assumed present, since both start overloads set them. A missing
        // idiomId reads as 1, and a missing considerVisible reads as false.
        mConsiderVisible = bundle.getBoolean("considerVisible", false);
        mHintArray = bundle.getIntArray("hintArray");
        int id = bundle.getInt("idiomId", 1);
        mDetail = App.dataMgr().getIdiomDataset().getDetail(id);
        mTitleView.setText(mDetail.getTitle());

        int resId;
        FavoriteDataset favoriteDataset = App.dataMgr().getFavoriteDataset();
        // A null result from obtain is taken to mean the entry is not a favorite, which shows the
        // outlined icon; any other result shows the filled one.
        if (favoriteDataset.obtain(mDetail.getId()) == null) {
            resId = R.drawable.ic_favorite_border_white_24dp;
        } else {
            resId = R.drawable.ic_favorite_white_24dp;
        }
        mFavBtn.setImageResource(resId);

        FragmentActivity activity = getActivity();
        TextFormat format = Format.getInstance().getParagraph();
        // The format is applied to the preview layout and text view before the text is set, and
        // applyText runs after setText.
        IdiomFormatUtils.applyFormat(activity, format, mPreviewLayout, mIdiomView, true);

        CharSequence text = getBuilder().build(mDetail);
        // Only a Spannable result can take spans; any other CharSequence is shown as built.
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            // With INCLUSIVE_INCLUSIVE from 0 to the text length, the span covers the whole text.
            spannable.setSpan(new IdiomTabStopSpan(mIdiomView), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // 预览中不显示可点击文字的下划线
            IdiomClickableSpan[] spans = spannable.getSpans(0, text.length(), IdiomClickableSpan.class);
            if (spans != null && spans.length > 0) {
                for (IdiomClickableSpan span : spans) {
                    span.setUnderline(false);
                }
            }
        }
        mIdiomView.setText(text);
        IdiomFormatUtils.applyText(activity, format, mIdiomView);
    }

    @Override
    public void onClick(View view) {
        if (view == getView()) {
            dismiss();
        } else if (view == mFavBtn) {
            FavoriteDataset favoriteDataset = App.dataMgr().getFavoriteDataset();
            // Toggles the entry: a missing one is stored with its id and title, and a stored one
            // is removed. The icon then comes from a fresh lookup, so it shows the dataset's state
            // after the change.
            if (favoriteDataset.obtain(mDetail.getId()) == null) {
                favoriteDataset.put(mDetail.getId(), mDetail.getTitle());
            } else {
                favoriteDataset.remove(mDetail.getId());
            }
            int resId;
            if (favoriteDataset.obtain(mDetail.getId()) == null) {
                resId = R.drawable.ic_favorite_border_white_24dp;
            } else {
                resId = R.drawable.ic_favorite_white_24dp;
            }
            mFavBtn.setImageResource(resId);
        } else if (view == mShareBtn) {
            dismiss();
            // Uses the same priority as getBuilder: a non-empty hint array wins over
            // considerVisible, so the shared entry is built the same way as the preview.
            if (mHintArray != null && mHintArray.length != 0) {
                ShareActivity.start(this, mDetail.getId(), mHintArray);
            } else {
                ShareActivity.start(this, mDetail.getId(), mConsiderVisible);
            }
        } else if (view == mReadBtn) {
            // The listener is called after dismiss and can read the entry through getDetail.
            dismiss();
            if (mOnQuickSightListener != null) {
                mOnQuickSightListener.onClick(QuickSightDialogFragment.this, ACTION_VIEW);
            }
        }
    }

    /**
     * Null until onActivityCreated has loaded the entry.
     */
    public IdiomDetail getDetail() {
        return mDetail;
    }

    /**
     * A null or empty hint array falls back to the considerVisible flag.
     */
    IdiomBuilder getBuilder() {
        if (mHintArray != null && mHintArray.length != 0) {
            return IdiomBuilder.create(getActivity(), mHintArray);
        } else {
            return IdiomBuilder.create(getActivity(), mConsiderVisible);
        }
    }

    public interface OnQuickSightListener {
        void onClick(QuickSightDialogFragment fragment, int action);
    }
}
