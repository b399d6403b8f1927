/*
 * Stand-in for the "tad" module's feedback screen (its feedback service is not rebuilt): the text
 * typed is sent with a mail intent, as the settings' mail row does.
 */
package com.tad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import club.mitator.utils.PackageUtils;

import com.calvera.byzm.R;
import com.gardetec.dict.utils.Utils;

public class FankuiActivity extends AppCompatActivity implements View.OnClickListener {

	EditText mContentView;
	View mSendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fankui);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(this);

		mContentView = findViewById(R.id.edit_content);
		mSendBtn = findViewById(R.id.btn_send);
		mSendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v != mSendBtn) {
			onBackPressed();
			return;
		}

		String text = mContentView.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, R.string.fankui_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		Utils.sendMailByIntent(this,
				getString(R.string.tip_send_mail),
				getString(R.string.contact_subject_fmt, PackageUtils.getVersionName(this)),
				text, "support@contact.example", null);
		finish();
	}
}
