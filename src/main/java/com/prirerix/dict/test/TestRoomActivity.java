/*
 * Exercises ComposeManager: on create it looks up the compose entry with id 1 and logs its name
 * and text when one comes back.
 */
package com.prirerix.dict.test;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.calvera.byzm.R;
import com.prirerix.dict.compose.dataset.ComposeEntity;
import com.prirerix.dict.compose.dataset.ComposeManager;

public class TestRoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_room);

        testQuery();
    }

    /**
     * Stores two entries under the same id 1; how a repeated id is handled is left to
     * ComposeManager.
     */
    void test() {
        ComposeManager mgr = ComposeManager.getInstance();

        mgr.add(1, "test", "test");
        mgr.add(1, "春风化雨", "你好");
    }

    void testQuery() {
        ComposeManager mgr = ComposeManager.getInstance();
        ComposeEntity entity = mgr.obtain(1);
        // Nothing is logged when no entry comes back.
        if (entity != null) {
            Log.w("AA", entity.getName() + ", " + entity.getText());
        }
    }
}
