/*
 * Robolectric tests of writing a sentence or a memo for an idiom from the reader, of listing them
 * in SnippetActivity, and of sharing them. The compose, memo and share stores are singletons, so
 * setUp resets all three and clears the static FileProvider cache before each test. reader opens
 * the reader on idiom 4, and write follows its button to the edit screen, types the text and
 * saves. When the save closes the edit screen, write hands its result back to the reader, as the
 * system would, so the reader refreshes its page. page reads what the first page of the reader
 * shows.
 */
package com.prirerix.dict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.compose.dataset.MemoManager;
import com.prirerix.dict.edit.ShareEditFragment;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.compose.ShareActionDialogFragment;
import com.prirerix.pudding.share.dataset.ShareManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * One's own sentences and memos: written from the reader, listed in My compositions, shared.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * The sentence starts with the idiom 守株待兔, so it counts as valid, and its first four
     * characters are the ones highlighted in the list.
     */
    static final String SENTENCE = "守株待兔的人，等不来第二只兔子。";

    @Before
    public void setUp() throws Exception {
        // the stores of an earlier test keep its files
        for (Class<?> cls : new Class<?>[]{ComposeManager.class, MemoManager.class, ShareManager.class}) {
            SetupActivityTest.reset(cls);
        }
        // FileProvider keeps a static sCache map; clearing it makes the next URI lookup build its
        // entry afresh for this test's context.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Opens the reader on idiom 4, with a one-element array as its pages, and idles so the first
     * page is bound.
     */
    static ComposeActivity reader() {
        Intent intent = new Intent(App.getContext(), ComposeActivity.class)
                .putExtra("idiom_id", 4).putExtra("array", new int[]{4});
        ComposeActivity reader = Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return reader;
    }

    static String page(ComposeActivity reader) {
        // Reads the idiom text of the first laid-out page, which is where a saved sentence or memo
        // shows.
        RecyclerView pages = reader.findViewById(R.id.recycler_list_view);
        return ((TextView) pages.getChildAt(0).findViewById(R.id.tv_idiom)).getText().toString();
    }

    /** Types text into the edit screen that the reader started and taps "save". */
    static EditActivity write(ComposeActivity reader, int button, Class<? extends EditActivity> screen, String text) {
        // The button must start the expected edit screen; its intent then builds that screen.
        reader.findViewById(button).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        EditActivity edit = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_text)).setText(text);
        menu(edit, R.id.menu_save);
        // Only a save that closes the edit screen is reported back: its result code, with no data,
        // goes to the reader, and idling lets the reader refresh. A refused save leaves the screen
        // open, and the reader hears nothing.
        if (edit.isFinishing()) {
            shadowOf(reader).receiveResult(intent, shadowOf(edit).getResultCode(), null);
            ShadowLooper.idleMainLooper();
        }
        return edit;
    }

    /**
     * Runs a toolbar menu item and returns whether it was handled; false means the screen offers
     * no such action.
     */
    static boolean menu(EditActivity edit, int id) {
        return ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void sentenceShowsOnTheIdiomPageAndInMyCompositionsUntilSwipedAway() {
        // An existing sentence for idiom 5 gives the list a second row, older than the one written
        // next.
        ComposeManager.getInstance().add(5, "画蛇添足", "画蛇添足，反而不美。");
        ComposeActivity reader = reader();
        EditActivity edit = write(reader, R.id.btn_edit, EditActivity.class, SENTENCE);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(page(reader).contains(SENTENCE));

        SnippetActivity snippets = Robolectric.buildActivity(SnippetActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = snippets.findViewById(R.id.recycler_list_view);
        // newest first, the idiom highlighted in the sentence
        assertEquals("守株待兔", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        TextView snippet = list.getChildAt(0).findViewById(R.id.tv_snippet);
        assertEquals(SENTENCE, snippet.getText().toString());
        // Exactly one StyleSpan covers the first four characters, the idiom inside the sentence.
        assertEquals(1, ((Spanned) snippet.getText()).getSpans(0, 4, StyleSpan.class).length);
        assertEquals("画蛇添足", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // Clicking the card opens the reader on that row's idiom.
        list.getChildAt(0).findViewById(R.id.card_idiom).performClick();
        Intent opened = shadowOf(snippets).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, opened.getIntExtra("idiom_id", 0));
        // edited in the reader, the sentence shows its new text in the list
        ComposeActivity reread = Robolectric.buildActivity(ComposeActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        write(reread, R.id.btn_edit, EditActivity.class, "守株待兔不可取。");
        // Going back from the reader sets its result, which is handed to the list so that it
        // reloads the edited text.
        reread.onBackPressed();
        shadowOf(snippets).receiveResult(opened, shadowOf(reread).getResultCode(), shadowOf(reread).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("守株待兔不可取。", ((TextView) list.getChildAt(0).findViewById(R.id.tv_snippet)).getText().toString());

        // Calls the swipe callback straight on the first holder, as a left swipe would; this
        // deletes the sentence for idiom 4, leaves only the one for 5, and a new reader no longer
        // shows it.
        snippets.mItemTouchCallback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertNull(ComposeManager.getInstance().obtain(4));
        assertEquals(1, ComposeManager.getInstance().size());
        assertFalse(page(reader()).contains(SENTENCE));
    }

    @Test
    public void memoWrittenFromTheReaderIsSaved() {
        ComposeActivity reader = reader();
        EditActivity memo = write(reader, R.id.btn_memo, MemoEditActivity.class, "守着树桩等兔子");
        // The memo screen does not handle share, so the menu call returns false.
        assertFalse(menu(memo, R.id.menu_share));
        assertEquals("守着树桩等兔子", MemoManager.getInstance().obtain(4).getText());
        // A memo is kept in its own store, apart from sentences, but the reader page still shows
        // it.
        assertNull(ComposeManager.getInstance().obtain(4));
        assertTrue(page(reader).contains("守着树桩等兔子"));
    }

    @Test
    public void emptyTextIsRefusedAndASentenceWithoutTheIdiomIsKeptButNotShared() {
        ComposeActivity reader = reader();
        // Whitespace-only text counts as empty, so the save is refused, the screen stays open and
        // nothing is stored.
        EditActivity edit = write(reader, R.id.btn_edit, EditActivity.class, "  ");
        assertTrue(edit.checkEmpty());
        assertFalse(edit.isFinishing());
        assertNull(ComposeManager.getInstance().obtain(4));

        ((EditText) edit.findViewById(R.id.edit_text)).setText("等兔子撞树");
        // Text without the idiom is not valid and cannot be shared, yet a save still keeps it,
        // marked not valid.
        assertFalse(edit.checkValid());
        ShareEditFragment share = (ShareEditFragment) edit.getSupportFragmentManager().findFragmentByTag("share_edit");
        assertFalse(share.check());
        assertEquals(0, ShareManager.getInstance().getNum(4));
        menu(edit, R.id.menu_save);
        assertFalse(ComposeManager.getInstance().obtain(4).isValid());

        ((EditText) edit.findViewById(R.id.edit_text)).setText(SENTENCE);
        // Once the text contains the idiom, it becomes valid.
        assertTrue(edit.checkValid());
    }

    @Test
    public void sharingASentenceSavesItAndCountsEachShare() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.SendActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(App.getContext().getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(App.getContext().getPackageManager()).addIntentFilterForActivity(chat, filter);

        Intent intent = new Intent(App.getContext(), EditActivity.class).putExtra("idiom_id", 4);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_text)).setText(SENTENCE);
        ShareEditFragment share = (ShareEditFragment) edit.getSupportFragmentManager().findFragmentByTag("share_edit");

        // Share shows a dialog in the share fragment's child fragment manager; idling is needed
        // before it can be found by its tag.
        menu(edit, R.id.menu_share);
        ShadowLooper.idleMainLooper();
        ShareActionDialogFragment dialog = (ShareActionDialogFragment) share.getChildFragmentManager().findFragmentByTag("share_action");
        ((android.view.ViewGroup) dialog.getView().findViewById(R.id.action_layout)).getChildAt(0).performClick();
        // The first target gets the tagged idiom and the sentence as text, and an image URI whose
        // name carries the id padded to five digits, 00004 for idiom 4.
        Intent sent = shadowOf(edit).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("#守株待兔#\n\n" + SENTENCE));
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/IC_00004.jpg"));
        // Sharing also saves the sentence and sets RESULT_OK, and it raises the share count for
        // the idiom to 1.
        assertEquals(SENTENCE, ComposeManager.getInstance().obtain(4).getText());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, ShareManager.getInstance().getNum(4));

        menu(edit, R.id.menu_share);
        ShadowLooper.idleMainLooper();
        dialog = (ShareActionDialogFragment) share.getChildFragmentManager().findFragmentByTag("share_action");
        // Copying puts the sentence on the clipboard and counts as a share too, so the count
        // becomes 2.
        dialog.getView().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SENTENCE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(2, ShareManager.getInstance().getNum(4));
    }
}
