package com.prirerix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
 * The remove-ads screen: its three tabs and the activation code.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertActivityTest {

    AdvertActivity mActivity;

    @Before
    public void setUp() throws Exception {
        SetupActivityTest.reset(Setting.class);
        mActivity = Robolectric.buildActivity(AdvertActivity.class).setup().get();
    }

    void tab(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    View content() {
        return mActivity.getSupportFragmentManager().findFragmentByTag("content").getView();
    }

    @Test
    public void madeUpCodeIsRefusedAndAdsStayOn() throws Exception {
        tab(R.id.rb_perm);
        ((EditText) content().findViewById(R.id.edit_code)).setText("1234ABCD");
        content().findViewById(R.id.btn_activate).performClick();

        assertEquals("激活码无效，请检查后重新输入。", ((TextView) content().findViewById(R.id.tv_result)).getText().toString());
        assertTrue(AdvertUtils.isEnable(mActivity));
        SetupActivityTest.reset(Setting.class);
        assertNull(Setting.instance().getActivateCode());
        assertTrue(AdvertUtils.isEnable(mActivity));
    }

    @Test
    public void firstTabOffersTheNotesAppOrLeadsToTheCode() {
        // API 24 and above: the notes app's download
        assertEquals("神马笔记", ((RadioButton) mActivity.findViewById(R.id.rb_temp)).getText().toString());
        content().findViewById(R.id.btn_download).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://notes.example/download", intent.getDataString());

        // below: the temporary activation, whose Enter button leads to where a code is entered
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new TempActivationFragment(), "content").commitNow();
        assertEquals(View.GONE, content().findViewById(R.id.tv_result).getVisibility());
        content().findViewById(R.id.btn_enter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) mActivity.findViewById(R.id.rb_perm)).isChecked());
        assertTrue(content().findViewById(R.id.edit_code).isShown());
    }

    @Test
    public void adWallListsHouseAdsAndStopsRefreshing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab(R.id.rb_advert);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = content().findViewById(R.id.recycler_list_view);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertFalse(((SwipeRefreshLayout) content().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }
}
