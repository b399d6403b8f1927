/*
 * Lets the user pick the app language from three choices and saves the choice as an index from 0
 * to 2. A header and a footer view wrap the list, so list positions are shifted by the header
 * count in both directions. When the chosen locale differs from the current one, saving applies
 * the language app-wide, restarts the main screen and resets the shared data; otherwise it just
 * closes.
 */
package com.calvera.byzm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardetec.dict.utils.PrefUtil;
import com.prirerix.dict.MainActivity;

import java.util.Locale;

/**
 * Manages set language of the app.
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    public static void show(Activity activity) {
        show(activity, R.anim.activity_slide_right_in, R.anim.activity_slide_left_out);
    }

    public static void show(Activity activity, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, LanguageActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    ListView mListView;
    View mBackView;
    View mSaveView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_choice);

        mBackView = findViewById(R.id.tv_back);
        mBackView.setOnClickListener(this);
        mSaveView = findViewById(R.id.tv_save);
        mSaveView.setOnClickListener(this);

        mListView = findViewById(R.id.lv_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The header and footer shift every item's list position, so the preference index and list
        // position differ by getHeaderViewsCount().
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.layout_list_header, null));
        mListView.addFooterView(getLayoutInflater().inflate(R.layout.layout_list_header, null));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_lang_item);
        adapter.add(getString(R.string.lang_0));
        adapter.add(getString(R.string.lang_1));
        adapter.add(getString(R.string.lang_2));
        mListView.setAdapter(adapter);

        int lang = PrefUtil.getLanguage(this);
        // With one header and a stored language of 2, the checked position is 1 + 2 = 3.
        int position = mListView.getHeaderViewsCount();
        position += lang;
        mListView.setItemChecked(position, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_right_out);
    }

    @Override
    public void onClick(View v) {
        if (v == mBackView) {
            onBackPressed();
        } else if (v == mSaveView) {
            saveLang();
        }
    }

    void saveLang() {
        Locale old = getResources().getConfiguration().locale;

        int position = mListView.getCheckedItemPosition();
        // With nothing checked, getCheckedItemPosition gives -1, the result is negative, and no
        // preference is saved.
        position -= mListView.getHeaderViewsCount();
        if (position >= 0 && position <= 2) {
            PrefUtil.setLanguage(this, position);
        }
        // Index 0 follows the device's default locale; any index outside 0 to 2 falls back to
        // Locale.CHINA for the comparison below.
        Locale locale = Locale.CHINA;
        if (position == 0)
            locale = Locale.getDefault();
        else if (position == 1)
            locale = Locale.CHINA;
        else if (position == 2)
            locale = Locale.TAIWAN;

        if (old.equals(locale)) {
            onBackPressed();
        } else {
            // The app's resources take the new language before the data is read again.
            App.getInstance().applyLanguage();
            restart();
            App.dataMgr().reset();
            System.gc();
        }
    }

    void restart() {
        // Restarts the main screen with CLEAR_TOP and NEW_TASK so existing screens are cleared,
        // and passes "setting" under the "activity" key.
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("activity", "setting");
        startActivity(i);
    }
}
