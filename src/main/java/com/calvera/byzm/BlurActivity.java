/*
 * Lists the five blur types with single choice and checks the one saved in PrefUtil. On save it
 * writes the checked row's index back as the blur type, then closes with a slide-out. Header and
 * footer spacer rows shift list positions, so the index is the checked position minus the header
 * count.
 */
package com.calvera.byzm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetec.dict.utils.PrefUtil;

/**
 * Chooses the blur type of the live wallpaper: none, normal, solid, outer or inner.
 */
public class BlurActivity extends BaseActivity implements View.OnClickListener {

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, BlurActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_left_out);
    }

    ListView mListView;
    View mBackView;
    View mSaveView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_choice);

        ((TextView)findViewById(R.id.tv_title)).setText(R.string.title_blur_type);
        mBackView = findViewById(R.id.tv_back);
        mBackView.setOnClickListener(this);
        mSaveView = findViewById(R.id.tv_save);
        mSaveView.setOnClickListener(this);

        mListView = findViewById(R.id.lv_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.layout_list_header, null));
        mListView.addFooterView(getLayoutInflater().inflate(R.layout.layout_list_header, null));
        // Rows in the order of the saved values: 0 none, 1 normal, 2 solid, 3 outer, 4 inner.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_lang_item);
        adapter.add(getString(R.string.blur_none));
        adapter.add(getString(R.string.blur_normal));
        adapter.add(getString(R.string.blur_solid));
        adapter.add(getString(R.string.blur_outer));
        adapter.add(getString(R.string.blur_inner));
        mListView.setAdapter(adapter);

        int type = PrefUtil.getBlurType(this);
        // A stored value outside 0..4, such as 7, shows as none.
        if (type < 0 || type > 4) {
            type = 0;
        }
        // With one header, saved type 2 (solid) checks list position 3.
        mListView.setItemChecked(mListView.getHeaderViewsCount() + type, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit slide mirrors the entry slide set in show.
        overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_right_out);
    }

    @Override
    public void onClick(View v) {
        if (v == mBackView) {
            onBackPressed();
        } else if (v == mSaveView) {
            // No checked row gives -1 minus 1 = -2, and the footer at position 6 gives 5; the
            // range check keeps both from being saved.
            int type = mListView.getCheckedItemPosition() - mListView.getHeaderViewsCount();
            if (type >= 0 && type <= 4) {
                PrefUtil.setBlurType(this, type);
            }
            // Save also closes the screen through onBackPressed, with the same exit animation.
            onBackPressed();
        }
    }
}
