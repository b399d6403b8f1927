/*
 * Plays the guess game and the slideshow through their activities under Robolectric, with helpers
 * the other game tests call as well. idle advances the main looper's clock, shown reads which
 * child of a ViewAnimator is in front, and restart drops the cached datasets so later reads come
 * from the saved files. card, result and tap read the screen by view ids and visible text, so they
 * break if the layouts change those ids or labels. The stamp test runs with native graphics so
 * that drawing really paints a bitmap.
 */
package com.calvera.byzm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.viewpager.widget.ViewPager;

import com.gardetec.dict.dataset.CommonDataset;
import com.gardetec.dict.dataset.DataManager;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.utils.PrefUtil;
import com.gardetec.widget.IdiomStampView;
import com.prirerix.pudding.ComposeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The guess-the-idiom game and the idiom slideshow, played through their activities.
 */
@RunWith(RobolectricTestRunner.class)
public class GuessSlideTest {

    /**
     * Runs the main-looper tasks due within the given time and advances the clock by it; 0 runs
     * only what is already due.
     */
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static int shown(Activity activity, int animatorId) {
        // Returns the id of the front child, for callers to compare with a layout id.
        return ((ViewAnimator) activity.findViewById(animatorId)).getCurrentView().getId();
    }

    /** The four characters on the guess card in front. */
    static String card(Activity activity) {
        // Only the front panel of va_idiom is read, not a card waiting behind it.
        View panel = ((ViewAnimator) activity.findViewById(R.id.va_idiom)).getCurrentView();
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4}) {
            // Each item holds one character in tv_hanzi; the four are appended in item order.
            text.append(((TextView) panel.findViewById(id).findViewById(R.id.tv_hanzi)).getText());
        }
        return text.toString();
    }

    /** The result rows: idiom text, and whether it is marked (red) as unsolved. */
    static List<String> result(Activity activity) {
        assertEquals(R.id.layout_result, shown(activity, R.id.va_play));
        ListView list = activity.findViewById(R.id.lv_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter, so rows off screen are read as well.
            View row = list.getAdapter().getView(i, null, list);
            CharSequence name = ((TextView) row.findViewById(R.id.tv_calvera)).getText();
            String pinyin = ((TextView) row.findViewById(R.id.tv_pinyin)).getText().toString();
            // Every row must hold four characters and four space-separated syllables.
            assertTrue(name + " is 4x4", name.length() == 4 && pinyin.split(" ").length == 4);
            // A row counts as marked when its name carries any ForegroundColorSpan; a marked row
            // gets a trailing "*".
            boolean marked = name instanceof Spanned
                    && ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class).length > 0;
            rows.add(name + (marked ? "*" : ""));
        }
        return rows;
    }

    /** Taps the text on the dialog in front. */
    static void tap(String text) {
        // Searches the latest dialog's views and fails when no match accepts the click, then runs
        // what the click posted.
        assertTrue(text, tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        idle(0);
    }

    static boolean tap(View view, String text) {
        // Whole-text, exact match; performClick reports false for a view with no click listener,
        // and the depth-first search then goes on to later views.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Drops the cached datasets: the next read comes from the saved files, as after a restart. */
    static DataManager restart() {
        // dataMgr is read again after reset, so the caller gets the manager in its reset state.
        App.dataMgr().reset();
        return App.dataMgr();
    }

    static void giveUp(Activity activity) {
        // Opens the menu, picks give up, confirms it, then waits 1100 ms so the result panel can
        // come up.
        activity.findViewById(R.id.iv_menu).performClick();
        tap(activity.getString(R.string.btn_giveup));
        tap(activity.getString(R.string.guess_giveup));
        idle(1100);
    }

    static void countDown(Activity activity) {
        // The countdown must start at "3", and 3100 ms later the play panel must be in front.
        assertEquals(R.id.layout_countdown, shown(activity, R.id.va_play));
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_countdown)).getText().toString());
        idle(3100);
        assertEquals(R.id.layout_play, shown(activity, R.id.va_play));
    }

    @Test
    public void guessRoundTakesCorrectAndSkipAndGiveUpListsThemWithTheSkippedMarked() {
        // Sets the blank game's last topic first, to check below that playing this game leaves it
        // at 3.
        App.dataMgr().getBlankHistoryset().setLastId(3);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GuessActivity.show(host);
        GuessActivity guess = Robolectric.buildActivity(GuessActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // the intro comes on the first play only
        assertEquals(R.id.layout_intro, shown(guess, R.id.va_play));
        guess.findViewById(R.id.tv_confirm).performClick();
        countDown(guess);
        assertEquals("the blank game's last topic stays", 3, App.dataMgr().getBlankHistoryset().getLastId());

        // Two idioms are marked right and a third skipped before giving up; the round still lists
        // eleven rows.
        String first = card(guess);
        guess.findViewById(R.id.btn_correct).performClick();
        String second = card(guess);
        guess.findViewById(R.id.btn_correct).performClick();
        String skipped = card(guess);
        guess.findViewById(R.id.btn_skip).performClick();
        giveUp(guess);

        List<String> rows = result(guess);
        assertEquals(11, rows.size());
        assertEquals(first, rows.get(0));
        assertEquals(second, rows.get(1));
        // Only the skipped idiom is asserted marked; the two answered right carry no "*".
        assertEquals(skipped + "*", rows.get(2));

        // a row opens the reader
        ListView list = guess.findViewById(R.id.lv_list);
        // The info button of row 0 starts ComposeActivity, checked through the next intent the
        // activity started.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_info).performClick();
        assertEquals(ComposeActivity.class.getName(),
                shadowOf(guess).getNextStartedActivity().getComponent().getClassName());

        // replay keeps the idioms; when the clock runs out (10 s in debug) all unsolved ones are marked
        PrefUtil.setDebug(guess, 1);
        guess.findViewById(R.id.btn_replay).performClick();
        countDown(guess);
        // 12000 ms is past the 10-second debug clock, so the round ends on its own.
        idle(12000);
        List<String> again = result(guess);
        for (int i = 0; i < rows.size(); i++) {
            // Every row, right or skipped before, now carries exactly one "*".
            assertEquals(rows.get(i).replace("*", "") + "*", again.get(i));
        }

        // continue draws new idioms
        guess.findViewById(R.id.btn_continue).performClick();
        countDown(guess);
        giveUp(guess);
        // The two lists are compared whole, so a single differing row passes.
        assertNotEquals(again, result(guess));
    }

    @Test
    public void slideshowAdvancesByItselfResumesAtTheRememberedIdiomAndSavesTheFavourite() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SlideActivity.show(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup runs create, start and resume.
        ActivityController<SlideActivity> controller = Robolectric.buildActivity(SlideActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.vp_idiom);
        assertEquals(0, pager.getCurrentItem());
        // 3200 ms must be enough for exactly one automatic advance, from page 0 to page 1.
        idle(3200);
        assertEquals(1, pager.getCurrentItem());

        controller.get().findViewById(R.id.ll_favorite).performClick();
        // Tearing the activity down must save the slideshow state read next from common_slide.
        controller.pause().stop().destroy();
        CommonDataset saved = App.dataAccessor().getCommonDataset("common_slide");
        // Entry 1 of the saved array is the idiom on page 1, which must be both the saved last id
        // and a favourite after restart.
        int id = saved.getArray()[1];
        assertEquals(id, saved.getLastId());
        assertNotNull(restart().getFavoriteDataset().obtain(id));

        // A new activity from the same intent must resume on page 1 and show the checked favourite
        // icon.
        SlideActivity slide = Robolectric.buildActivity(SlideActivity.class, intent).setup().get();
        pager = slide.findViewById(R.id.vp_idiom);
        assertEquals(1, pager.getCurrentItem());
        ImageView fav = slide.findViewById(R.id.iv_favorite);
        assertEquals(R.drawable.ic_fav_black_checked, shadowOf(fav.getDrawable()).getCreatedFromResId());

        // "view detail" opens the reader on this idiom and comes back to the one read last
        slide.findViewById(R.id.tv_view_detail).performClick();
        Intent detail = shadowOf(slide).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), detail.getComponent().getClassName());
        int last = saved.getArray()[3];
        // Hands back a reader result with last_id set to the idiom at index 3; the pager must jump
        // to page 3.
        shadowOf(slide).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("last_id", last));
        assertEquals(3, pager.getCurrentItem());

        // the stamp draws every idiom of the common list the slideshow starts from
        IdiomStampView stamp = new IdiomStampView(slide);
        // Every id of the common list must map to an idiom entry the stamp accepts; a false return
        // fails with that idiom's text.
        for (int common : App.dataAccessor().getCommonDataset(false).getArray()) {
            IdiomDataset.IdiomEntry entry = App.dataMgr().getIdiomDataset().obtain(common);
            assertTrue(entry.calvera, stamp.setIdiom(0, entry.calvera, entry.pinyin.split(" ")));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stampDrawsAnIdiomWithAnEmptySyllable() {
        IdiomStampView stamp = new IdiomStampView(Robolectric.buildActivity(Activity.class).setup().get());
        // An empty second syllable must still be accepted.
        assertTrue(stamp.setIdiom(0, "守株待兔", new String[] {"shǒu", "", "dài", "tù"}));
        // Laid out at 200 by 200 to match the bitmap, so draw runs with a real size and must not
        // throw.
        stamp.layout(0, 0, 200, 200);
        stamp.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }
}
