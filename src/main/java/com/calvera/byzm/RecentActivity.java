/*
 * Shows the browse history through an IdiomFragment built from the browse dataset's array. It sits
 * under a toolbar whose back arrow acts as Back, with a banner ad set up in the bannerContainer
 * view.
 */
package com.calvera.byzm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prirerix.dict.IdiomFragment;
import com.tad.AdUtils;
import com.tradplus.ads.base.GlobalTradPlus;

/**
 * 最近阅读: the idioms read in the detail screen, newest first.
 */
public class RecentActivity extends BaseActivity {

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, RecentActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad SDK is handed this activity again on every resume, so it works with the screen
        // now in front.
        GlobalTradPlus.getInstance().refreshContext(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);
        new AdUtils(this, R.id.bannerContainer).bannerInit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_recent);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        IdiomFragment fragment = new IdiomFragment();
        fragment.setArguments(0, App.dataMgr().getBrowseDataset().getArray(), true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, "idiom")
                .commit();
    }
}
