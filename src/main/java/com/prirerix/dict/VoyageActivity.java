/*
 * Shows the activity_voyage layout with a toolbar whose back arrow acts like the system back
 * button; nothing else is wired up in code.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvera.byzm.R;

/**
 * Page listed under the tag "voyage" of the setup screen: a toolbar with its title.
 */
public class VoyageActivity extends AppCompatActivity {

    /**
     * Started from any activity, without extras.
     */
    public static final void start(Activity activity) {
        activity.startActivity(new Intent(activity, VoyageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voyage);

        // The toolbar is not set as the action bar; only its navigation icon and click are set
        // here.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
