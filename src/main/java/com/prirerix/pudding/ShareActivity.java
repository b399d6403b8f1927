/*
 * Opens the share screen for one idiom and hands the intent extras to a new ShareFragment that
 * fills the content root. The two start overloads decide which setArguments overload the fragment
 * gets: a hint array takes priority, and otherwise the visibility flag is used.
 */
package com.prirerix.pudding;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prirerix.pudding.compose.ShareFragment;

/**
 * Hosts ShareFragment, which draws the share picture of one idiom and owns its own toolbar.
 */
public class ShareActivity extends AppCompatActivity {

    /**
     * Puts no hint array, so onCreate takes the boolean branch.
     */
    public static final void start(Fragment fragment, int idiomId, boolean considerVisible) {
        Intent intent = new Intent(fragment.getActivity(), ShareActivity.class);
        intent.putExtra("idiom_id", idiomId);
        intent.putExtra("consider_visible", considerVisible);
        fragment.startActivity(intent);
    }

    public static final void start(Fragment fragment, int idiomId, int[] hintArray) {
        Intent intent = new Intent(fragment.getActivity(), ShareActivity.class);
        intent.putExtra("idiom_id", idiomId);
        intent.putExtra("hint_array", hintArray);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }

        Intent intent = getIntent();
        // An intent without idiom_id falls back to id 1.
        int idiomId = intent.getIntExtra("idiom_id", 1);
        int[] hintArray = intent.getIntArrayExtra("hint_array");
        ShareFragment fragment = new ShareFragment();
        // Only a missing array reaches the flag, and a missing flag reads as true.
        if (hintArray != null) {
            fragment.setArguments(idiomId, hintArray);
        } else {
            fragment.setArguments(idiomId, intent.getBooleanExtra("consider_visible", true));
        }
        // Placing the fragment in android.R.id.content needs no layout of its own. The "share" tag
        // lets it be found again after recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, "share")
                .commit();
    }
}
