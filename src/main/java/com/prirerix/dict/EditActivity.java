/*
 * Opens an editor for the text kept with one idiom, chosen by the "idiom_id" extra. onCreate
 * resolves the entry, titles the toolbar, fills the field from load and calls attachShare. The
 * save item runs checkEmpty, then save, which calls store and sets RESULT_OK. load, store,
 * getHintId and attachShare are the hooks a subclass overrides to keep a different text in another
 * store.
 */
package com.prirerix.dict;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDataset;
import com.google.android.material.snackbar.Snackbar;
import com.prirerix.dict.compose.dataset.ComposeEntity;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.edit.ShareEditFragment;

/**
 * Writes or edits one's own sentence (造句) with an idiom, and shares it through
 * ShareEditFragment. Saving returns RESULT_OK, so the reader shows the new text.
 */
public class EditActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * The result comes back to the given fragment's onActivityResult under requestCode.
     */
    public static void startForResult(Fragment fragment, int requestCode, int idiomId) {
        Intent intent = new Intent(fragment.getActivity(), EditActivity.class);
        intent.putExtra("idiom_id", idiomId);
        fragment.startActivityForResult(intent, requestCode);
    }

    IdiomDataset.IdiomEntry mEntry;
    Toolbar mToolbar;
    EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // An intent without the extra asks the dataset for id 0.
        mEntry = App.dataMgr().getIdiomDataset().obtain(getIntent().getIntExtra("idiom_id", 0));

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolbar.setTitle(mEntry.calvera);
        // The menu is inflated before attachShare runs, so an override of it can already change
        // the items.
        mToolbar.inflateMenu(R.menu.menu_edit);
        mToolbar.setOnMenuItemClickListener(this);

        mEditText = findViewById(R.id.edit_text);
        mEditText.setHint(getString(getHintId(), mEntry.calvera));
        String text = load();
        mEditText.setText(text);
        // load never returns null, so the cursor can be placed after the last character.
        mEditText.setSelection(text.length());

        attachShare(savedInstanceState);
    }

    /**
     * Adds the share fragment under the tag "share_edit", which onMenuItemClick uses to find it
     * again.
     */
    void attachShare(Bundle savedInstanceState) {
        // A recreated activity gets the fragment back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new ShareEditFragment(), "share_edit")
                .commit();
    }

    int getHintId() {
        return R.string.edit_compose_hint_fmt;
    }

    String load() {
        ComposeEntity entity = ComposeManager.getInstance().obtain(mEntry.id);
        return (entity == null || entity.getText() == null) ? "" : entity.getText();
    }

    void store(String text) {
        ComposeManager.getInstance().add(mEntry.id, mEntry.calvera, text);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Whitespace-only text counts as empty and is not saved; saving finishes the activity.
        if (item.getItemId() == R.id.menu_save) {
            if (!checkEmpty()) {
                save(true);
            }
        } else if (item.getItemId() == R.id.menu_share) {
            // The lookup gives null while the fragment isn't attached, and then the share item
            // does nothing.
            ShareEditFragment fragment = (ShareEditFragment) getSupportFragmentManager().findFragmentByTag("share_edit");
            if (fragment != null) {
                fragment.showMore();
            }
        }
        // Every item is reported as handled.
        return true;
    }

    public String getText() {
        // The text is trimmed, so checkEmpty, checkValid and save all see it without surrounding
        // blanks.
        return mEditText.getText().toString().trim();
    }

    public IdiomDataset.IdiomEntry getEntry() {
        return mEntry;
    }

    /**
     * True, with a message, when there is nothing to save.
     */
    public boolean checkEmpty() {
        if (!TextUtils.isEmpty(getText())) {
            return false;
        }
        Snackbar.make(mEditText, R.string.edit_empty, Snackbar.LENGTH_SHORT).show();
        return true;
    }

    /**
     * A sentence is valid when it uses the idiom; an invalid one is told, and not shared.
     */
    public boolean checkValid() {
        // A plain substring test: the text must contain mEntry.calvera exactly as written.
        if (getText().contains(mEntry.calvera)) {
            return true;
        }
        Snackbar.make(mEditText, getString(R.string.edit_invalid_fmt, mEntry.calvera), Snackbar.LENGTH_SHORT).show();
        return false;
    }

    public void save(boolean finish) {
        store(getText());
        // RESULT_OK is set even when finish is false, so the caller learns of the save whenever
        // the activity later ends.
        setResult(RESULT_OK);
        if (finish) {
            finish();
        }
    }
}
