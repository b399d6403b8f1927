/*
 * Exercises the idiom reader, ComposeActivity with its ComposeFragment, under Robolectric: paging,
 * the favourite toggle, the format panel, section settings, migration of the compose database, and
 * the cards opened by tapping linked words. restart runs before each test and again inside some
 * tests; it drops the Format, HintManager and ComposeManager singletons and resets the data
 * manager, so state can only come back from files. open builds the reader for an idiom id and its
 * paging array. The other helpers find the page in front through the fragment's mPosition and
 * RecyclerView, tap views by their exact text, and tap a word by turning its character offset into
 * touch coordinates from the text layout.
 */
package com.prirerix.pudding.compose;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Layout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.detail.DetailQueue;
import com.prirerix.dict.MemoEditActivity;
import com.prirerix.dict.SetupActivityTest;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.compose.dataset.MemoManager;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.HintActivity;
import com.prirerix.pudding.compose.format.Format;
import com.prirerix.pudding.dataset.FileStorage;
import com.prirerix.pudding.idiom.dataset.HintManager;
import com.prirerix.pudding.widget.PreviewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;

/**
 * The idiom reader: its page, paging, favourite, format panel, section settings and the cards
 * that its links open.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /** Forgets what the app holds in memory, as after a restart; the files stay. */
    @Before
    public void restart() throws Exception {
        // Each class must keep its singleton in a static sInstance field for reset to work.
        for (Class<?> c : new Class<?>[]{Format.class, HintManager.class, ComposeManager.class}) {
            SetupActivityTest.reset(c);
        }
        // The data manager is cleared through its own reset method, not by reflection.
        App.dataMgr().reset();
    }

    static ActivityController<ComposeActivity> open(int id, int... array) {
        // idiom_id is the page shown first and array holds the ids to page through; open(4, 4)
        // gives a single page.
        Intent intent = new Intent(App.getContext(), ComposeActivity.class)
                .putExtra("idiom_id", id).putExtra("array", array);
        ActivityController<ComposeActivity> c = Robolectric.buildActivity(ComposeActivity.class, intent).setup();
        // Lets the posted layout and binding work finish, so the first page exists.
        ShadowLooper.idleMainLooper();
        return c;
    }

    static ComposeFragment fragment(Activity activity) {
        // The fragment is found by its tag, compose.
        return (ComposeFragment) ((ComposeActivity) activity).getSupportFragmentManager().findFragmentByTag("compose");
    }

    /** The text view of the page in front. */
    static TextView idiomView(Activity activity) {
        // Idling first lets a pending scroll or rebind settle. If no holder is bound at mPosition,
        // the next line throws a NullPointerException.
        ShadowLooper.idleMainLooper();
        ComposeFragment f = fragment(activity);
        return f.mRecyclerView.findViewHolderForAdapterPosition(f.mPosition).itemView.findViewById(R.id.tv_idiom);
    }

    static String page(Activity activity) {
        TextView tv = idiomView(activity);
        assertNotNull("the page in front shows no idiom", tv);
        return tv.getText().toString();
    }

    static void menu(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item as if it had been tapped.
        toolbar.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the row or button that shows text. */
    static void tap(View root, String text) {
        ShadowLooper.idleMainLooper();
        // find needs the whole text to match exactly. The loop then climbs to the nearest
        // clickable ancestor, so tapping a label inside a row taps the row.
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Matches the text exactly as a String, searching depth-first in child order.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A quick tap on the middle of the given word of the page. */
    static void tapWord(TextView tv, String word) {
        // Takes the offset of the word's middle character: for a four-character word that is the
        // index plus 2, its third character.
        int off = tv.getText().toString().indexOf(word) + word.length() / 2;
        Layout layout = tv.getLayout();
        int line = layout.getLineForOffset(off);
        // getPrimaryHorizontal gives the character's left edge in layout space. Adding the total
        // left padding moves it into view space, and the extra pixel puts the point inside the
        // glyph.
        float x = layout.getPrimaryHorizontal(off) + tv.getTotalPaddingLeft() + 1;
        // The vertical middle of the line, shifted by the top padding.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + tv.getTotalPaddingTop();
        // A DOWN at 0 ms and an UP at 10 ms make a quick tap rather than a long press.
        tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openingAnIdiomShowsItsDetailPagingOnAndBackReturnsTheLastId() {
        // the shared queue that the lists fill, opened in its middle
        DetailQueue.instance().clear();
        DetailQueue.instance().add(new int[]{3, 4, 5});
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Uses request code 1 and idiom 4. The intent this starts is built into the reader, so its
        // result can be read back.
        ComposeActivity.showForResult(host, 1, 4);
        ActivityController<ComposeActivity> c = Robolectric.buildActivity(ComposeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        ComposeActivity activity = c.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("守株待兔", toolbar.getTitle());
        String text = page(activity);
        assertTrue(text.startsWith("守株待兔\n"));
        assertTrue(text.contains("【拼音】\n\tshǒu zhū dài tù"));
        assertTrue(text.contains("【释义】\n\t比喻死守狭隘经验"));
        assertTrue(text.contains("【例句】\n\t做生意要主动出击"));

        ComposeFragment f = fragment(activity);
        // Scrolls to the position of idiom 5 in the fragment's array; idling three seconds of
        // looper time lets the smooth scroll finish and the title follow the page.
        f.mRecyclerView.smoothScrollToPosition(f.mArray.indexOf(5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("画蛇添足", toolbar.getTitle());
        assertTrue(page(activity).startsWith("画蛇添足\n"));
        // turning the phone keeps the page in front
        activity = c.recreate().get();
        toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("画蛇添足", toolbar.getTitle());
        assertTrue(page(activity).startsWith("画蛇添足\n"));

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries 5, the id last in front, under last_id.
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("last_id", 0));

        c.pause().stop().destroy();
        App.dataMgr().reset();
        // After the reader is destroyed and the data reloaded, the browse history lists 5 and then
        // 4, most recent first.
        assertArrayEquals(new int[]{5, 4}, App.dataMgr().getBrowseDataset().getArray());
    }

    @Test
    public void favouriteFromTheToolbarIsSaved() {
        ActivityController<ComposeActivity> c = open(4, 4);
        // The first tap adds idiom 4 to the favourites.
        menu(c.get(), R.id.menu_fav);
        assertNotNull(App.dataMgr().getFavoriteDataset().obtain(4));
        c.pause().stop().destroy();
        App.dataMgr().reset();
        // After a reload from storage, the favourite's calvera field still holds the idiom's text.
        assertEquals("守株待兔", App.dataMgr().getFavoriteDataset().obtain(4).calvera);

        c = open(4, 4);
        // A second tap, in a new reader, removes the favourite again, and that also holds after a
        // reload.
        menu(c.get(), R.id.menu_fav);
        c.pause().stop().destroy();
        App.dataMgr().reset();
        assertNull(App.dataMgr().getFavoriteDataset().obtain(4));
    }

    @Test
    public void fontSizeAndFrameFromThePanelChangeThePageAndSurviveARestart() throws Exception {
        ComposeActivity activity = open(4, 4).get();
        // The default text size is 18 sp, converted to pixels with this screen's metrics.
        float px18 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, activity.getResources().getDisplayMetrics());
        assertEquals(px18, idiomView(activity).getTextSize(), 0.01);

        menu(activity, R.id.menu_format);
        View sheet = activity.findViewById(R.id.layout_bottom_sheet);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // Opens the font size group, then picks size 24.
        tap(sheet, "字号");
        tap(sheet, "24 号");
        // 24 sp is 18 sp scaled by 24/18, so the expected size is px18 times 4/3.
        assertEquals(px18 * 24 / 18, idiomView(activity).getTextSize(), 0.01);
        // back leaves the group first, then closes the sheet
        activity.onBackPressed();
        tap(sheet, "对齐");
        tap(sheet, "居中");
        assertEquals(View.TEXT_ALIGNMENT_CENTER, idiomView(activity).getTextAlignment());
        activity.onBackPressed();
        ((RecyclerView) sheet.findViewById(R.id.recycler_list_view)).scrollToPosition(8);
        // The frame group sits lower in the panel's list, so the list is first scrolled to
        // position 8 to bind that row.
        tap(sheet, "边框");
        tap(sheet, "方框");
        PreviewLayout preview = (PreviewLayout) idiomView(activity).getParent();
        // Choosing a frame gives the preview a non-null frame drawable.
        assertNotNull(preview.getFrameDrawable().getDrawable());
        tap(sheet, "完成");
        assertEquals(View.GONE, sheet.getVisibility());
        // Done hides the sheet and writes the format file.
        assertTrue(FileStorage.getFormat().exists());

        // After memory is cleared, the reader reads the size and the frame back from that file.
        restart();
        activity = open(4, 4).get();
        assertEquals(px18 * 24 / 18, idiomView(activity).getTextSize(), 0.01);
        preview = (PreviewLayout) idiomView(activity).getParent();
        assertNotNull(preview.getFrameDrawable().getDrawable());
    }

    @Test
    public void aDamagedFormatFileGivesTheDefaultFormat() throws Exception {
        try (FileWriter w = new FileWriter(FileStorage.getFormat())) {
            // Truncated JSON, so the reader falls back to 18 sp and no frame.
            w.write("{\"paragraph\":");
        }
        ComposeActivity activity = open(4, 4).get();
        float px18 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, activity.getResources().getDisplayMetrics());
        assertEquals(px18, idiomView(activity).getTextSize(), 0.01);
        assertNull(((PreviewLayout) idiomView(activity).getParent()).getFrameDrawable().getDrawable());
    }

    @Test
    public void hidingASectionInSettingsHidesItOnThePage() throws Exception {
        ComposeActivity activity = open(4, 4).get();
        assertTrue(page(activity).contains("【释义】"));

        menu(activity, R.id.menu_more);
        // The more menu starts the hint settings for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        HintActivity hint = Robolectric.buildActivity(HintActivity.class, settings).setup().get();
        ShadowLooper.idleMainLooper();
        View row = (View) find(hint.findViewById(R.id.recycler_list_view), "【释义】").getParent();
        // The switch in the 【释义】 row hides that section.
        row.findViewById(R.id.btn_switch).performClick();
        hint.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(hint).getResultCode());

        // Returning RESULT_OK makes the reader rebuild the page without the hidden section, while
        // 【出处】 still shows.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        String text = page(activity);
        assertFalse(text.contains("【释义】"));
        assertTrue(text.contains("【出处】"));

        restart();
        // Id 13 is the section hidden above, and it stays hidden after the hint list is reloaded
        // from its file.
        assertFalse(HintManager.getInstance().isVisible(13));
    }

    @Test
    public void sectionOrderAndVisibilityFollowTheHintList() throws Exception {
        // The shipped order of visible ids: 26 comes right after 12, and 18 is not in the list.
        assertEquals(Arrays.asList(11, 12, 26, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23, 24, 25, 27),
                HintManager.getInstance().getHintList(true));
        // an empty file gives the shipped list
        new FileWriter(FileStorage.getHintDataset()).close();
        // An empty hint file gives the same list as the shipped one.
        restart();
        assertEquals(Arrays.asList(11, 12, 26, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23, 24, 25, 27),
                HintManager.getInstance().getHintList(true));

        // a file from an older version: example moved up, source hidden, no compose nor memo
        try (FileWriter w = new FileWriter(FileStorage.getHintDataset())) {
            // The older file names its sections by string ids. Once migrated, 19 moves ahead of
            // 13, 15 leaves the visible list, and 26 still follows 12, so the fourth dataset entry
            // is the example.
            w.write("{\"list\":[{\"id\":\"name\",\"visible\":true},{\"id\":\"pinyin\",\"visible\":true},"
                    + "{\"id\":\"example\",\"visible\":true},{\"id\":\"def\",\"visible\":true},"
                    + "{\"id\":\"src\",\"visible\":false},{\"id\":\"syn\",\"visible\":true}]}");
        }
        restart();
        assertEquals("例句", HintManager.getInstance().getDataset().get(3).getName());
        assertEquals(Arrays.asList(11, 12, 26, 19, 13, 21, 14, 16, 17, 20, 22, 23, 24, 25, 27),
                HintManager.getInstance().getHintList(true));

        // The page follows that order: the example comes before the definition, and the source is
        // gone.
        String text = page(open(4, 4).get());
        assertTrue(text.indexOf("【例句】") < text.indexOf("【释义】"));
        assertFalse(text.contains("【出处】"));
    }

    @Test
    public void anOldComposeDatabaseIsMigratedAndItsSentenceAndMemoShowOnThePage() {
        File file = FileStorage.getComposeDatabase();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A version 1 compose table holding one sentence for idiom 4; opening the reader must
        // upgrade it and show that sentence.
        db.execSQL("CREATE TABLE compose (id INTEGER NOT NULL, name TEXT, text TEXT, valid INTEGER NOT NULL, created INTEGER NOT NULL, modified INTEGER NOT NULL, ext_long INTEGER NOT NULL, ext_long2 INTEGER NOT NULL, ext_str TEXT, ext_str2 TEXT, PRIMARY KEY(id))");
        db.execSQL("CREATE INDEX index_compose_name ON compose (name)");
        db.execSQL("INSERT INTO compose VALUES (4, '守株待兔', '他守株待兔，一整天也没等来客人。', 1, 1, 1, 0, 0, NULL, NULL)");
        // Sets the file's user_version to 1, which marks the database as old.
        db.setVersion(1);
        db.close();

        ComposeActivity activity = open(4, 4).get();
        // The sentence section comes right after pinyin.
        assertTrue(page(activity).contains("【拼音】\n\tshǒu zhū dài tù\n\n【造句】\n\t他守株待兔，一整天也没等来客人。"));

        memo(activity).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MemoEditActivity.class.getName(), edit.getComponent().getClassName());
        // The test writes the memo through MemoManager itself, then returns RESULT_OK as the
        // editor would.
        MemoManager.getInstance().add(4, "守株待兔", "守着树桩\n等兔子");
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        // Each memo line is indented with a tab, and once a memo exists the memo button is hidden.
        assertTrue(page(activity).endsWith("【记忆法】\n\t守着树桩\n\t等兔子"));
        assertEquals(View.GONE, memo(activity).getVisibility());
    }

    static View memo(Activity activity) {
        // The memo button sits in the same parent as the page text.
        return ((View) idiomView(activity).getParent()).findViewById(R.id.btn_memo);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLinkedIdiomOpensItsCardAndViewOpensTheReader() {
        ComposeActivity activity = open(4, 4).get();
        // Tapping the linked idiom opens a card tagged quick_sight in the fragment's child
        // manager.
        tapWord(idiomView(activity), "刻舟求剑");
        QuickSightDialogFragment card = (QuickSightDialogFragment) fragment(activity)
                .getChildFragmentManager().findFragmentByTag("quick_sight");
        View view = card.getView();
        assertEquals("刻舟求剑", ((TextView) view.findViewById(R.id.tv_title)).getText());
        assertTrue(((TextView) view.findViewById(R.id.tv_idiom)).getText().toString().contains("kè zhōu qiú jiàn"));

        view.findViewById(R.id.iv_fav).performClick();
        // Favouriting from the card stores idiom 6, the linked one.
        assertNotNull(App.dataMgr().getFavoriteDataset().obtain(6));

        view.findViewById(R.id.tv_view).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), reader.getComponent().getClassName());
        // View opens a new reader for the linked idiom's id.
        assertEquals(6, reader.getIntExtra("idiom_id", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBookTitleOpensTheWebLookupOnItsTabs() throws Exception {
        ComposeActivity activity = open(4, 4).get();
        // Native graphics give a real text layout, so the word's offset maps to a screen position.
        tapWord(idiomView(activity), "韩非子");
        QuickBrowseDialogFragment browse = (QuickBrowseDialogFragment) fragment(activity)
                .getChildFragmentManager().findFragmentByTag("quick_browse");
        FrameLayout container = browse.getView().findViewById(R.id.browse_container);
        // The first tab's WebView loads a search URL for the tapped word.
        assertEquals("https://m.baidu.com/s?word=%E9%9F%A9%E9%9D%9E%E5%AD%90",
                shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());

        // Switching to the rb_baike tab loads a different URL into the WebView at index 0.
        browse.getView().findViewById(R.id.rb_baike).performClick();
        assertEquals("https://wapbaike.baidu.com/search?word=%E9%9F%A9%E9%9D%9E%E5%AD%90",
                shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
    }
}
