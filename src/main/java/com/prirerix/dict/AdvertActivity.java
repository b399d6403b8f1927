/*
 * Hosts a page with a toolbar and a radio group of three tabs. Each checked tab swaps a matching
 * fragment into one container. The temp tab's label and its fragment both depend on
 * AdUtils.supportWhatsNote(). The static start helpers launch this activity from an Activity or a
 * Fragment.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import club.mitator.ad.AdUtils;

import com.calvera.byzm.R;

public class AdvertActivity extends AppCompatActivity
            implements RadioGroup.OnCheckedChangeListener {

    Toolbar mToolbar;
    FrameLayout mContainer;

    RadioGroup mRadioGroup;
    RadioButton tempBtn;

    public AdvertActivity() {
    }

    /**
     * This launches the activity with no extras, so onCreate always opens on the temp tab.
     */
    public static final void start(Activity activity) {
        Intent intent = new Intent(activity, AdvertActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The intent is built against the fragment's host activity but started through the fragment.
     */
    public static final void start(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, AdvertActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mContainer = findViewById(R.id.container);

        mRadioGroup = findViewById(R.id.rg_filter);
        mRadioGroup.setOnCheckedChangeListener(this);
        // The listener is registered first, so this check fires onCheckedChanged and loads the
        // initial fragment.
        mRadioGroup.check(R.id.rb_temp);

        tempBtn = findViewById(R.id.rb_temp);
        // This uses the same condition as onCheckedChanged, so the tab label always matches the
        // fragment it shows.
        String temp = AdUtils.supportWhatsNote() ? "神马笔记" : "临时去除广告";
        tempBtn.setText(temp);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment fragment = null;
        // Any id outside these three cases leaves fragment null, and nothing is replaced.
        switch (checkedId) {
            case R.id.rb_temp:
                // 支持笔记软件时显示下载笔记软件页面
                if (AdUtils.supportWhatsNote()) {
                    fragment = new DownloadWhatsNoteFragment();
                } else {
                    fragment = new TempActivationFragment();
                }
        	break;
            case R.id.rb_perm:
                fragment = new PermActivationFragment();
        	break;
            case R.id.rb_advert:
                fragment = new AdvertFragment();
        	break;
        }

        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            // Replacing under the single tag "content" keeps only one tab fragment in the
            // container. The transaction is not added to the back stack, so Back leaves the
            // activity.
            ft.replace(mContainer.getId(), fragment, "content");
            ft.commit();
        }
    }
}
