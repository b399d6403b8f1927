/*
 * Checks under Robolectric that the ad-removing activation accepts no invented code, that a 30-day
 * activation stops holding ads off once its days pass, and that a stored code with no version is
 * ignored. Each test writes activation state into the Setting from Setting.instance(). It then
 * reads the result back through getActivateCode, getActivateExpireTime and AdvertUtils.isEnable.
 * Some tests also count StoryIdiomActivity's list rows, which hold one more row while ads are on.
 */
package com.prirerix.pudding.setting;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.calvera.byzm.R;
import com.prirerix.dict.StoryIdiomActivity;
import com.prirerix.dict.activation.ActivationCode;
import com.prirerix.dict.advert.AdvertUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The activation that removes the ads: no made-up code passes, and a temporary one ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * Milliseconds in a day, 86,400,000. Because it is a long, 31 * DAY (2,678,400,000) is
     * computed without passing int's maximum of 2,147,483,647 and wrapping.
     */
    static final long DAY = 24L * 60L * 60L * 1000L;

    final Context context = RuntimeEnvironment.getApplication();
    final Setting setting = Setting.instance();

    /**
     * Runs after every test and empties the code and the time, so an activation set by one test
     * does not carry into the next.
     */
    @After
    public void clear() {
        setting.setActivateCode("");
        setting.setActivateTime(0);
    }

    static int storyRows() {
        StoryIdiomActivity activity = Robolectric.buildActivity(StoryIdiomActivity.class).setup().get();
        // Lets the tasks queued on the main looper run before the adapter's rows are counted.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recycler_list_view);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void madeUpCodesAreRefusedAndAdsStayOn() throws Exception {
        // "0" (permanent) encrypted under the placeholder password's bytes, which is no key
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_PASSWORD_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "AES"));
        StringBuilder placeholder = new StringBuilder();
        // PKCS5 padding fills the one-byte "0" out to a single 16-byte block, so the code built
        // here is 32 uppercase hex digits.
        for (byte b : aes.doFinal("0".getBytes(StandardCharsets.UTF_8))) {
            placeholder.append(String.format("%02X", b));
        }
        // too short for a block, one whole block, not hex, the placeholder's
        for (String code : new String[]{"1234ABCD", "00112233445566778899AABBCCDDEEFF", "激活码", placeholder.toString()}) {
            setting.setActivateCode(code);
            setting.setActivateTime(System.currentTimeMillis());
            assertNull(code, setting.getActivateCode(context));
            assertEquals(0, setting.getActivateExpireTime(context));
            assertTrue(AdvertUtils.isEnable(context));
        }
        // 13 stories and a house ad
        assertEquals(14, storyRows());
    }

    @Test
    public void temporaryActivationEndsAfterItsDays() {
        long now = System.currentTimeMillis();
        // stands for a code that decoded to 30 days (no valid code is made)
        setting.mActivateCode = "decoded";
        setting.mActivation = ActivationCode.create("30");

        setting.setActivateTime(now - 10 * DAY);
        // The activation began 10 days ago and lasts 30 days: now - 10 days + 30 days puts the
        // expiry 20 days ahead.
        assertEquals(now + 20 * DAY, setting.getActivateExpireTime(context));
        assertFalse(AdvertUtils.isEnable(context));
        assertEquals(13, storyRows());

        // Starting 31 days back puts the 30-day expiry one day in the past, so ads are enabled
        // again.
        setting.setActivateTime(now - 31 * DAY);
        assertTrue(AdvertUtils.isEnable(context));
    }

    @Test
    public void codeStoredWithoutVersionLeavesAdsOn() {
        // setting.json edited by hand: a code and no activate_version
        setting.mActivateCode = "legacy";
        setting.mActivateVersion = null;
        setting.setActivateTime(System.currentTimeMillis());
        assertNull(setting.getActivateCode(context));
        assertTrue(AdvertUtils.isEnable(context));
    }
}
