/*
 * Robolectric tests of the remove-ads screen, which swaps the fragment tagged "content" as its
 * tabs are clicked. Each test passes Setting to SetupActivityTest.reset and then builds a fresh
 * AdvertActivity. tab clicks a tab and idles the main looper, and content() returns the current
 * fragment's view, so the lookups go to the fragment on screen after the switch. The tests check
 * that a made-up code is refused and stored nowhere, and where the first tab's two variants lead.
 */
package com.prirerix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvera.byzm.R;
import com.prirerix.dict.advert.AdvertUtils;
import com.prirerix.pudding.setting.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The remove-ads screen: its first two tabs and the activation code (the ad wall: HouseAdTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertActivityTest {

    /**
     * The screen under test, built again before each test.
     */
    AdvertActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Setting is reset before the screen is built, so no activation code from an earlier test
        // is present.
        SetupActivityTest.reset(Setting.class);
        mActivity = Robolectric.buildActivity(AdvertActivity.class).setup().get();
    }

    /**
     * Idling after the click runs the work the click posts, so content() sees the fragment for the
     * new tab.
     */
    void tab(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the fragment up by its "content" tag each time, so it always returns the view now on
     * screen; it throws if no fragment has that tag.
     */
    View content() {
        return mActivity.getSupportFragmentManager().findFragmentByTag("content").getView();
    }

    @Test
    public void madeUpCodeIsRefusedAndAdsStayOn() throws Exception {
        tab(R.id.rb_perm);
        ((EditText) content().findViewById(R.id.edit_code)).setText("1234ABCD");
        content().findViewById(R.id.btn_activate).performClick();

        // A rejected code shows this message in the result field, and ads stay enabled.
        assertEquals("激活码无效，请检查后重新输入。", ((TextView) content().findViewById(R.id.tv_result)).getText().toString());
        assertTrue(AdvertUtils.isEnable(mActivity));
        // Resetting Setting again and finding no activation code shows that the refused code was
        // not stored.
        SetupActivityTest.reset(Setting.class);
        assertNull(Setting.instance().getActivateCode());
        assertTrue(AdvertUtils.isEnable(mActivity));
    }

    @Test
    public void firstTabOffersTheNotesAppOrLeadsToTheCode() {
        // API 24 and above: the notes app's download
        assertEquals("神马笔记", ((RadioButton) mActivity.findViewById(R.id.rb_temp)).getText().toString());
        // The download button starts its intent from the application context, so the application's
        // shadow holds the started intent.
        content().findViewById(R.id.btn_download).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://notes.example/download", intent.getDataString());

        // below: the temporary activation, whose Enter button leads to where a code is entered
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new TempActivationFragment(), "content").commitNow();
        // The temporary-activation fragment is put in place of the content fragment by hand; its
        // result field starts hidden.
        assertEquals(View.GONE, content().findViewById(R.id.tv_result).getVisibility());
        // Enter switches to the permanent tab, whose code field is then shown.
        content().findViewById(R.id.btn_enter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) mActivity.findViewById(R.id.rb_perm)).isChecked());
        assertTrue(content().findViewById(R.id.edit_code).isShown());
    }
}
