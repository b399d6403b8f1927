/*
 * Dialog that lists each activity answering an image ACTION_SEND as an icon-and-label row, next to
 * fixed gallery, copy and cancel buttons. Every click first dismisses the dialog and then, if a
 * listener is set, reports either one of the two action codes or the tapped ResolveInfo. Cancel
 * and taps on the dimmed root only dismiss. The listener sits in a plain field that is not saved,
 * so after the fragment is recreated clicks only dismiss until it is set again.
 */
package com.prirerix.pudding.compose;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import club.mitator.utils.PackageUtils;

import com.calvera.byzm.R;

import java.util.List;

/**
 * Share sheet: the apps that accept a picture, plus "save to gallery" and "copy text". Like
 * PickPhotoDialogFragment it only reports the choice to its listener.
 */
public class ShareActionDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Passed to onAction(fragment, int); the listener compares the code it receives against these
     * two values.
     */
    public static final int ACTION_GALLERY = 0x301; // 保存到相册
    public static final int ACTION_COPY = 0x302; // 复制文字

    View mGalleryBtn;
    View mCopyBtn;
    View mCancelBtn;
    OnShareActionListener mOnShareActionListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Activity_Dim);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_share_action, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGalleryBtn = view.findViewById(R.id.btn_gallery);
        mGalleryBtn.setOnClickListener(this);
        mCopyBtn = view.findViewById(R.id.btn_copy);
        mCopyBtn.setOnClickListener(this);
        mCancelBtn = view.findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(this);
        // The full-screen root takes clicks too, so a tap outside the panel reaches onClick and
        // only dismisses.
        view.setOnClickListener(this);

        // 分享目标：能接收图片的应用
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // One row is added per resolved activity, in the order the query returns them; an empty
        // result leaves only the fixed buttons.
        List<ResolveInfo> list = PackageUtils.queryActivities(getActivity(), intent);
        PackageManager pm = getActivity().getPackageManager();
        LinearLayout actionLayout = view.findViewById(R.id.action_layout);
        for (ResolveInfo info : list) {
            View itemView = getLayoutInflater().inflate(R.layout.layout_share_action_item, actionLayout, false);
            ((ImageView) itemView.findViewById(R.id.iv_icon)).setImageDrawable(info.loadIcon(pm));
            ((TextView) itemView.findViewById(R.id.tv_name)).setText(info.loadLabel(pm));
            // The ResolveInfo in the tag lets onClick recover the share target from the clicked
            // view alone, with no index bookkeeping.
            itemView.setTag(info);
            itemView.setOnClickListener(this);
            actionLayout.addView(itemView);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the window to full screen here because the dialog exists by this point in the
        // lifecycle.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View view) {
        // Dismisses before reporting, so the dialog closes even when no listener is set.
        dismiss();
        if (mOnShareActionListener == null) {
            return;
        }

        if (view == mGalleryBtn) {
            mOnShareActionListener.onAction(this, ACTION_GALLERY);
        } else if (view == mCopyBtn) {
            mOnShareActionListener.onAction(this, ACTION_COPY);
        } else if (view.getTag() instanceof ResolveInfo) {
            mOnShareActionListener.onAction(this, (ResolveInfo) view.getTag());
        }
    }

    public interface OnShareActionListener {
        void onAction(ShareActionDialogFragment fragment, int action);

        void onAction(ShareActionDialogFragment fragment, ResolveInfo info);
    }

    public void setOnShareActionListener(OnShareActionListener listener) {
        mOnShareActionListener = listener;
    }
}
