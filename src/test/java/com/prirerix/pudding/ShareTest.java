/*
 * Checks how one idiom is shared, under Robolectric with native graphics so the share picture is
 * really drawn and encoded. setUp clears the Setting and ShareManager singletons and
 * FileProvider's cache, registers a fake chat activity that accepts image sends so the share sheet
 * has a target, and opens ShareActivity for idiom 4. sheet opens the share sheet and takes the
 * action fragment from the share dialog's child fragment manager. The tests then check the sent
 * intent, the JPEG on disk, the author footer, the clipboard text and the per-idiom share count.
 */
package com.prirerix.pudding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.prirerix.dict.SetupActivityTest;
import com.prirerix.pudding.compose.ShareActionDialogFragment;
import com.prirerix.pudding.dataset.FileStorage;
import com.prirerix.pudding.setting.Setting;
import com.prirerix.pudding.share.dataset.ShareManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/**
 * The share picture of an idiom: sent to an app, saved to the gallery, copied as text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * The filter added in setUp makes this activity answer ACTION_SEND for images, so it appears
     * as the first share target.
     */
    static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.SendActivity");

    ShareActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // the stores of an earlier test keep its files
        for (Class<?> cls : new Class<?>[]{Setting.class, ShareManager.class}) {
            // Uses SetupActivityTest's helper, which nulls a class's static sInstance.
            SetupActivityTest.reset(cls);
        }
        // Cleared as in SetupActivityTest, so shared file URIs resolve against this test's
        // directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // The activity has to be registered before a filter can be attached to it.
        shadowOf(App.getContext().getPackageManager()).addActivityIfNotPresent(CHAT);
        shadowOf(App.getContext().getPackageManager()).addIntentFilterForActivity(CHAT, filter);

        // Every test here uses idiom 4; the file name and the share count checked below are
        // derived from this id.
        Intent intent = new Intent(App.getContext(), ShareActivity.class).putExtra("idiom_id", 4);
        mActivity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Runs the work the activity posted while it was being created.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the share sheet and returns it. */
    ShareActionDialogFragment sheet() {
        // The click shows a dialog fragment tagged share, and its child fragment tagged
        // share_action holds the buttons.
        mActivity.findViewById(R.id.card_share).performClick();
        ShadowLooper.idleMainLooper();
        Fragment share = mActivity.getSupportFragmentManager().findFragmentByTag("share");
        return (ShareActionDialogFragment) share.getChildFragmentManager().findFragmentByTag("share_action");
    }

    @Test
    public void sharedPictureIsAJpegWithTheAuthorSetBeforeAndCountsOnce() throws Exception {
        ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_author, 0);
        // The author menu starts AuthorActivity. That intent is built into a real activity, and
        // its result is handed back to ShareActivity with receiveResult.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        ((EditText) author.findViewById(R.id.edit_author)).setText("兔子先生");
        // Pressing back finishes the author screen, and its result intent is read from the shadow.
        author.onBackPressed();
        shadowOf(mActivity).receiveResult(intent, Activity.RESULT_OK, shadowOf(author).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The author is already saved in the settings file before any share happens.
        assertTrue(new String(Files.readAllBytes(FileStorage.getSetting().toPath()), "UTF-8").contains("\"author\":\"兔子先生\""));

        ViewGroup targets = sheet().getView().findViewById(R.id.action_layout);
        // The first target is the fake chat app registered in setUp.
        targets.getChildAt(0).performClick();
        // the picture is drawn on an io thread, then sent from the main thread
        for (int i = 0; i < 200 && shadowOf(mActivity).peekNextStartedActivity() == null; i++) {
            // Polls at most 200 times at 50 ms each, about 10 seconds, idling the looper so the
            // send posted back to the main thread runs.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Intent sent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CHAT, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("守株待兔"));
        // The name is Idiom_ followed by the id padded to five digits, so idiom 4 gives
        // Idiom_00004.jpg.
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Pictures/Idiom_00004.jpg"));

        byte[] jpeg = Files.readAllBytes(new File(FileStorage.getPictureDir(), "Idiom_00004.jpg").toPath());
        // A JPEG begins with the bytes FF D8; masking with 0xFF avoids sign extension, and the
        // bytes are joined big-endian into 0xFFD8.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        TextView footerAuthor = mActivity.findViewById(R.id.tv_author);
        assertEquals("兔子先生", footerAuthor.getText().toString());
        assertTrue(footerAuthor.isShown());
        // The send counted exactly one share for idiom 4.
        assertEquals(1, ShareManager.getInstance().getNum(4));

        // saving the same picture to the gallery is no new share
        sheet().getView().findViewById(R.id.btn_gallery).performClick();
        // One insert statement means the gallery received one row.
        assertEquals(1, shadowOf(App.getContext().getContentResolver()).getInsertStatements().size());
        assertEquals(1, ShareManager.getInstance().getNum(4));
        // The share dataset on disk records num 1 for id 4, with the id stored as a string.
        assertTrue(new String(Files.readAllBytes(FileStorage.getShareDataset().toPath())).contains("\"num\":1,\"id\":\"4\""));
    }

    @Test
    public void copyPutsThePlainTextOnTheClipboard() {
        sheet().getView().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text.startsWith("守株待兔\n"));
        assertTrue(text.contains("shǒu zhū dài tù"));
        // Copying to the clipboard does not count as a share.
        assertEquals(0, ShareManager.getInstance().getNum(4));
    }
}
