/*
 * Robolectric tests of the in-list house ad: that it shows as its own row, what a tap and the
 * close button do, that a close reported from another thread after the screen is gone starts
 * nothing, and how the ad wall fills and refreshes. The two findAd helpers scroll a list one row
 * at a time and search its bound child views depth-first for the first AdView.
 */
package com.prirerix.dict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import club.mitator.ad.AdView;

import com.calvera.byzm.R;
import com.prirerix.dict.gdt.GDTRecyclerHelper;
import com.prirerix.dict.test.TestAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The house ads that GDTRecyclerHelper hands to the idiom lists and to the ad wall.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {

    /**
     * Scrolls the list row by row and returns the first house ad on screen, or null.
     */
    static AdView findAd(RecyclerView list) {
        // Only rows near the scroll position are bound as child views, so each position is
        // scrolled to and laid out by idling before the views are searched.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            AdView ad = findAd((ViewGroup) list);
            if (ad != null) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Searches depth-first in child order and returns the first AdView found, or null when the
     * group holds none.
     */
    static AdView findAd(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AdView) {
                return (AdView) child;
            }
            if (child instanceof ViewGroup) {
                AdView ad = findAd((ViewGroup) child);
                if (ad != null) {
                    return ad;
                }
            }
        }
        return null;
    }

    static RecyclerView storyList() {
        Activity activity = Robolectric.buildActivity(StoryIdiomActivity.class).setup().get();
        // Idled so the list has loaded and laid out its rows before the caller reads it.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.recycler_list_view);
    }

    @Test
    public void houseAdStandsBetweenIdiomRowsUntilClosed() {
        RecyclerView list = storyList();
        Activity activity = (Activity) list.getContext();
        // 13 stories and one ad row
        assertEquals(14, list.getAdapter().getItemCount());
        AdView ad = findAd(list);
        assertNotNull(ad);

        // Tapping the ad starts an ACTION_VIEW intent for the download address.
        ad.performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://notes.example/download", download.getDataString());

        ad.findViewById(club.mitator.ad.R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        // Closing removes the ad row, so the count drops from 14 to 13, none is left, and the ad
        // screen AdvertActivity is started.
        assertEquals(13, list.getAdapter().getItemCount());
        assertNull(findAd(list));
        assertEquals(AdvertActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adClosedOffTheMainThreadAfterTheListIsGoneDoesNothing() throws Exception {
        ActivityController<StoryIdiomActivity> c = Robolectric.buildActivity(StoryIdiomActivity.class).setup();
        ShadowLooper.idleMainLooper();
        AdView ad = findAd((RecyclerView) c.get().findViewById(R.id.recycler_list_view));
        GDTRecyclerHelper helper = c.get().mFragment.mADHelper;
        // the ad service reports the close from its own thread
        Thread service = new Thread(() -> helper.onClose(ad));
        service.start();
        // join() makes sure onClose has returned before the activity is torn down.
        service.join();
        c.pause().stop().destroy();
        // Anything onClose posted to the main looper runs only now, after destroy, and must start
        // no activity.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void testScreenShowsItsAds() {
        RecyclerView list = Robolectric.buildActivity(TestAdActivity.class).setup().get().findViewById(R.id.recycler_list_view);
        ShadowLooper.idleMainLooper();
        // The test screen's list holds 10 items, at least one of them an ad.
        assertEquals(10, list.getAdapter().getItemCount());
        assertNotNull(findAd(list));
    }

    @Test
    public void adWallFillsAndStopsRefreshing() {
        // Both permissions are granted on the application before the ad screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdvertActivity activity = Robolectric.buildActivity(AdvertActivity.class).setup().get();
        // Selecting the ad tab loads the wall; once idle it holds 10 items and refreshing is
        // already off.
        activity.findViewById(R.id.rb_advert).performClick();
        ShadowLooper.idleMainLooper();

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        RecyclerView list = activity.findViewById(R.id.recycler_list_view);
        assertFalse(refresh.isRefreshing());
        assertEquals(10, list.getAdapter().getItemCount());
        assertNotNull(findAd(list));

        // a pull loads the next batch, which takes the place of the first
        refresh.setRefreshing(true);
        ((AdvertFragment) activity.getSupportFragmentManager().findFragmentByTag("content")).onRefresh();
        // onRefresh is called directly after refreshing is set on, as a pull would; it must end
        // with refreshing off and still 10 items, so the new batch replaces the old instead of
        // adding to it.
        ShadowLooper.idleMainLooper();
        assertFalse(refresh.isRefreshing());
        assertEquals(10, list.getAdapter().getItemCount());
    }
}
