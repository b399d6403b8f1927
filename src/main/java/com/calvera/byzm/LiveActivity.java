/*
 * Controls the app's live wallpaper: a toggle enables or disables the wallpaper service component,
 * and when it is on, a settings page shows whether the wallpaper is running, the chosen blur type
 * and a blur level slider. The slider starts from the saved blur level and is written back in
 * onPause. updateView rebuilds the page from the toggle, the running state and the saved blur
 * type, and runs again in onResume so changes made in the system chooser or BlurActivity show on
 * return. Choosing the wallpaper opens the system live wallpaper chooser, falling back to the
 * preview screen for this component.
 */
package com.calvera.byzm;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gardetec.dict.utils.PrefUtil;
import com.gardetec.dict.utils.Utils;

public class LiveActivity extends BaseActivity implements  View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    public static void show(Activity activity) {
        show(activity, R.anim.activity_slide_right_in, R.anim.activity_slide_left_out);
    }

    public static void show(Activity activity, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, LiveActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    View mBackView;
    ToggleButton mToggleBtn;
    View mDesc1;
    View mSettingPage;
    View mWallpaperItem;
    TextView mWallpaperView;
    ImageView mIconView;
    View mBlurTypeItem;
    TextView mBlurTypeView;
    SeekBar mSeekBar;
    View mDesc2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livepaper);

        mBackView = findViewById(R.id.tv_back);
        mBackView.setOnClickListener(this);
        mToggleBtn = findViewById(R.id.tb_wallpaper);
        mDesc1 = findViewById(R.id.tv_desc_1);

        mSettingPage = findViewById(R.id.ll_page);
        mWallpaperItem = findViewById(R.id.item_wallpaper);
        mWallpaperItem.setOnClickListener(this);
        mWallpaperView = findViewById(R.id.tv_wallpaper);
        mIconView = findViewById(R.id.iv_wallpaper_arrow);
        mBlurTypeItem = findViewById(R.id.item_blur_type);
        mBlurTypeItem.setOnClickListener(this);
        mBlurTypeView = findViewById(R.id.tv_blur_type);
        mSeekBar = findViewById(R.id.sb_blur);
        // Blur level ranges from 0 to 100 and is read from preferences here.
        mSeekBar.setMax(100);
        mSeekBar.setProgress(PrefUtil.getBlurWallpaper(this));
        mSeekBar.setOnSeekBarChangeListener(this);
        mDesc2 = findViewById(R.id.tv_desc_2);

        init();
    }

    void init() {
        // The toggle starts on when the component is enabled or the wallpaper is already running.
        mToggleBtn.setChecked(isWallpaperEnable() || Utils.isWallpaperRunning(this));
        // The listener is attached after setChecked, so setting the initial state does not call
        // setWallpaperEnable.
        mToggleBtn.setOnCheckedChangeListener(this);
        updateView();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The slider's value is saved only here, when the screen pauses.
        PrefUtil.setBlurWallpaper(this, mSeekBar.getProgress());
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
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
        } else if (v == mWallpaperItem) {
            selectWallpaper();
        } else if (v == mBlurTypeItem) {
            BlurActivity.show(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setWallpaperEnable(isChecked);
        updateView();
    }

    void updateView() {
        boolean on = mToggleBtn.isChecked();
        if (on) {
            mDesc1.setVisibility(View.GONE);
            mSettingPage.setVisibility(View.VISIBLE);
        } else {
            mDesc1.setVisibility(View.VISIBLE);
            mSettingPage.setVisibility(View.GONE);
        }

        // With the toggle off, only the description is visible, so the settings page is not
        // refreshed.
        if (!on)
            return;

        boolean running = Utils.isWallpaperRunning(this);
        if (running) {
            // While this wallpaper is running, the item is disabled and shows a check mark in
            // place of the arrow.
            mWallpaperItem.setEnabled(false);
            mWallpaperView.setText(R.string.wp_selected);
            mIconView.setImageResource(R.drawable.ic_lang_check);
        } else {
            mWallpaperItem.setEnabled(true);
            mWallpaperView.setText(R.string.wp_normal);
            mIconView.setImageResource(R.drawable.right_arrow);
        }

        // Saved blur types map to labels as 1 normal, 2 solid, 3 outer and 4 inner; any other
        // value shows the "none" label.
        int type = PrefUtil.getBlurType(this);
        int resid = R.string.blur_none;
        if (type == 3)
            resid = R.string.blur_outer;
        else if (type == 2)
            resid = R.string.blur_solid;
        else if (type == 1)
            resid = R.string.blur_normal;
        else if (type == 4)
            resid = R.string.blur_inner;
        mBlurTypeView.setText(resid);
    }

    boolean isWallpaperEnable() {
        return Utils.isWallpaperEnable(this);
    }
    /**
     * Enables or disables the LiveWallpaper component through PackageManager; DONT_KILL_APP keeps
     * the app's process running across the change.
     */
    void setWallpaperEnable(boolean enabled) {
        PackageManager pm = getPackageManager();
        ComponentName component = new ComponentName(this, LiveWallpaper.class);
        pm.setComponentEnabledSetting(component, enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Opens the system chooser first and falls back to the preview screen for this component if
     * that fails; a failure on the last attempt is ignored.
     */
    void selectWallpaper() {
        String myPackage = getPackageName();
        String livePaperClass = LiveWallpaper.class.getName();
        try {
            if (!setLiveWallpaper(this, myPackage, livePaperClass))
                startLiveWallpaperPreview(this, myPackage, livePaperClass);
        } catch (Exception e) {
            try {
                // Passing this resolves to the Activity overload below, because it is more
                // specific than the Context one.
                startLiveWallpaperPreview(this, myPackage, livePaperClass);
            } catch (Exception e2) {
                try {
                    startLiveWallpaperPreview(this, myPackage, livePaperClass);
                } catch (Exception e3) {
                }
            }
        }
    }

    /**
     * Opens the system screen that previews and sets the given live wallpaper component, in a new
     * task.
     */
    public static void startLiveWallpaperPreview(Context context, String pkg, String cls) {
        ComponentName componentName = new ComponentName(pkg, cls);
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startLiveWallpaperPreview(Activity activity, String pkg, String cls) {
        ComponentName componentName = new ComponentName(pkg, cls);
        Intent intent = null;
        // Before Jelly Bean only the generic chooser is used, since the action that targets one
        // component arrived in that release.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        } else {
            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Opens the system live wallpaper chooser; it returns false only when starting that screen
     * throws, for example when no activity handles the action.
     */
    public static boolean setLiveWallpaper(Activity activity, String pkg, String cls) {
        boolean ok = true;
        Intent intent = new Intent();

        //Jump into the app selector interface using Intent
        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        try {
            //Trigger Selection Interface
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }
}
