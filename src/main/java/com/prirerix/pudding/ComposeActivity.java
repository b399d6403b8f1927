/*
 * Hosts a ComposeFragment that shows an idiom by id, in a layout whose banner and pop-up ads are
 * set up by AdUtils. Callers choose the starting id and either the shared DetailQueue instance or
 * a local queue built from an id array. The extras "idiom_id", "global_queue", "array" and
 * "override" carry these choices into onCreate. The id on screen is kept across recreation and
 * returned as "last_id" when the user backs out; "override" decides whether the closing slide
 * plays.
 */
package com.prirerix.pudding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvera.byzm.App;
import com.calvera.byzm.BaseActivity;
import com.calvera.byzm.R;
import com.gardetec.dict.detail.DetailQueue;
import com.prirerix.pudding.compose.ComposeFragment;
import com.tad.AdUtils;
import com.tradplus.ads.base.GlobalTradPlus;

public class ComposeActivity extends BaseActivity {

    /**
     * Read from the "override" extra, defaulting to true; when true, onBackPressed plays the
     * reverse slide.
     */
    boolean mOverridePendingTransition;

    /**
     * This variant plays the opening slide and leaves "override" unset, so the closing slide plays
     * as well.
     */
    public static void showForResult(Activity owner, int requestCode, int id) {
        Intent intent = new Intent(owner, ComposeActivity.class);
        intent.putExtra("idiom_id", id);
        intent.putExtra("global_queue", true);
        owner.startActivityForResult(intent, requestCode);
        owner.overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_left_out);
    }

    /**
     * The Fragment variants set "override" to false and play no opening transition, so neither
     * direction is animated.
     */
    public static void showForResult(Fragment owner, int requestCode, int id) {
        FragmentActivity activity = owner.getActivity();
        Intent intent = new Intent(activity, ComposeActivity.class);
        intent.putExtra("override", false);
        intent.putExtra("idiom_id", id);
        intent.putExtra("global_queue", true);
        owner.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends a non-global queue, so the fragment works only with the given ids.
     */
    public static void showForResult(Fragment owner, int requestCode, int id, int[] array) {
        FragmentActivity activity = owner.getActivity();
        Intent intent = new Intent(activity, ComposeActivity.class);
        intent.putExtra("override", false);
        intent.putExtra("idiom_id", id);
        intent.putExtra("array", array);
        intent.putExtra("global_queue", false);
        owner.startActivityForResult(intent, requestCode);
    }

    public static void show(Activity owner, int id, boolean globalQueue) {
        show(owner, id, globalQueue, null, R.anim.activity_slide_right_in, R.anim.activity_slide_left_out);
    }

    public static void show(Activity owner, int id, int[] array) {
        show(owner, id, false, array, R.anim.activity_slide_right_in, R.anim.activity_slide_left_out);
    }

    /**
     * A negative enterAnim or exitAnim turns off both animations. For example, show(owner, 5,
     * false, null, -1, 0) sets "override" to false and skips overridePendingTransition. An empty
     * array is not sent, so onCreate uses its default list.
     */
    public static void show(Activity owner, int id, boolean globalQueue, int[] array, int enterAnim, int exitAnim) {
        Intent intent = new Intent(owner, ComposeActivity.class);
        intent.putExtra("idiom_id", id);
        intent.putExtra("global_queue", globalQueue);
        if (array != null && array.length > 0) {
            intent.putExtra("array", array);
        }
        if (enterAnim < 0 || exitAnim < 0) {
            intent.putExtra("override", false);
        }
        owner.startActivity(intent);
        if (enterAnim >= 0 && exitAnim >= 0) {
            owner.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands this activity to GlobalTradPlus each time the screen returns to the front.
        GlobalTradPlus.getInstance().refreshContext(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compose);
        
        AdUtils adUtils = new AdUtils(this, R.id.bannerContainer);
        adUtils.bannerInit();
        adUtils.popInit();

        mOverridePendingTransition = getIntent().getBooleanExtra("override", true);

        Intent intent = getIntent();
        // 3001 is used when the caller passed no id.
        int idiomId = intent.getIntExtra("idiom_id", 3001);
        // A recreated screen opens on the idiom that was in front, not on the one first given.
        if (savedInstanceState != null) {
            idiomId = savedInstanceState.getInt("idiom_id", idiomId);
        }
        boolean globalQueue = intent.getBooleanExtra("global_queue", false);
        int[] idiomIds = intent.getIntArrayExtra("array");
        // A missing or empty array becomes the seven ids 3001 through 3007.
        if (idiomIds == null || idiomIds.length == 0) {
            idiomIds = new int[]{3001, 3002, 3003, 3004, 3005, 3006, 3007};
        }

        FrameLayout frameLayout = findViewById(R.id.root_layout);
        ComposeFragment cardFragment = new ComposeFragment();
        DetailQueue dataQueue = null;
        // The global queue takes precedence; when it is used, the id array is not passed to the
        // fragment.
        if (globalQueue) {
            dataQueue = DetailQueue.instance();
        } else if (idiomIds != null && idiomIds.length > 0) {
            dataQueue = new DetailQueue(idiomId, idiomIds);
        }
        cardFragment.setIdiom(idiomId, dataQueue);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(frameLayout.getId(), cardFragment, "compose");
        // Now, so that a fragment restored on recreation is removed before it shows and records
        // its default list.
        transaction.commitNow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ComposeFragment fragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("compose");
        // Ids of zero or below are not saved, so recreation falls back to the id from the intent.
        if (fragment != null && fragment.getCurrentId() > 0) {
            outState.putInt("idiom_id", fragment.getCurrentId());
        }
    }

    @Override
    public void onBackPressed() {
        ComposeFragment fragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("compose");
        if (fragment != null) {
            // A true return means the fragment handled back itself, so the activity neither sets a
            // result nor finishes.
            boolean consume = fragment.onBackPressed();
            if (consume) {
                return;
            }
        }

        fragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("compose");
        if (fragment != null) {
            // The result is set before super.onBackPressed() finishes the activity, and carries
            // the id that was showing.
            Intent intent = new Intent();
            intent.putExtra("last_id", fragment.getCurrentId());
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();

        if (mOverridePendingTransition) {
            overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        App.dataAccessor().saveBrowse(null);
        App.dataAccessor().saveFavorite(null);
        super.onDestroy();
    }
}
