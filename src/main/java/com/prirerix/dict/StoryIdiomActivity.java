/*
 * Hosts an IdiomFragment over the story idiom id array from the data manager, starting at a saved
 * anchor id. When the activity stops, it stores the fragment's active id under the key "story.0"
 * and persists it. Together these let the next visit reopen at the last story viewed. A banner ad
 * is shown above the fragment.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.AnchorDataset;
import com.tad.AdUtils;
import com.tradplus.ads.base.GlobalTradPlus;

public class StoryIdiomActivity extends AppCompatActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, StoryIdiomActivity.class);
        activity.startActivity(intent);
    }

    Toolbar mToolbar;
    FrameLayout mContainer;

    IdiomFragment mFragment;

    @Override
    protected void onResume() {
        super.onResume();

        // Points the shared TradPlus instance back at this activity on every resume.
        GlobalTradPlus.getInstance().refreshContext(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_idiom);

        // Banner 广告
        new AdUtils(this, R.id.bannerContainer)
                .bannerInit();

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.title_story);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mContainer = findViewById(R.id.fragment_container);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        IdiomFragment fragment = new IdiomFragment();
        int anchorId = getAnchorId();
        int[] array = getArray();
        // The anchor and id array are read before the fragment is committed, so it starts at the
        // saved position.
        fragment.setArguments(anchorId, array, true);

        transaction.replace(mContainer.getId(), fragment, "idiom");
        transaction.commit();
        // Kept so onStop can ask the fragment for its active id.
        mFragment = fragment;
    }

    @Override
    protected void onStop() {
        // Saved before super.onStop so the anchor is stored whenever the screen leaves the
        // foreground.
        saveAnchorId();
        super.onStop();
    }

    void saveAnchorId() {
        if(mFragment == null) {
            return;
        }

        int activateId = mFragment.getActivateId();
        // Only a positive id is saved, so a zero or negative active id keeps the previously stored
        // anchor.
        if(activateId <= 0) {
            return;
        }

        AnchorDataset dataset = App.dataMgr().getAnchorDataset();
        dataset.put("story.0", activateId);

        // The in-memory anchor dataset is updated first and then written out through the data
        // accessor.
        App.dataAccessor().saveAnchor(dataset);
    }

    int getAnchorId() {
        AnchorDataset dataset = App.dataMgr().getAnchorDataset();
        int id = dataset.get("story.0");

        // Any negative stored value is turned into 0 before it is passed to the fragment.
        return id >= 0 ? id : 0;
    }

    int[] getArray() {
        return App.dataMgr().getStoryDataset().getArray();
    }
}
