/*
 * Checks the favourites, lookup history and recently read screens against the data manager. Each
 * test seeds datasets, drives a screen under Robolectric, then calls restart to drop the cache and
 * read back what was saved. Several tests finish the screen through its controller before reading
 * back. The helpers start screens through their own show methods, read a row's text after idling
 * the looper, and tap dialog buttons found by their text.
 */
package com.calvera.byzm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.gardetec.dict.dataset.DataManager;
import com.gardetec.dict.holder.IdiomWrapper;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.compose.QuickSightDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Favourites, lookup history and recently read: what the lists show and what they save.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedIdiomTest {

    /** The screen that show() starts from the lobby. */
    static Intent shown(Runnable show, Activity host) {
        // The screen's show method starts it from host, and the intent host recorded is returned
        // for building the screen.
        show.run();
        return shadowOf(host).getNextStartedActivity();
    }

    static String rowText(ListView list, int position) {
        // Idles first so the list has laid out its rows; getChildAt counts from the first visible
        // row, not from the adapter's start.
        ShadowLooper.idleMainLooper();
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_calvera)).getText().toString();
    }

    /** Taps the button of the delete sheet that reads text. */
    static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when no view of the latest dialog reads the text and accepts the click; idling
        // afterwards runs what the click posted.
        assertTrue(click(dialog.getWindow().getDecorView(), text));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A depth-first search like GuessSlideTest.tap; a matching TextView with no click listener
     * makes performClick return false, and the search goes on.
     */
    static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drops the cached datasets: the next read comes from the saved files, as after a restart. */
    static DataManager restart() {
        App.dataMgr().reset();
        return App.dataMgr();
    }

    @Test
    public void starredIdiomShowsInFavouritesAndRemovingItThereSurvivesARestart() {
        // Seeds one history entry with id 4 so the list has a row to star.
        App.dataMgr().getHistoryDataset().put(4, "守株待兔");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                shown(() -> HistoryActivity.show(host, R.anim.activity_push_up_in, R.anim.activity_standby), host)).setup().get();
        ListView list = history.findViewById(R.id.lv_list);
        // Called only to idle the looper and lay the list out before the click.
        rowText(list, 0);
        shadowOf(list).performItemClick(0);
        ShadowLooper.idleMainLooper();
        // The item click is made and idled first, and only then is iv_fav of row 0 tapped.
        list.getChildAt(0).findViewById(R.id.iv_fav).performClick();
        // After restart the starred id 4 must be among the saved favourites.
        assertNotNull(restart().getFavoriteDataset().obtain(4));

        ActivityController<FavoriteActivity> c = Robolectric.buildActivity(FavoriteActivity.class,
                shown(() -> FavoriteActivity.show(host, 0, 0), host)).setup();
        FavoriteActivity favorite = c.get();
        ListView favorites = favorite.findViewById(R.id.lv_list);
        assertEquals("守株待兔", rowText(favorites, 0));
        // Edit mode with row 0 checked must label the button btn_remove.
        favorite.findViewById(R.id.tv_edit).performClick();
        shadowOf(favorites).performItemClick(0);
        TextView remove = favorite.findViewById(R.id.tv_remove);
        assertEquals(favorite.getString(R.string.btn_remove), remove.getText().toString());
        remove.performClick();
        // The sheet's button reads the count format filled in with 1, for the one checked row.
        confirm(favorite.getString(R.string.tip_remove_num_fmt, 1));
        // The screen is torn down before reading back, and the removed id must be gone after
        // restart.
        c.pause().stop().destroy();
        assertNull(restart().getFavoriteDataset().obtain(4));
    }

    @Test
    public void storyOfAFavouriteShowsAndAnIdiomUnheartedInTheReaderLeavesTheList() {
        App.dataMgr().getFavoriteDataset().put(4, "守株待兔");
        App.dataMgr().getFavoriteDataset().put(5, "画蛇添足");
        FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView favorites = favorite.findViewById(R.id.lv_list);
        // Seeded 4 then 5, and the later one is listed first.
        assertEquals("画蛇添足", rowText(favorites, 0));
        favorites.getChildAt(0).findViewById(R.id.tv_story).performClick();
        ShadowLooper.idleMainLooper();
        // The story opens as a dialog fragment tagged quick_sight; its idiom text must contain a
        // phrase from the story.
        QuickSightDialogFragment story = (QuickSightDialogFragment) favorite.getSupportFragmentManager().findFragmentByTag("quick_sight");
        String text = ((TextView) story.getView().findViewById(R.id.tv_idiom)).getText().toString();
        assertTrue(text, text.contains("另一个人的蛇画好了"));
        story.dismiss();

        // the reader, opened from the row, un-hearts it; back gives the result
        favorites.getChildAt(0).findViewById(R.id.iv_info).performClick();
        Intent read = shadowOf(favorite).getNextStartedActivity();
        ComposeActivity reader = Robolectric.buildActivity(ComposeActivity.class, read).setup().get();
        ShadowLooper.idleMainLooper();
        ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_fav, 0);
        reader.onBackPressed();
        // The reader's own result code and intent are handed to the list screen through
        // receiveResult.
        shadowOf(favorite).receiveResult(read, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        // Only the idiom still favourited remains.
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals("守株待兔", rowText(favorites, 0));
    }

    @Test
    public void removeAllWithNothingCheckedEmptiesFavouritesForGood() {
        App.dataMgr().getFavoriteDataset().put(4, "守株待兔");
        App.dataMgr().getFavoriteDataset().put(5, "画蛇添足");
        App.dataAccessor().saveFavorite(null);
        ActivityController<FavoriteActivity> c = Robolectric.buildActivity(FavoriteActivity.class).setup();
        FavoriteActivity favorite = c.get();
        ListView favorites = favorite.findViewById(R.id.lv_list);
        assertEquals("画蛇添足", rowText(favorites, 0));
        favorite.findViewById(R.id.tv_edit).performClick();
        TextView remove = favorite.findViewById(R.id.tv_remove);
        // With no row checked, the button reads btn_remove_all.
        assertEquals(favorite.getString(R.string.btn_remove_all), remove.getText().toString());
        remove.performClick();
        confirm(favorite.getString(R.string.tip_remove_all));
        // After removing all, the list is empty, the empty label shows and edit is disabled.
        assertEquals(0, favorites.getAdapter().getCount());
        assertEquals(View.VISIBLE, favorite.findViewById(R.id.tv_empty_list).getVisibility());
        assertFalse(favorite.findViewById(R.id.tv_edit).isEnabled());
        c.pause().stop().destroy();
        // Nothing must be left in the favourites saved once the screen is destroyed.
        assertEquals(0, restart().getFavoriteDataset().size());
    }

    @Test
    public void historyListsNewestFirstAndClearingIsSaved() {
        App.dataMgr().getHistoryDataset().put(4, "守株待兔");
        App.dataMgr().getHistoryDataset().put(5, "画蛇添足");
        ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity history = c.get();
        ListView list = history.findViewById(R.id.lv_list);
        // Put 4 then 5, and the later one is listed first.
        assertEquals("画蛇添足", rowText(list, 0));
        assertEquals("守株待兔", rowText(list, 1));
        history.findViewById(R.id.tv_clear).performClick();
        // The confirm button reads the same text as the clear label.
        confirm(history.getString(R.string.btn_clear_recent_search));
        assertEquals(0, list.getAdapter().getCount());
        c.pause().stop().destroy();
        assertEquals(0, restart().getHistoryDataset().size());
    }

    @Test
    public void anIdiomNoLongerInTheDataShowsItsSavedTextAndOpensOnTap() {
        App.dataMgr().getFavoriteDataset().put(4, "守株待兔");
        // 9999 is seeded with its saved text; the test treats it as an idiom missing from the
        // data, and its row must still show that text.
        App.dataMgr().getFavoriteDataset().put(9999, "子虚乌有");
        App.dataMgr().getHistoryDataset().put(4, "守株待兔");
        App.dataMgr().getHistoryDataset().put(9999, "子虚乌有");
        // Runs the same checks on the favourites and the history screens.
        for (Class<? extends Activity> screen : Arrays.asList(FavoriteActivity.class, HistoryActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ListView list = activity.findViewById(R.id.lv_list);
            assertEquals("子虚乌有", rowText(list, 0));
            shadowOf(list).performItemClick(0);
            // Tapping the row leaves it in place with the same text.
            assertEquals("子虚乌有", rowText(list, 0));
            // back from the reader, opened on the known idiom below it, that row is the one open
            list.getChildAt(1).findViewById(R.id.iv_info).performClick();
            Intent read = shadowOf(activity).getNextStartedActivity();
            // Hands back a reader result with last_id 4; the row holding id 4 must then be
            // expanded and the row above it not.
            shadowOf(activity).receiveResult(read, Activity.RESULT_OK, new Intent().putExtra("last_id", 4));
            assertTrue(((IdiomWrapper) list.getItemAtPosition(1)).isExpanded());
            assertFalse(((IdiomWrapper) list.getItemAtPosition(0)).isExpanded());
        }
    }

    @Test
    public void idiomsJustReadAreListedInRecentlyRead() {
        // Opens and closes the reader on 5 and then 4, each with a one-id array; the full
        // lifecycle is run before the next.
        for (int id : new int[]{5, 4}) {
            Intent read = new Intent(App.getContext(), ComposeActivity.class)
                    .putExtra("idiom_id", id).putExtra("array", new int[]{id});
            Robolectric.buildActivity(ComposeActivity.class, read).setup().pause().stop().destroy();
        }
        // Dropping the cache makes the recent list read what the reader saved.
        restart();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecentActivity recent = Robolectric.buildActivity(RecentActivity.class,
                shown(() -> RecentActivity.show(host), host)).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = recent.findViewById(R.id.recycler_list_view);
        // Both idioms are listed, the one read last first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("守株待兔", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("画蛇添足", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }
}
