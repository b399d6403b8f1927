/*
 * Stand-in for the "tad" ad module's splash screen (the ad service is not rebuilt): the LAUNCHER,
 * which opens the lobby at once and finishes.
 */
package com.tad;

import android.app.Activity;
import android.os.Bundle;

import com.prirerix.dict.MainActivity;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.start(this);
		finish();
	}
}
