/*
 * Debug screen whose buttons reset stored activation, daily advert and daily upgrade settings,
 * switch the server address and restart the app at SplashActivity. Each reset changes the shared
 * Setting instance and saves it before a Snackbar confirms the action. Views are bound through
 * ButterKnife, except the toolbar, which is looked up directly.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.mitator.utils.PackageUtils;

import com.calvera.byzm.R;
import com.google.android.material.snackbar.Snackbar;
import com.prirerix.dict.server.ServerConfig;
import com.prirerix.pudding.dataset.FileStorage;
import com.prirerix.pudding.setting.Setting;
import com.tad.SplashActivity;

import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DebugActivity extends AppCompatActivity implements View.OnClickListener {

    public static final void start(Activity activity) {
        Intent intent = new Intent(activity, DebugActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Not annotated, so ButterKnife does not bind it; onCreate looks it up by id.
     */
    Toolbar mToolbar;
    @BindView(R.id.btn_clear_activation)
    View mClearActivationBtn;
    @BindView(R.id.btn_clear_advert)
    View mClearAdvertBtn;
    @BindView(R.id.btn_clear_upgrade)
    View mClearUpgradeBtn;
    @BindView(R.id.btn_toggle_server)
    View mAddressBtn;
    @BindView(R.id.btn_restart)
    View mRestartBtn;
    @BindView(R.id.tv_server)
    TextView mServerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug);
        // Must follow setContentView, since the binding looks up the annotated views in the
        // window's decor view.
        ButterKnife.bind(this);

        mToolbar = findViewById(R.id.toolbar);

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mClearActivationBtn.setOnClickListener(this);
        mClearAdvertBtn.setOnClickListener(this);
        mClearUpgradeBtn.setOnClickListener(this);
        mAddressBtn.setOnClickListener(this);
        mRestartBtn.setOnClickListener(this);

        String baseUrl = ServerConfig.getBaseUrl();
        mServerView.setText(baseUrl);
    }

    @Override
    public void onClick(View view) {
        if (view == mClearActivationBtn) {
            Setting setting = Setting.instance();
            // Setting the time to 0 and the code to the empty string puts activation back to its
            // unset state; save persists both.
            setting.setActivateTime(0);
            setting.setActivateCode("");
            setting.save();
            toast("激活码清除完毕！");
        } else if (view == mClearAdvertBtn) {
            Setting setting = Setting.instance();
            setting.setDailyAdvert(0);
            setting.save();
            toast("每日广告清除完毕！");
        } else if (view == mClearUpgradeBtn) {
            Setting setting = Setting.instance();
            setting.setDailyUpgrade(0);
            setting.save();
            try {
                // forceDelete throws when the file is missing or cannot be deleted. The error is
                // only printed and the confirmation is still shown, while the setting reset above
                // has already been saved.
                FileUtils.forceDelete(FileStorage.getLatestVersion());
            } catch (IOException e) {
                e.printStackTrace();
            }
            toast("每日更新清除完毕！");
        } else if (view == mAddressBtn) {
            Setting setting = Setting.instance();
            // Toggles between 0 and 1, and any stored value other than 1 becomes 1.
            int newAddr = (setting.getServerAddress() == 1) ? 0 : 1;
            setting.setServerAddress(newAddr);
            setting.save();

            // Reads the URL again after saving, so the label shows the newly selected server; the
            // switch takes effect only after a restart.
            String baseUrl = ServerConfig.getBaseUrl();
            mServerView.setText(baseUrl);
            toast("服务器地址切换成功，需要重新启动！\n" + baseUrl);
        } else if (view == mRestartBtn) {
            PackageUtils.restart(this, SplashActivity.class);
        }
    }

    /**
     * Uses a long Snackbar anchored on the server label rather than a Toast.
     */
    void toast(CharSequence text) {
        Snackbar.make(mServerView, text, Snackbar.LENGTH_LONG).show();
    }
}
