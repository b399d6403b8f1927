/*
 * Robolectric tests that drive the keyword search screen, the grouped browse screen with its
 * catalog picker, the story list and random browse, and check which idiom ids each list shows and
 * what each tap opens. The ids helper reads the fragment's backing array, firstName reads the
 * first bound row, and type sets the keyword field. Several tests destroy or stop an activity,
 * call App.dataMgr().reset() and look again, so what they check must already have been stored, not
 * just held in memory.
 */
package com.prirerix.dict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bruce.pickerview.LoopView;
import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dialog.popup.PopupCatalogPicker;
import com.gardetec.dict.dataset.GroupDataset;
import com.prirerix.pudding.ComposeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Finding idioms: search, browsing by group with the catalog picker, stories and random browse.
 */
@RunWith(RobolectricTestRunner.class)
public class FindIdiomTest {

    /** The idioms listed, without the in-list ads (ids of 0 or less). */
    static int[] ids(IdiomFragment fragment) {
        // Keeps the list's own order, so assertArrayEquals checks order as well as content; for
        // example a backing array of {4, 0, 42} gives {4, 42}.
        return Arrays.stream(fragment.mArray.toArray()).filter(id -> id > 0).toArray();
    }

    /**
     * Idles the main looper first so pending adapter updates and layout have run; with no rows
     * bound, getChildAt(0) is null and this throws a NullPointerException instead of returning.
     */
    static String firstName(Activity activity) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recycler_list_view);
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * Callers assert on mFragment straight after this without idling, so they expect the list to
     * update during setText itself.
     */
    static void type(SearchIdiomActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edit_keyword)).setText(text);
    }

    @Test
    public void searchFindsByCharactersAndByTonelessPinyin() {
        SearchIdiomActivity a = Robolectric.buildActivity(SearchIdiomActivity.class).setup().get();
        TextView footer = a.findViewById(R.id.tv_footer);
        // Before any input the footer shows the hint text and the web button is disabled.
        assertEquals(a.getString(R.string.search_hint), footer.getText().toString());
        assertFalse(a.findViewById(R.id.tv_web).isEnabled());

        // A single character gives three matches, with id 4 (守株待兔) first, and the footer is hidden
        // while results show.
        type(a, "守");
        assertArrayEquals(new int[]{4, 42, 43}, ids(a.mFragment));
        assertEquals("守株待兔", firstName(a));
        assertEquals(View.INVISIBLE, footer.getVisibility());

        a.findViewById(R.id.tv_baike).performClick();
        // Idled so the dialog fragment's transaction commits before it is looked up by its
        // "quick_browse" tag.
        ShadowLooper.idleMainLooper();
        DialogFragment browse = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("quick_browse");
        // The dialog gets action 31 and the keyword as it was typed.
        assertEquals(31, browse.getArguments().getInt("action"));
        assertEquals("守", browse.getArguments().getString("keyword"));
        browse.dismiss();

        // case, spaces and anything after the letters are dropped
        type(a, "Shou 2");
        // After "Shou 2" is reduced to "shou", ids 4 and 42 still match but 43, found by the
        // character search, does not.
        assertArrayEquals(new int[]{4, 42}, ids(a.mFragment));

        type(a, "xyz");
        // No match empties the list and brings the footer back with the empty-result text.
        assertEquals(0, ids(a.mFragment).length);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(a.getString(R.string.search_empty), footer.getText().toString());
    }

    @Test
    public void positionFilterIsRememberedAndNarrowsOnlyCharacterSearches() {
        SearchIdiomActivity a = Robolectric.buildActivity(SearchIdiomActivity.class).setup().get();
        // With the filter the screen starts on, all four ids match; the end, middle and begin
        // buttons then keep {1, 2, 3}, {41} and nothing.
        type(a, "意");
        assertArrayEquals(new int[]{1, 2, 3, 41}, ids(a.mFragment));
        a.findViewById(R.id.rb_end).performClick();
        assertArrayEquals(new int[]{1, 2, 3}, ids(a.mFragment));
        a.findViewById(R.id.rb_middle).performClick();
        assertArrayEquals(new int[]{41}, ids(a.mFragment));
        a.findViewById(R.id.rb_begin).performClick();
        assertEquals(0, ids(a.mFragment).length);
        assertEquals(a.getString(R.string.search_empty), ((TextView) a.findViewById(R.id.tv_footer)).getText().toString());
        // A pinyin keyword gives {4, 42} even with the begin filter still checked, the same as
        // without it.
        type(a, "shou");
        assertArrayEquals(new int[]{4, 42}, ids(a.mFragment));

        SearchIdiomActivity b = Robolectric.buildActivity(SearchIdiomActivity.class).setup().get();
        // A fresh activity starts on the begin button chosen last in the other activity, so the
        // choice outlives it; with it, "守" drops 43 from the unfiltered {4, 42, 43}.
        assertEquals(R.id.rb_begin, ((android.widget.RadioGroup) b.findViewById(R.id.rg_filter)).getCheckedRadioButtonId());
        type(b, "守");
        assertArrayEquals(new int[]{4, 42}, ids(b.mFragment));
    }

    @Test
    public void tappingAResultOpensTheReaderAndRecordsTheLookup() {
        ActivityController<SearchIdiomActivity> c = Robolectric.buildActivity(SearchIdiomActivity.class).setup();
        SearchIdiomActivity a = c.get();
        type(a, "守");
        firstName(a);
        RecyclerView list = a.findViewById(R.id.recycler_list_view);
        list.getChildAt(0).performClick();
        // Advances the looper clock 500 ms, so a start that was posted with a delay has time to
        // run.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), next.getComponent().getClassName());
        // The reader gets the tapped row's id, 4, in the idiom_id extra.
        assertEquals(4, next.getIntExtra("idiom_id", 0));

        c.pause().stop();
        // reset() drops what the data manager holds, so finding id 4 in history afterwards shows
        // the lookup was stored by the time the activity stopped.
        App.dataMgr().reset();
        assertNotNull(App.dataMgr().getHistoryDataset().obtain(4));
    }

    @Test
    public void leavingRightAfterATapOpensNothing() {
        ActivityController<SearchIdiomActivity> c = Robolectric.buildActivity(SearchIdiomActivity.class).setup();
        type(c.get(), "守");
        firstName(c.get());
        ((RecyclerView) c.get().findViewById(R.id.recycler_list_view)).getChildAt(0).performClick();
        // Destroying the activity before the 500 ms pass must cancel the pending start, so no
        // activity is started afterwards.
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void anIdiomTheDataLacksListsAsAnEmptyRow() {
        SearchIdiomActivity a = Robolectric.buildActivity(SearchIdiomActivity.class).setup().get();
        // Id 999 is not in the data; its row is still bound, first, with an empty name, ahead of
        // id 4.
        a.mFragment.setArray(new int[]{999, 4});
        assertEquals("", firstName(a));
    }

    static CatalogDialogFragment openCatalog(CategoryIdiomActivity a) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_location, 0);
        ShadowLooper.idleMainLooper();
        return (CatalogDialogFragment) a.getSupportFragmentManager().findFragmentByTag("catalog");
    }

    static void choose(CatalogDialogFragment picker, int column, String name) {
        // Moves the wheel to the named entry and reports it through onItemSelect; indexOf gives -1
        // for a name the column lacks, and that -1 is passed on as the position.
        LoopView wheel = picker.mPickerView.get(column);
        int position = picker.mList.get(column).indexOf(name);
        wheel.setInitPosition(position);
        picker.onItemSelect(wheel, position);
    }

    static Intent group(String type) {
        // The "type" extra picks the grouping, such as "Stroke" or "Count".
        return new Intent(App.getContext(), CategoryIdiomActivity.class).putExtra("type", type);
    }

    @Test
    public void pickingAStrokeGroupJumpsThereAndTheNextVisitStartsThere() {
        ActivityController<CategoryIdiomActivity> c = Robolectric.buildActivity(CategoryIdiomActivity.class, group("Stroke")).setup();
        CategoryIdiomActivity a = c.get();
        CatalogDialogFragment picker = openCatalog(a);
        // The stroke grouping has three levels, so the picker shows three wheels, set in order
        // from the first.
        assertEquals(3, picker.mPickerView.size());
        choose(picker, 0, "丶");
        choose(picker, 1, "6画");
        choose(picker, 2, "守");
        picker.getView().findViewById(R.id.tv_confirm).performClick();
        // Confirming makes the entry for 守 the activated idiom, 守株待兔.
        assertEquals("守株待兔", App.dataMgr().getIdiomDataset().obtain(a.mFragment.getActivateId()).calvera);
        c.pause().stop().destroy();

        App.dataMgr().reset();
        CategoryIdiomActivity b = Robolectric.buildActivity(CategoryIdiomActivity.class, group("Stroke")).setup().get();
        // After destroy and reset, a new visit of the same grouping starts on id 4.
        assertEquals(4, b.mFragment.getActivateId());
        ShadowLooper.idleMainLooper();
        RecyclerView list = b.findViewById(R.id.recycler_list_view);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        int position = b.mFragment.mArray.indexOf(4);
        // Id 4's row must lie within the first and last visible positions, so the list has been
        // scrolled to it and not just marked.
        assertTrue(layout.findFirstVisibleItemPosition() <= position && position <= layout.findLastVisibleItemPosition());
    }

    @Test
    public void catalogShowsOneWheelPerLevelOfTheGroups() {
        CategoryIdiomActivity a = Robolectric.buildActivity(CategoryIdiomActivity.class, group("Count")).setup().get();
        CatalogDialogFragment picker = openCatalog(a);
        // The count grouping has one level, so only one wheel is shown and the second is GONE.
        assertEquals(1, picker.mPickerView.size());
        assertEquals(View.GONE, picker.getView().findViewById(R.id.picker_2).getVisibility());
        choose(picker, 0, "7字");
        picker.getView().findViewById(R.id.tv_confirm).performClick();
        // Confirming 7字 activates id 41.
        assertEquals(41, a.mFragment.getActivateId());
    }

    @Test
    public void popupPickerTakesEntriesWithoutChildrenAndASingleChild() {
        // 甲 has no children; 乙 has one, so its column has no "all" entry
        GroupDataset.GroupCatalog root = new GroupDataset.GroupCatalog(""), yi = new GroupDataset.GroupCatalog("乙");
        root.put(new GroupDataset.GroupCatalog("甲"));
        root.put(yi);
        yi.put(new GroupDataset.GroupCatalog("丙"));
        PopupCatalogPicker picker = PopupCatalogPicker.create(Robolectric.buildActivity(Activity.class).setup().get());
        // Two columns, an empty starting path and a null last argument.
        picker.setCatalog(root, 2, new ArrayList<String>(), null);
        LoopView first = picker.findViewById(R.id.picker_1);
        ArrayList<String> path = new ArrayList<>();
        first.setInitPosition(1);
        // Choosing 乙 also gives its only child 丙, since that column holds no entry for all of 乙.
        picker.onItemSelect(first, 1);
        picker.getResult(path);
        assertEquals(Arrays.asList("乙", "丙"), path);
        first.setInitPosition(0);
        picker.onItemSelect(first, 0);
        // The same path list is passed again and comes back holding only 甲, so getResult replaces
        // its contents instead of appending to them.
        picker.getResult(path);
        assertEquals(Arrays.asList("甲"), path);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storiesListEveryIdiomWithAStoryAndOpenOneFromItsButton() {
        ActivityController<StoryIdiomActivity> c = Robolectric.buildActivity(StoryIdiomActivity.class).setup();
        StoryIdiomActivity a = c.get();
        // The list matches the story dataset's array exactly and in its order, with the ad rows
        // left out.
        assertArrayEquals(App.dataMgr().getStoryDataset().getArray(), ids(a.mFragment));
        assertEquals("守株待兔", firstName(a));
        RecyclerView list = a.findViewById(R.id.recycler_list_view);
        // the 故事 pill is an outline: beside its label the tinted background is not filled
        View pill = list.getChildAt(0).findViewById(R.id.btn_story);
        // NATIVE graphics mode is what makes draw() put real pixels into this bitmap.
        Bitmap drawn = Bitmap.createBitmap(pill.getWidth(), pill.getHeight(), Bitmap.Config.ARGB_8888);
        pill.draw(new Canvas(drawn));
        // Samples halfway into the left padding, at mid height; alpha 0 there means the background
        // is not filled beside the label.
        assertEquals(0, Color.alpha(drawn.getPixel(pill.getPaddingLeft() / 2, pill.getHeight() / 2)));
        pill.performClick();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The story button opens a fragment tagged "quick_sight" in the list fragment's child
        // manager, after the 500 ms the looper is advanced.
        assertNotNull(a.mFragment.getChildFragmentManager().findFragmentByTag("quick_sight"));
        c.pause().stop();
        App.dataMgr().reset();
        // After stop and reset the anchor stored under "story.0" is 4, the first story's id.
        assertEquals(4, App.dataMgr().getAnchorDataset().get("story.0"));
    }

    @Test
    public void randomBrowseOpensOnEveryIdiom() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RandomIdiomActivity.start(host);
        // Builds the activity from the intent start() produced, so whatever extras start() sets
        // are used.
        RandomIdiomActivity a = Robolectric.buildActivity(RandomIdiomActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        int[] ids = ids((IdiomFragment) a.getSupportFragmentManager().findFragmentByTag("idiom"));
        // Sorted because the order is random; equality with 1 through 43 then means each id
        // appears exactly once, with none missing.
        Arrays.sort(ids);
        int[] all = new int[43];
        for (int i = 0; i < all.length; i++) {
            all[i] = i + 1;
        }
        assertArrayEquals(all, ids);
    }
}
