/*
 * Help page with a back arrow on the toolbar and a button that starts an outside app. A single
 * click listener serves both the arrow and the button and tells them apart by view identity.
 */
package com.prirerix.pudding;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.mitator.utils.PackageUtils;

import com.calvera.byzm.R;

/**
 * Help and about: the app version and a button that opens WeChat.
 */
public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.tv_blog)
    TextView mBlogBtn;

    @BindView(R.id.tv_version)
    TextView mVersionBtn;

    @BindView(R.id.btn_open_weixin)
    View mWeiXinBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Must follow setContentView, because the bound fields are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(this);

        // Fills the format string with the version name that PackageUtils reads for this package.
        mVersionBtn.setText(getString(R.string.help_version_fmt, PackageUtils.getVersionName(this)));
        mWeiXinBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the open button comes from the toolbar navigation icon, so it is
        // treated as back.
        if (v == mWeiXinBtn) {
            PackageUtils.start(this, "com.tencent.mm");
        } else {
            onBackPressed();
        }
    }
}
