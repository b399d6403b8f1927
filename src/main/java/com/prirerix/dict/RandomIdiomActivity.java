/*
 * Builds an array holding the id of every idiom in the dataset. It shuffles the array with
 * CommonDataset.random and hands it to an IdiomFragment shown in the container, with an ad banner
 * set up in bannerContainer.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.CommonDataset;
import com.gardetec.dict.dataset.IdiomDataset;
import com.tad.AdUtils;
import com.tradplus.ads.base.GlobalTradPlus;

/**
 * 随便看看: every idiom in a new random order each time the screen opens.
 */
public class RandomIdiomActivity extends AppCompatActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RandomIdiomActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad library's global instance is pointed at this activity whenever the activity comes
        // back to the foreground.
        GlobalTradPlus.getInstance().refreshContext(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_idiom);
        new AdUtils(this, R.id.bannerContainer).bannerInit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_random);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        IdiomDataset dataset = App.dataMgr().getIdiomDataset();
        // Ids are read in dataset order, and the shuffle then gives every order an equal chance. A
        // new order is drawn each time onCreate runs.
        int[] array = new int[dataset.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = dataset.get(i).id;
        }
        CommonDataset.random(array);

        IdiomFragment fragment = new IdiomFragment();
        fragment.setArguments(0, array, true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, "idiom")
                .commit();
    }
}
