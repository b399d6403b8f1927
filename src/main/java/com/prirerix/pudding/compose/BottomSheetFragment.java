package com.prirerix.pudding.compose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvera.byzm.R;

/**
 * The sheet under the page that holds one panel fragment (the text format panel).
 */
public class BottomSheetFragment extends Fragment {

    Fragment mContent;
    String mTag;

    public void setContent(Fragment content, String tag) {
        mContent = content;
        mTag = tag;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // The tag check keeps a recreated view from adding a second panel when the manager already
        // restored one.
        if (mContent != null && fm.findFragmentByTag(mTag) == null) {
            fm.beginTransaction().replace(R.id.bottom_sheet_content, mContent, mTag).commit();
        }
    }

    /**
     * True when the panel used back itself (e.g. left a group of choices); false lets the page
     * close the sheet.
     */
    public boolean onBackPressed() {
        // Looked up by tag rather than through mContent, so a panel restored by the manager is
        // found too.
        Fragment content = getChildFragmentManager().findFragmentByTag(mTag);
        if (content instanceof TextFormatFragment) {
            return ((TextFormatFragment) content).onBackPressed();
        }
        return false;
    }
}
