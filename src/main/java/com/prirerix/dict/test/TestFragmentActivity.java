/*
 * Starts an unforced upgrade check when the screen is created, running the request on the IO
 * scheduler and ignoring the result.
 */
package com.prirerix.dict.test;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calvera.byzm.R;
import com.prirerix.dict.upgrade.UpgradeEntity;
import com.prirerix.dict.upgrade.UpgradeManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class TestFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_fragment);

        testUpdate();
    }

    void testUpdate() {
        UpgradeManager mgr = UpgradeManager.getInstance();
        Observable<UpgradeEntity> element = mgr.fetchLatest(false);
        // fetchLatest returns null when it skips the check, for example off Wi-Fi.
        if (element != null) {
            // Errors are swallowed by switching to an empty stream; subscribing is what sends the
            // request and stores the fetched record.
            element.subscribeOn(Schedulers.io()).onErrorResumeNext(Observable.<UpgradeEntity>empty()).subscribe();
        }
    }
}
