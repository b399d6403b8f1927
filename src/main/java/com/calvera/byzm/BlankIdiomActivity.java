package com.calvera.byzm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardetec.dict.blankplay.BlankPlayManager;

/**
 * Hosts the fill-in-the-blank game: the topic list, or a round of the given topic; back and result
 * events go to BlankPlayManager.
 */
public class BlankIdiomActivity extends BaseActivity {

    public static void showTopic(Activity context) {
        // -1 opens the topic list.
        show(context, -1);
    }

    public static void showPlay(Activity context, int id) {
        show(context, id);
    }

    /**
     * An id above 0 starts a round of that topic; any other id opens the topic list.
     */
    static void show(Activity context, int id) {
        Intent intent = new Intent(context, BlankIdiomActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
        // Must follow startActivity to apply to this transition.
        context.overridePendingTransition(R.anim.guess_push_down_in, R.anim.activity_standby);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_idiom);

        mPlayManager = new BlankPlayManager(this);
        // A missing extra gives -1, the topic list.
        int id = getIntent().getIntExtra("id", -1);
        if (id > 0) {
            mPlayManager.startPlay(id);
        } else {
            mPlayManager.startTopic();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; the manager decides whether the screen closes.
        mPlayManager.onBackPressed();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        mPlayManager.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * Created in onCreate; the back and result handlers rely on it being set.
     */
    BlankPlayManager mPlayManager;
}
