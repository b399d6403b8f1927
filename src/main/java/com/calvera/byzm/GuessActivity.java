/*
 * Hosts a game screen whose logic lives in a GuessPlayManager, created and started in onCreate
 * under a banner ad. The activity forwards its resume, pause, destroy, back-press and
 * activity-result events to the manager. Whenever the manager exists, the back press is left
 * entirely to it.
 */
package com.calvera.byzm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardetec.dict.guessplay.GuessPlayManager;
import com.tad.AdUtils;
import com.tradplus.ads.base.GlobalTradPlus;

public class GuessActivity extends BaseActivity {

    public static void show(Activity context) {
        show(context, R.anim.guess_push_down_in, R.anim.activity_standby);
    }
    
    /**
     * overridePendingTransition is called right after startActivity so that the given animations
     * apply to this transition.
     */
    static void show(Activity context, int animIn, int animOut) {
        Intent intent = new Intent(context, GuessActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(animIn, animOut);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess);

		new AdUtils(this, R.id.bannerContainer).bannerInit();
        
        mPlayManager = new GuessPlayManager(this);
        mPlayManager.startPlay(1);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
		GlobalTradPlus.getInstance().refreshContext(this);
        if(mPlayManager != null) {
            mPlayManager.onResume();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(mPlayManager != null) {
            mPlayManager.onPause();
        }
    }
    
    @Override
    protected void onDestroy() {
        // The manager is torn down before the activity's own destroy runs.
        if(mPlayManager != null) {
            mPlayManager.onDestroy();
        }
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when no manager exists, so the manager decides
        // whether the screen closes.
        if(mPlayManager != null) {
            mPlayManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        mPlayManager.onActivityResult(reqCode, resultCode, data);
        
    }
    
    GuessPlayManager mPlayManager;
}
