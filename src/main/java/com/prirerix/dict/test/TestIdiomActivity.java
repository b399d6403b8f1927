/*
 * Hosts a single IdiomFragment inside a swipe-refresh layout whose pull-to-refresh gesture is
 * turned off.
 */
package com.prirerix.dict.test;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvera.byzm.R;
import com.prirerix.dict.IdiomFragment;

public class TestIdiomActivity extends AppCompatActivity {

    IdiomFragment mFragment;
    SwipeRefreshLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_idiom);

        mSwipeLayout = findViewById(R.id.swipe_refresh_layout);
        // Disabled so the layout serves only as the fragment's container.
        mSwipeLayout.setEnabled(false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        IdiomFragment f = new IdiomFragment();
        // The swipe layout's own id is the container, and the tag "idiom" lets the fragment be
        // found again through the fragment manager.
        transaction.replace(this.mSwipeLayout.getId(), f, "idiom");
        transaction.commit();
        // The commit runs asynchronously, so the stored fragment may not be attached yet when
        // onCreate returns.
        mFragment = f;
    }
}
