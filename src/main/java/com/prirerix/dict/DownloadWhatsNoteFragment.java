/*
 * Shows a download offer whose single button starts the download through AdUtils.download with the
 * host activity.
 */
package com.prirerix.dict;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import club.mitator.ad.AdUtils;

import com.calvera.byzm.R;

/**
 * First tab of AdvertActivity on API 24+: offers the download of the notes app, which removes the
 * ads.
 */
public class DownloadWhatsNoteFragment extends Fragment implements View.OnClickListener {

    View mDownloadBtn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_whatsnote, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button can only be found after onCreateView has inflated the layout, and this
        // fragment is its click listener.
        mDownloadBtn = view.findViewById(R.id.btn_download);
        mDownloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The identity check keeps other views that share this listener from starting the
        // download.
        if (v == mDownloadBtn) {
            AdUtils.download(getActivity());
        }
    }
}
