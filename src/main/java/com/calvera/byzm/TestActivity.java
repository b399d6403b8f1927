/*
 * Shows the test layout; testCommon reads the shared common dataset and writes its size to
 * standard output and to the log under tag "aa".
 */
package com.calvera.byzm;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.gardetec.dict.dataset.CommonDataset;

public class TestActivity extends Activity
	{
	int counter = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_test);
		}


	@Override
	protected void onDestroy()
		{
		super.onDestroy();
		}

	
	void testCommon()
		{
		Log.v("aa", "testCommon");
		
		CommonDataset dataset = App.dataMgr().getCommonDataset();
		System.out.print("常用个数：" + dataset.size());
		Log.v("aa", dataset.size() + "");
		}
	}
