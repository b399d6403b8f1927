/*
 * Shows a full-screen, untitled dialog with camera, gallery and cancel buttons, and reports the
 * chosen photo source to a listener supplied by the caller. onCreateView inflates the layout,
 * onViewCreated makes this fragment the click handler for each button, and the window is stretched
 * to fill the screen once the dialog exists. Every click closes the dialog. Camera and gallery
 * clicks then pass ACTION_CAMERA or ACTION_GALLERY to the listener, if one has been set.
 */
package com.prirerix.pudding.compose;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.calvera.byzm.R;

public class PickPhotoDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    public static final int ACTION_CAMERA = 0x301; // 拍照时的返回码
    public static final int ACTION_GALLERY = 0x302; // 相册时的返回码

    View mCameraBtn;
    View mGalleryBtn;
    View mCancelBtn;
    /**
     * Held only in a field, not in the arguments Bundle, so it must be set through
     * setOnPhotoActionListener; while it is null, a choice just closes the dialog.
     */
    OnPhotoActionListener mOnPhotoActionListener;

    SharedPreferences userSettings;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Activity_Dim);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_pick_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userSettings = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);

        mCameraBtn = view.findViewById(R.id.btn_camera);
        mCameraBtn.setOnClickListener(this);
        mGalleryBtn = view.findViewById(R.id.btn_gallery);
        mGalleryBtn.setOnClickListener(this);
        mCancelBtn = view.findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(this);
        view.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs here because the dialog and its window exist by now. Filling the parent lets
        // the root view cover the screen, so taps outside the buttons land on it.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        // The root view gets only the taps that no button takes, so it acts as a backdrop that
        // closes the dialog, as the cancel button does.
        if (view == getView()) {
            dismiss();
        } else if (view == mCancelBtn) {
            dismiss();
        } else if (view == mCameraBtn) {
            // Dismissal comes before the callback, so the dialog is already closing when the
            // listener hears of the choice.
            dismiss();
            if (mOnPhotoActionListener != null) {
                mOnPhotoActionListener.onAction(this, ACTION_CAMERA);
            }
        } else if (view == mGalleryBtn) {
            dismiss();
            if (mOnPhotoActionListener != null) {
                mOnPhotoActionListener.onAction(this, ACTION_GALLERY);
            }
        }
    }

    /**
     * Receives the fragment that raised the event, together with ACTION_CAMERA or ACTION_GALLERY.
     */
    public interface OnPhotoActionListener {
        void onAction(PickPhotoDialogFragment fragment, int action);
    }

    public void setOnPhotoActionListener(OnPhotoActionListener listener) {
        mOnPhotoActionListener = listener;
    }
}
