/*
 * Drives the fill-in-the-blank screen end to end under Robolectric. topics() opens it from a plain
 * host activity, play() starts a topic and waits out the countdown, write() feeds strokes to the
 * writing pad, and question() and text() read the play rows and the result panel. Time moves only
 * when the tests idle the main looper through GuessSlideTest.idle, so each wait stands for the
 * delay the screen needs before it marks an answer or switches panels. GuessSlideTest.restart then
 * drops the cached data, so the closing assertions read what the round saved.
 */
package com.calvera.byzm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetec.dict.dataset.BlankHistoryset;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The fill-in-the-blank game played by writing on its pad.
 */
@RunWith(RobolectricTestRunner.class)
public class BlankGameTest {

    /**
     * The activity's own showTopic builds the intent; the activity is then built from the intent
     * the host recorded, so its extras are kept.
     */
    static BlankIdiomActivity topics() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BlankIdiomActivity.showTopic(host);
        return Robolectric.buildActivity(BlankIdiomActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Taps a row of the topic list and waits out the countdown. */
    static void play(BlankIdiomActivity blank, int row) {
        // performItemClick goes by adapter position, so the rows counted include the title rows
        // listed by the caller.
        ListView topics = blank.findViewById(R.id.lv_list);
        shadowOf(topics).performItemClick(row);
        // Idles a little past three seconds; afterwards the play panel must be the one in front.
        GuessSlideTest.idle(3100);
        assertEquals(R.id.layout_blank_play, GuessSlideTest.shown(blank, R.id.va_blank_play));
    }

    /** Draws the given number of strokes on the writing pad. */
    static void write(Activity blank, int strokes) {
        // The pad is the first child of the first child of hw_holder; a change to that nesting
        // breaks this lookup.
        ViewGroup group = (ViewGroup) ((ViewGroup) blank.findViewById(R.id.hw_holder)).getChildAt(0);
        View pad = group.getChildAt(0);
        for (int i = 0; i < strokes; i++) {
            long t = SystemClock.uptimeMillis();
            // Each stroke is down, move and up at one timestamp, each a little lower than the
            // last: the third stroke (i = 2) runs from (10, 20) to (90, 24).
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10 + 5 * i, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 12 + 5 * i, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 14 + 5 * i, 0));
            // Idles without advancing the clock, so the pad handles each stroke before the next
            // begins.
            GuessSlideTest.idle(0);
        }
    }

    /** Question n of the round as its row shows it, with its mark: "+" right, "-" wrong. */
    static String question(Activity blank, int n) {
        ListView list = blank.findViewById(R.id.layout_blank_play).findViewById(R.id.lv_list);
        // Adapter position 0 is not a question, so question n is at n + 1; getView builds a fresh
        // row rather than reading one on screen.
        View row = list.getAdapter().getView(n + 1, null, list);
        ImageView mark = row.findViewById(R.id.iv_result);
        String text = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        if (mark.getVisibility() != View.VISIBLE) return text;
        // A hidden mark gives the bare text; a shown one is read by its resource id, ic_right
        // giving "+" and any other drawable "-".
        return text + (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ic_right ? "+" : "-");
    }

    static String text(Activity blank, int id) {
        // Searches inside the result panel only, so the id cannot resolve to a view of the same id
        // in another panel.
        return ((TextView) blank.findViewById(R.id.layout_blank_result).findViewById(id)).getText().toString();
    }

    @Test
    public void roundWrittenOnThePadIsScoredAndSavedAndDoesNotUnlockTheNextTopic() throws Exception {
        BlankIdiomActivity blank = topics();
        assertEquals(R.id.layout_blank_topic, GuessSlideTest.shown(blank, R.id.va_blank_play));
        play(blank, 3); // next title, next topic, played title, topic 1
        // 一心一意@3: one stroke
        write(blank, 1);
        // 350 ms is enough for a right answer to be marked; a wrong one needs the 3100 ms wait
        // used below.
        GuessSlideTest.idle(350);
        assertEquals("一心一意+", question(blank, 0));
        // 守株待兔@2: the candidates follow the strokes drawn, 株 has 10
        write(blank, 1);
        // One stroke brings up a one-stroke candidate in the blank, not the answer.
        assertEquals("守一待兔", question(blank, 1));
        // Nine more make ten strokes in all, the count the answer character needs.
        write(blank, 9);
        assertEquals("守株待兔", question(blank, 1));
        GuessSlideTest.idle(350);
        assertEquals("守株待兔+", question(blank, 1));
        // 画蛇添足@4: two strokes offer no 足; the answer is marked after 3 s
        write(blank, 2);
        GuessSlideTest.idle(3100);
        // The wrong candidate stays in the row and the row carries the "-" mark.
        assertEquals("画蛇添二-", question(blank, 2));
        // 亡羊补牢@1: 亡 is offered second of the three-stroke characters, after 三
        write(blank, 3);
        GuessSlideTest.idle(350);
        assertEquals("亡羊补牢+", question(blank, 3));
        // Seven skips cover questions 4 to 10, eleven questions in all.
        for (int i = 4; i < 11; i++) {
            blank.findViewById(R.id.tv_skip).performClick();
        }
        GuessSlideTest.idle(600);
        assertEquals(R.id.layout_blank_mistake, GuessSlideTest.shown(blank, R.id.va_blank_play));
        blank.findViewById(R.id.tv_show_result).performClick();
        GuessSlideTest.idle(3100);
        // Three right answers at 9 points each give 27; with a hard score of 0 the final score is
        // also 27 and the full-score label stays hidden.
        assertEquals("3", text(blank, R.id.tv_normal_count));
        assertEquals("27", text(blank, R.id.tv_normal_score));
        assertEquals("0", text(blank, R.id.tv_hard_score));
        assertEquals("27", text(blank, R.id.tv_final_score));
        assertEquals(View.GONE, blank.findViewById(R.id.tv_full_score).getVisibility());

        // after a restart: the score is kept, the mistakes wait for review, topic 2 stays locked
        BlankHistoryset history = GuessSlideTest.restart().getBlankHistoryset();
        assertEquals(27, history.obtain(1).getScore());
        assertEquals(1, history.size());
        String review = FileUtils.readFileToString(new File(App.dataAccessor().getUserDir(), "blank_review"), "UTF-8");
        // The review file must hold the question answered wrong and one of those skipped.
        assertTrue(review, review.contains("画蛇添足@4") && review.contains("卧薪尝胆@2"));
        blank = topics();
        ListView topics = blank.findViewById(R.id.lv_list);
        assertEquals(4, topics.getAdapter().getCount());
        // Row 1 opens the next-topic panel; tapping its preview bar then shows the lock message
        // instead of starting, since this round did not unlock it.
        shadowOf(topics).performItemClick(1);
        assertEquals(R.id.layout_blank_next, GuessSlideTest.shown(blank, R.id.va_blank_play));
        blank.findViewById(R.id.layout_preview_bar).performClick();
        assertEquals(blank.getString(R.string.blank_lock_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void allRightScores9AndTheHard10ReachesTheFullMarkAndUnlocksTheNextTopic() throws Exception {
        // a review topic of 11 questions made from earlier mistakes, old enough to be offered
        String[] questions = {"一心一意@3", "守株待兔@2", "画蛇添足@4", "亡羊补牢@1", "对牛弹琴@3", "井底之蛙@4",
                "全心全意@2", "刻舟求剑@4", "狐假虎威@3", "杯弓蛇影@1", "卧薪尝胆@2"};
        // Strokes that bring up each answer character, matched to the questions by index.
        int[] strokes = {1, 10, 7, 3, 11, 12, 4, 9, 8, 8, 16};
        // Writes the review file directly: one entry with id 10001 and time 0, listing the eleven
        // questions.
        FileUtils.writeStringToFile(new File(App.dataAccessor().getUserDir(), "blank_review"),
                "{\"review_list\":[{\"id\":10001,\"type\":1,\"time\":0,\"array\":[\""
                        + String.join("\",\"", questions) + "\"]}]}", "UTF-8");
        BlankIdiomActivity blank = topics();
        play(blank, 3);
        // tv_review being visible shows that row 3 opened the review topic.
        assertEquals(View.VISIBLE, blank.findViewById(R.id.layout_blank_play).findViewById(R.id.tv_review).getVisibility());
        for (int i = 0; i < questions.length; i++) {
            write(blank, strokes[i]);
            GuessSlideTest.idle(350);
            assertEquals(questions[i].substring(0, 4) + "+", question(blank, i));
        }
        // 3500 ms carries the screen past the last question onto the result panel.
        GuessSlideTest.idle(3500);
        assertEquals(R.id.layout_blank_result, GuessSlideTest.shown(blank, R.id.va_blank_play));
        // Ten questions at 9 points give 90 and the hard one adds 10, so the final 100 is the full
        // mark.
        assertEquals("90", text(blank, R.id.tv_normal_score));
        assertEquals("10", text(blank, R.id.tv_hard_score));
        assertEquals("100", text(blank, R.id.tv_final_score));
        assertEquals(View.VISIBLE, blank.findViewById(R.id.tv_full_score).getVisibility());
        assertEquals(blank.getString(R.string.next_topic), text(blank, R.id.tv_next));

        BlankHistoryset history = GuessSlideTest.restart().getBlankHistoryset();
        // The best score is kept under the review id, and topic 1 has an entry after the round.
        assertEquals(100, history.obtain(10001).getBest());
        assertNotNull(history.obtain(1));
    }
}
