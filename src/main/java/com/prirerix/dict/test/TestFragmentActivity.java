package com.prirerix.dict.test;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calvera.byzm.R;
import com.prirerix.dict.upgrade.UpgradeManager;

public class TestFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_fragment);

        testUpdate();
    }

    void testUpdate() {
        UpgradeManager mgr = UpgradeManager.getInstance();
        mgr.fetchLatest(false);
    }
}
