/*
 * Builds the settings screen as one RecyclerView whose rows come from a list of SetupEntry records
 * assembled once in onCreate. Each entry's type picks a holder subclass in SetupAdapter. Plain
 * name rows send taps through onItemClick, which routes them by tag. The upgrade row runs an
 * update check on an IO thread and reports back on the main thread. The version row opens the
 * app's system details on tap and offers a debug-mode toggle on long press; that same debug flag
 * decides at build time whether a debug row is added.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.mitator.utils.DialogUtils;
import club.mitator.utils.NetworkUtils;
import club.mitator.utils.PackageUtils;

import com.calvera.byzm.R;
import com.google.android.material.snackbar.Snackbar;
import com.prirerix.dict.bulletin.RecommendBulletinFragment;
import com.prirerix.dict.upgrade.UpgradeEntity;
import com.prirerix.dict.upgrade.UpgradeManager;
import com.prirerix.pudding.divider.SectionDividerItemDecoration;
import com.prirerix.pudding.setting.Setting;
import com.prirerix.pudding.utils.WindowUtils;
import com.tad.SplashActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SetupActivity extends AppCompatActivity {

    /**
     * Takes no extras, because the row list is built entirely from string resources and settings.
     */
    public static final void start(Activity activity) {
        activity.startActivity(new Intent(activity, SetupActivity.class));
    }

    /**
     * View-type codes are stored in SetupEntry.mType and returned as-is by getItemViewType. Both
     * onCreateViewHolder and onBindViewHolder switch on them, so a new code needs a case in each.
     */
    static final int TYPE_NAME = 1;
    static final int TYPE_VERSION = 2;

    static final int TYPE_ICON = 3;
    static final int TYPE_SEPARATOR = 4;

    static final int TYPE_UPGRADE = 5;

    Toolbar mToolbar;
    RecyclerView mRecyclerView;

    /**
     * Filled once in onCreate before the adapter is attached, and not modified afterwards; the
     * adapter reads it by position.
     */
    List<SetupEntry> mList;
    SetupAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        // Must be built before setAdapter below, because the adapter's getItemCount and
        // getItemViewType read mList.
        mList = createList();

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRecyclerView = findViewById(R.id.recycler_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // The decoration can ask each holder for its margin through the UpdateSectionMargin
        // interface that SetupHolder implements, so a row's inset comes from its entry's mMargin.
        SectionDividerItemDecoration itemDecoration = new SectionDividerItemDecoration(this);
        itemDecoration.setDrawable(getDrawable(R.drawable.shape_divider));
        itemDecoration.setLast(false);
        itemDecoration.setTop(false);
        mRecyclerView.addItemDecoration(itemDecoration);

        mAdapter = new SetupAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * List order is screen order. The upgrade, comment, contact and app rows get a 12dp margin and
     * all other rows keep 0. Icon, separator and version rows have an empty tag, so onItemClick
     * ignores them.
     */
    List<SetupEntry> createList() {
        List<SetupEntry> list = new ArrayList<>();

        // Converts 12 dp to pixels for the current density; at density 3.0 this gives 36, and the
        // int cast drops any fraction.
        int margin = (int) WindowUtils.dp2px(12);

        // 图标
        list.add(new SetupEntry("", "", TYPE_ICON));

        // 版本
        String upgrade = getString(R.string.setup_upgrade);
        SetupEntry entry = new SetupEntry("upgrade", upgrade, TYPE_UPGRADE);
        list.add(entry);
        // Setting the margin after add still works, because the list holds the same object
        // reference.
        entry.mMargin = margin;

        // 开屏广告
        String advert = getString(R.string.setup_advert);
        list.add(new SetupEntry("advert", advert, TYPE_NAME));

        list.add(new SetupEntry("", "", TYPE_SEPARATOR));

        // 五星好评
        String comment = getString(R.string.setup_comment);
        entry = new SetupEntry("comment", comment, TYPE_NAME);
        list.add(entry);
        entry.mMargin = margin;

        // 联系我们
        String contact = getString(R.string.setup_contact);
        entry = new SetupEntry("contact", contact, TYPE_NAME);
        list.add(entry);
        entry.mMargin = margin;

        // 向朋友推荐
        String name = getString(R.string.setup_recommend);
        list.add(new SetupEntry("recommend", name, TYPE_NAME));

        list.add(new SetupEntry("", "", TYPE_SEPARATOR));

        // 应用推荐
        String app = getString(R.string.setup_app);
        entry = new SetupEntry("app", app, TYPE_NAME);
        list.add(entry);
        entry.mMargin = margin;

        // 开源项目
        name = getString(R.string.setup_open_source);
        list.add(new SetupEntry("opensource", name, TYPE_NAME));

        // The debug row exists only while debug mode is on. toggleDebug flips the flag and
        // restarts the app, which builds this list again.
        if (Setting.instance().isDebug()) {
            list.add(new SetupEntry("", "", TYPE_SEPARATOR));

            // 调试
            name = getString(R.string.setup_debug);
            list.add(new SetupEntry("debug", name, TYPE_NAME));
        }


        // The version row is always last. Its tag is empty, and VersionHolder handles its clicks
        // itself rather than going through onItemClick.
        String version = PackageUtils.getVersionName(this);
        version = getString(R.string.setup_version_fmt, version);
        entry = new SetupEntry("", version, TYPE_VERSION);
        list.add(entry);

        return list;
    }

    /**
     * Only NameHolder calls this. Tags are compared case-insensitively, and a tag that matches no
     * branch does nothing.
     */
    void onItemClick(SetupEntry entry) {
        String tag = entry.mTag;
        // TextUtils.isEmpty is also true for null, so rows with a null or empty tag return here.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (tag.equalsIgnoreCase("advert")) {
            // 开屏广告
            AdvertActivity.start(this);
        } else if (tag.equalsIgnoreCase("comment")) {
            PackageUtils.showMarket(this);
        } else if (tag.equalsIgnoreCase("contact")) {
            // 联系我们
            SimpleFragmentActivity.start(this, entry.mName, ContactFragment.class.getName());
        } else if (tag.equalsIgnoreCase("recommend")) {
            // 向朋友推荐
            Intent intent = RecommendBulletinFragment.createActionIntent(this);
            // Wraps the share intent in a chooser with a title. Any exception thrown by
            // startActivity is swallowed, so the tap then has no visible effect.
            intent = Intent.createChooser(intent, getString(R.string.bulletin_recommend_chooser));
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        } else if (tag.equalsIgnoreCase("develop")) {
            SimpleFragmentActivity.start(this, entry.mName, DevelopFragment.class.getName());
        } else if (tag.equalsIgnoreCase("voyage")) {
            VoyageActivity.start(this);
        } else if (tag.equalsIgnoreCase("app")) {
            SimpleFragmentActivity.start(this, entry.mName, AppRecommendFragment.class.getName());
        } else if (tag.equalsIgnoreCase("opensource")) {
            SimpleFragmentActivity.start(this, entry.mName, OpenSourceFragment.class.getName());
        } else if (tag.equalsIgnoreCase("debug")) {
            // 测试界面
            DebugActivity.start(this);
        }
    }

    /**
     * Base holder whose bind only records the entry so getMargin can report it; its click handlers
     * do nothing. Separator rows use this class directly and are never bound, so their mEntry
     * stays null.
     */
    private class SetupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, SectionDividerItemDecoration.UpdateSectionMargin {
        SetupEntry mEntry;

        public SetupHolder(View itemView) {
            super(itemView);
        }

        void bind(int index, SetupEntry entry) {
            mEntry = entry;
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        @Override
        public int getMargin() {
            // Before any bind, as with separator rows, the margin is 0.
            return mEntry != null ? mEntry.mMargin : 0;
        }
    }

    /**
     * Row that checks for an update on tap. Its progress bar's visibility doubles as the flag that
     * a check is in flight.
     */
    private class UpgradeHolder extends SetupHolder {

        TextView mNameView;
        View mProgressBar;

        public UpgradeHolder(View view) {
            super(view);

            mNameView = view.findViewById(R.id.tv_name);

            mProgressBar = view.findViewById(R.id.pb_progress);
            // INVISIBLE hides the bar but keeps its layout space, so the row does not shift when
            // the bar appears.
            mProgressBar.setVisibility(View.INVISIBLE);

            view.setOnClickListener(this);
        }

        @Override
        void bind(int index, SetupEntry entry) {
            super.bind(index, entry);

            mNameView.setText(entry.mName);
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                // A visible bar means a check is already running. Repeated taps are ignored so
                // they don't start parallel requests or stack dialogs.
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    return;
                }

                mProgressBar.setVisibility(View.VISIBLE);
                checkUpgrade();
            }
        }

        void checkUpgrade() {
            // If the manager returns null, no request is made and this method returns.
            Observable<UpgradeEntity> observable = UpgradeManager.getInstance().fetchLatest(true);
            if (observable == null) {
                return;
            }
            // The fetch runs on the IO scheduler and results arrive on the main thread, so views
            // and dialogs can be touched there. On success the bar is hidden after showResult; on
            // error showFail hides it first.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UpgradeEntity>() {
                @Override
                public void accept(UpgradeEntity entity) throws Exception {
                    showResult(entity);
                    mProgressBar.setVisibility(View.INVISIBLE);

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    showFail(throwable);
                }
            });
        }

        /**
         * With no network, shows a snackbar whose action opens Wi-Fi settings. Otherwise it falls
         * back to the version the manager already holds and shows it through showResult.
         */
        void showFail(Throwable throwable) {
            mProgressBar.setVisibility(View.INVISIBLE);

            if (!NetworkUtils.isNetworkAvailable(itemView.getContext())) {
                Snackbar snackbar = Snackbar.make(mRecyclerView, "没有网络连接，请先设置网络！", Snackbar.LENGTH_LONG);
                snackbar.setAction("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetworkUtils.startWifiSetting(v.getContext());
                    }
                });
                snackbar.show();
                return;
            }

            UpgradeEntity entity = UpgradeManager.getInstance().getVersion();
            showResult(entity);
        }

        void showResult(UpgradeEntity entity) {
            // Returns when the activity is finishing, so no dialog is built for a window that is
            // going away.
            if (SetupActivity.this.isFinishing()) {
                return;
            }
            final UpgradeManager mgr = UpgradeManager.getInstance();
            // When mgr.exist() is false, only the "already latest" message is shown and the
            // entity's fields are not read.
            if (!mgr.exist()) {
                DialogUtils.showMessage(itemView.getContext(), "已经是最新版本！");
                return;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("成语词典版本「").append(entity.version).append("」更新内容：\n\n").append(entity.content);

            // One listener serves both buttons. Only the positive button starts the update,
            // passing the RecyclerView; both buttons dismiss the dialog.
            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        mgr.start(mRecyclerView);
                    }
                    dialog.dismiss();
                }
            };

            AlertDialog.Builder alert = new AlertDialog.Builder(itemView.getContext());
            alert.setTitle("发现新版本！");
            alert.setMessage(builder);
            alert.setNegativeButton(android.R.string.cancel, l);
            alert.setPositiveButton("立即更新", l);

            AlertDialog dialog = alert.create();
            // Taps outside the dialog do not close it, so the user has to choose a button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Standard text row; a tap anywhere on the row passes its bound entry to onItemClick.
     */
    private class NameHolder extends SetupHolder {

        TextView mNameView;

        public NameHolder(View view) {
            super(view);

            mNameView = view.findViewById(R.id.tv_name);

            view.setOnClickListener(this);
        }

        @Override
        void bind(int index, SetupEntry entry) {
            super.bind(index, entry);

            mNameView.setText(entry.mName);
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                onItemClick(mEntry);
            }
        }
    }

    private class VersionHolder extends SetupHolder {

        TextView mNameView;

        public VersionHolder(View view) {
            super(view);

            mNameView = view.findViewById(R.id.tv_name);

            // The listeners sit on the text view rather than the whole row, so only touches on the
            // text act.
            mNameView.setOnClickListener(this);
            mNameView.setOnLongClickListener(this);
        }

        @Override
        void bind(int index, SetupEntry entry) {
            super.bind(index, entry);

            mNameView.setText(entry.mName);
        }

        @Override
        public void onClick(View v) {
            if (v == mNameView) {
                // Opens the system details page for this app.
                PackageUtils.showDetailsSettings(v.getContext());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the click handler does not also fire.
            if (v != mNameView) {
                return false;
            }
            toggleDebug();
            return true;
        }

        /**
         * The dialog text depends on the current flag. On confirm, the flag is inverted, saved,
         * and the app restarts at SplashActivity; cancel leaves the flag unchanged.
         */
        void toggleDebug() {
            String title, message;
            if (Setting.instance().isDebug()) {
                title = "关闭调试模式";
                message = "点击「确定」重新启动成语词典，\n关闭调试模式。";
            } else {
                title = "启用调试模式";
                message = "点击「确定」重新启动成语词典，\n启用调试模式。";
            }
            DialogInterface.OnClickListener clicker = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Setting setting = Setting.instance();
                        setting.setDebug(!setting.isDebug());
                        setting.save();

                        PackageUtils.restart(SetupActivity.this, SplashActivity.class);
                    }
                    dialog.dismiss();
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNegativeButton(android.R.string.cancel, clicker);
            builder.setPositiveButton(android.R.string.ok, clicker);
            builder.show();
        }

    }

    /**
     * Icon row with no click listener. Its long-press handler returns false, so the long press is
     * not consumed.
     */
    private class IconHolder extends SetupHolder {

        TextView mNameView;

        public IconHolder(View view) {
            super(view);

            mNameView = view.findViewById(R.id.tv_name);
            mNameView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


    /**
     * Reads mList directly; each row's view type is the mType of its entry.
     */
    private class SetupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            SetupEntry entry = mList.get(position);
            return entry.mType;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            LayoutInflater inflater = getLayoutInflater();

            View view;
            switch (viewType) {
                case TYPE_ICON:
                    view = inflater.inflate(R.layout.layout_setup_icon_list_item, parent, false);
                    holder = new IconHolder(view);
                    break;

                case TYPE_UPGRADE:
                    view = inflater.inflate(R.layout.layout_setup_upgrade_list_item, parent, false);
                    holder = new UpgradeHolder(view);
                    break;

                case TYPE_NAME:
                    view = inflater.inflate(R.layout.layout_setup_name_list_item, parent, false);
                    holder = new NameHolder(view);
                    break;

                case TYPE_VERSION:
                    view = inflater.inflate(R.layout.layout_setup_version_list_item, parent, false);
                    holder = new VersionHolder(view);
                    break;

                case TYPE_SEPARATOR:
                    view = inflater.inflate(R.layout.layout_setup_separator_list_item, parent, false);
                    holder = new SetupHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Each cast matches the holder class created for the same type in onCreateViewHolder.
            // Separator rows are left unbound.
            SetupEntry entry = mList.get(position);
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_ICON:
                    IconHolder iconHolder = (IconHolder) holder;
                    iconHolder.bind(position, entry);
                    break;

                case TYPE_UPGRADE:
                    UpgradeHolder upgradeHolder = (UpgradeHolder) holder;
                    upgradeHolder.bind(position, entry);
                    break;

                case TYPE_NAME:
                    NameHolder nameHolder = (NameHolder) holder;
                    nameHolder.bind(position, entry);
                    break;

                case TYPE_VERSION:
                    VersionHolder versionHolder = (VersionHolder) holder;
                    versionHolder.bind(position, entry);
                    break;

                case TYPE_SEPARATOR:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * One row's data. mTag routes taps in onItemClick, mName is the displayed text, mType selects
     * the holder, and mMargin is set in createList and read through getMargin.
     */
    private class SetupEntry {

        String mTag;
        String mName;
        int mType;
        int mMargin;

        SetupEntry(String tag, String name, int type) {
            mTag = tag;
            mName = name;
            mType = type;
            mMargin = 0;
        }
    }


}
