/*
 * Robolectric tests of the lobby, MainActivity: each card of its card stack and each header button
 * opens its screen, cards show counts and a once-a-day badge, the daily idiom sheet shows today's
 * and tomorrow's idioms with a blur set by the hour, back takes two presses and posts a launcher
 * badge, and an "activity" extra works as a deep link. The open helper taps a view and then builds
 * and sets up the started activity, so that screen's own start-up runs before the next assertion;
 * screen reduces an intent to the simple class name of its target.
 */
package com.prirerix.dict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.utils.PrefUtil;
import com.loopeer.cardstack.CardStackView;
import com.prirerix.dict.daily.dataset.DailyManager;
import com.prirerix.dict.test.TestBottomSheetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The lobby: its cards, counts and badges, the daily idiom sheet, back and the deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    /**
     * Milliseconds in one day, 24 * 60 * 60 * 1000 = 86,400,000, used to move the stored blank
     * check back to the day before.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    static MainActivity lobby() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The card of the lobby with the given name. */
    static View card(Activity lobby, String name) {
        // Matches on the card's name text; contentEquals compares with the CharSequence without
        // converting it, and null comes back when no card has the name.
        for (CardStackView.ViewHolder h : ((CardStackView) lobby.findViewById(R.id.stack_view)).getViewHolders()) {
            if (name.contentEquals(((TextView) h.itemView.findViewById(R.id.tv_name)).getText())) {
                return h.itemView;
            }
        }
        return null;
    }

    /** Taps the view and returns the screen it started, after opening it. */
    static Intent open(Activity from, View view) throws Exception {
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Class.forName throws when the started class cannot be found, so every tapped view must
        // start a real activity.
        Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        return next;
    }

    static String screen(Intent intent) {
        // Strips everything up to the last dot, so both ".SearchIdiomActivity" and a full name
        // give "SearchIdiomActivity".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void eachCardAndHeaderButtonOpensItsScreen() throws Exception {
        MainActivity lobby = lobby();
        List<String> names = new ArrayList<>();
        List<String> screens = new ArrayList<>();
        for (CardStackView.ViewHolder h : ((CardStackView) lobby.findViewById(R.id.stack_view)).getViewHolders()) {
            names.add(((TextView) h.itemView.findViewById(R.id.tv_name)).getText().toString());
            Intent next = open(lobby, h.itemView.findViewById(R.id.card_view));
            // A "type" extra is added after a colon, for example "CategoryIdiomActivity:Pinyin",
            // so the four grouping cards can be told apart.
            screens.add(screen(next) + (next.hasExtra("type") ? ":" + next.getStringExtra("type") : ""));
        }
        // home_ds.json lists every card the lobby dispatches, each one shown
        assertEquals(Arrays.asList("拼音检索", "笔画检索", "字数检索", "分类浏览", "随便看看", "成语故事",
                "成语轮播", "猜成语", "成语填空", "我的造句", "我的收藏", "最近阅读", "去除广告", "举报投诉"), names);
        // each card in its colours
        assertEquals(0xFFC0392B, ((CardView) card(lobby, "拼音检索").findViewById(R.id.card_view))
                .getCardBackgroundColor().getDefaultColor());
        // Position for position with the names above: the first card opens the pinyin grouping and
        // the last opens FankuiActivity.
        assertEquals(Arrays.asList("CategoryIdiomActivity:Pinyin", "CategoryIdiomActivity:Stroke",
                "CategoryIdiomActivity:Count", "CategoryIdiomActivity:Category", "RandomIdiomActivity",
                "StoryIdiomActivity", "SlideActivity", "GuessActivity", "BlankIdiomActivity", "SnippetActivity",
                "FavoriteActivity", "RecentActivity", "AdvertActivity", "FankuiActivity"), screens);

        // The header buttons open the search and history screens.
        assertEquals("SearchIdiomActivity", screen(open(lobby, lobby.findViewById(R.id.btn_search))));
        assertEquals("HistoryActivity", screen(open(lobby, lobby.findViewById(R.id.btn_history))));
    }

    @Test
    public void moreOffersSettings() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btn_more).performClick();
        AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        more.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // the lobby (single task) takes the intent again, which opens Settings
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        // The first intent started goes back to the lobby itself; handing it to the lobby through
        // newIntent is what starts SettingActivity.
        assertEquals("SettingActivity", screen(shadowOf(controller.get()).getNextStartedActivity()));
    }

    @Test
    public void cardsCountFavouritesAndRecentlyRead() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View favorite = card(controller.get(), "我的收藏");
        assertEquals("0", ((TextView) favorite.findViewById(R.id.tv_num)).getText().toString());

        // One favourite and two browsed ids are added while the lobby is showing.
        App.dataMgr().getFavoriteDataset().put(4, "守株待兔");
        App.dataMgr().getBrowseDataset().put(4);
        App.dataMgr().getBrowseDataset().put(5);
        // Pausing and resuming is what updates the counts, to 1 favourite and 2 recently read.
        controller.pause().resume();

        assertEquals("1", ((TextView) favorite.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("2", ((TextView) card(controller.get(), "最近阅读").findViewById(R.id.tv_num)).getText().toString());
        // cards without a count keep it hidden
        assertEquals(View.INVISIBLE, card(controller.get(), "拼音检索").findViewById(R.id.tv_num).getVisibility());
    }

    @Test
    public void blankBadgeShowsOncePerDay() throws Exception {
        MainActivity lobby = lobby();
        View blank = card(lobby, "成语填空");
        TextView badge = blank.findViewById(R.id.tv_blank_num);
        // never played: one to play
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Before any blank game has been played the badge shows 1.
        assertEquals("1", badge.getText().toString());

        // with nothing played yet, play falls back to the topic list
        assertEquals("BlankIdiomActivity", screen(open(lobby, blank.findViewById(R.id.card_view))));
        // Opening the blank card hides the badge at once, and a new lobby the same day keeps it
        // hidden.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // the rest of the day the badge stays hidden
        badge = card(lobby(), "成语填空").findViewById(R.id.tv_blank_num);
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // the next day it shows again, capped at 9+; the topic icon opens the topic list
        PrefUtil.setDailyBlankCheck(App.getContext(), System.currentTimeMillis() - DAY);
        // The stored check is moved back one day, and twelve ids are put into the blank history,
        // which makes the badge read 9+ rather than a number.
        for (int id = 1; id <= 12; id++) {
            App.dataMgr().getBlankHistoryset().put(id);
        }
        lobby = lobby();
        blank = card(lobby, "成语填空");
        badge = blank.findViewById(R.id.tv_blank_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("9+", badge.getText().toString());
        // The topic icon starts its screen with id -1; the default passed to getIntExtra is 0, so
        // -1 must have been set.
        assertEquals(-1, open(lobby, blank.findViewById(R.id.iv_blank_topic)).getIntExtra("id", 0));
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void dailySheetShowsTodaysIdiomAndOpensReaderAndComposer() throws Exception {
        MainActivity lobby = lobby();
        // peek() gives today's idiom id and peekNext() tomorrow's; their names must appear in the
        // title, the sheet and the next-idiom view.
        int today = DailyManager.getInstance().peek();
        String idiom = App.dataMgr().getIdiomDataset().obtain(today).calvera;
        String next = App.dataMgr().getIdiomDataset().obtain(DailyManager.getInstance().peekNext()).calvera;
        assertEquals("每日成语：" + idiom, ((TextView) lobby.findViewById(R.id.tv_title)).getText().toString());

        assertTrue(((TextView) lobby.findViewById(R.id.tv_idiom)).getText().toString().contains(idiom));
        TextView nextView = lobby.findViewById(R.id.tv_next_idiom);
        assertEquals(next, nextView.getText().toString());
        // tomorrow's idiom is blurred until 20:00
        nextView.getViewTreeObserver().dispatchOnPreDraw();
        // The hour is read from the real clock, so which pair of visibilities is expected depends
        // on when the test runs; dispatchOnPreDraw runs the pre-draw listener that sets them.
        boolean evening = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 20;
        assertEquals(evening ? View.VISIBLE : View.INVISIBLE, nextView.getVisibility());
        assertEquals(evening ? View.INVISIBLE : View.VISIBLE, lobby.findViewById(R.id.iv_blur).getVisibility());

        Intent view = open(lobby, lobby.findViewById(R.id.btn_view));
        assertEquals("ComposeActivity", screen(view));
        // Both buttons pass today's id as idiom_id, to ComposeActivity and to EditActivity.
        assertEquals(today, view.getIntExtra("idiom_id", 0));
        Intent compose = open(lobby, lobby.findViewById(R.id.btn_compose));
        assertEquals("EditActivity", screen(compose));
        assertEquals(today, compose.getIntExtra("idiom_id", 0));
    }

    @Test
    public void blurFadesThroughTheDay() {
        DailyFragment daily = new DailyFragment();
        Calendar c = Calendar.getInstance();
        int[] hours = {7, 8, 14, 19, 20};
        int[] blurs = {100, 100, 50, 9, 0};
        for (int i = 0; i < hours.length; i++) {
            c.set(Calendar.HOUR_OF_DAY, hours[i]);
            // Only the hour is set, so minutes keep the current time's; each value must hold at
            // any minute of its hour, for example 100 at 7 and 8, 50 at 14, 9 at 19 and 0 from 20.
            assertEquals(blurs[i], daily.getBlur(c.getTimeInMillis()));
        }
    }

    @Test
    public void backTwiceLeavesAndSetsTheLauncherBadge() {
        // a launcher that takes badges
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A home activity and a receiver for the badge-count action are registered so that the
        // lobby finds somewhere to send its badge.
        ComponentName home = new ComponentName("org.example.home", "org.example.home.Home");
        pm.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, homeFilter);
        ComponentName receiver = new ComponentName("org.example.home", "org.example.home.Badge");
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        MainActivity lobby = lobby();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        lobby.dispatchKeyEvent(back);
        // The first back shows the press-again toast and keeps the lobby open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(lobby.isFinishing());

        lobby.dispatchKeyEvent(back);
        assertTrue(lobby.isFinishing());
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // The second back finishes the lobby, and the first broadcast sent carries a badge_count
        // of 1.
        assertEquals(1, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void openSheetTakesTheBackPressBeforeLeaving() {
        MainActivity lobby = lobby();
        lobby.findViewById(R.id.title_bar).performClick();
        ShadowLooper.idleMainLooper();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back closes the sheet opened by tapping the title bar; the second only shows
        // the press-again prompt, and only the third finishes the lobby.
        lobby.dispatchKeyEvent(back);
        lobby.dispatchKeyEvent(back);
        ShadowLooper.idleMainLooper();
        assertFalse(lobby.isFinishing());
        lobby.dispatchKeyEvent(back);
        assertTrue(lobby.isFinishing());
    }

    @Test
    public void bulletinHolderPutsTheBulletinIntoTheSheet() {
        Activity sheet = Robolectric.buildActivity(TestBottomSheetActivity.class).setup().get();
        TextView bulletin = (TextView) ((ViewGroup) sheet.findViewById(R.id.fragment_container)).getChildAt(0);
        // The bulletin holder puts a TextView with the bulletin text as the container's first
        // child.
        assertEquals(sheet.getString(R.string.bulletin_text), bulletin.getText().toString());
    }

    @Test
    public void deepLinksOpenSettingAndBlankPlay() {
        Intent setting = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("activity", "setting");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, setting).setup();
        // Starting the lobby with "activity" set to "setting" starts SettingActivity.
        assertEquals("SettingActivity", screen(shadowOf(controller.get()).getNextStartedActivity()));

        // the link plays on the topic last played
        App.dataMgr().getBlankHistoryset().put(3, 40);
        // Topic 3 is recorded and set as the last one played, so the "blank_idiom" link opens play
        // on id 3.
        App.dataMgr().getBlankHistoryset().setLastId(3);
        controller.newIntent(new Intent().putExtra("activity", "blank_idiom"));
        Intent play = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("BlankIdiomActivity", screen(play));
        assertEquals(3, play.getIntExtra("id", -1));
        // playing from the link counts as today's check
        assertEquals(View.INVISIBLE, card(lobby(), "成语填空").findViewById(R.id.tv_blank_num).getVisibility());
    }
}
