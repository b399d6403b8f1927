/*
 * Reuses the whole edit screen but drops sharing, and changes only the hint and the store the text
 * is loaded from and saved to.
 */
package com.prirerix.dict;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calvera.byzm.R;
import com.prirerix.dict.compose.dataset.MemoEntity;
import com.prirerix.dict.compose.dataset.MemoManager;

/**
 * Writes or edits the memo (记忆法) of an idiom: the edit screen without sharing, saved through
 * MemoManager.
 */
public class MemoEditActivity extends EditActivity {

    public static void startForResult(Fragment fragment, int requestCode, int idiomId) {
        Intent intent = new Intent(fragment.getActivity(), MemoEditActivity.class);
        intent.putExtra("idiom_id", idiomId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    void attachShare(Bundle savedInstanceState) {
        // Adds no share fragment and removes the share item; the menu already exists because
        // onCreate inflates it before calling this.
        mToolbar.getMenu().removeItem(R.id.menu_share);
    }

    @Override
    int getHintId() {
        return R.string.edit_memo_hint_fmt;
    }

    @Override
    String load() {
        MemoEntity entity = MemoManager.getInstance().obtain(mEntry.id);
        return (entity == null || entity.getText() == null) ? "" : entity.getText();
    }

    @Override
    void store(String text) {
        // Goes to MemoManager instead of ComposeManager, so memos and composed sentences are kept
        // apart.
        MemoManager.getInstance().add(mEntry.id, mEntry.calvera, text);
    }
}
