/*
 * Runs the home screen: a stack of cards built from the home/home_ds.json asset, a header bar, a
 * collapsible bottom sheet holding the daily content, and the AdUtils banner and pop set up at
 * creation. onCreate reads the dataset and builds CardAdapter, which wraps each allowed HomeEntry
 * in a CardItem and picks a holder class per card; card clicks go to onItemClick or
 * onBlankPlayClick, which start a feature screen by the entry id. The "activity" intent extra,
 * read in both onCreate and onNewIntent, can open settings or a fill-in-the-blank round directly.
 * onResume refreshes the daily holder, the advert icon and every count badge. The back key first
 * collapses the sheet, then needs a second press within two seconds to leave.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import club.mitator.utils.GsonUtils;

import com.calvera.byzm.App;
import com.calvera.byzm.BlankIdiomActivity;
import com.calvera.byzm.FavoriteActivity;
import com.calvera.byzm.GuessActivity;
import com.calvera.byzm.HistoryActivity;
import com.calvera.byzm.R;
import com.calvera.byzm.RecentActivity;
import com.calvera.byzm.SettingActivity;
import com.calvera.byzm.SlideActivity;
import com.gardetec.dict.blankplay.BlankPlayManager;
import com.gardetec.dict.dataset.BlankHistoryset;
import com.gardetec.dict.dataset.GroupDataset;
import com.gardetec.dict.utils.PrefUtil;
import com.gardetec.dict.utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prirerix.dict.advert.AdvertUtils;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.daily.DailyHolder;
import com.prirerix.dict.home.dataset.HomeDataset;
import com.prirerix.dict.home.dataset.HomeEntry;
import com.prirerix.dict.upgrade.UpgradeEntity;
import com.prirerix.dict.upgrade.UpgradeManager;
import com.prirerix.pudding.background.dataset.BackgroundManager;
import com.prirerix.pudding.utils.WindowUtils;
import com.loopeer.cardstack.CardStackView;
import com.privacyview.PrivacyAgainUtil;
import com.qwerjk.better_text.MagicTextView;
import com.tad.AdUtils;
import com.tad.FankuiActivity;
import com.tad.IdUtils;
import com.tradplus.ads.base.GlobalTradPlus;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Parsed once in onCreate; CardAdapter's constructor reads it, so it must be set before the
     * adapter is built.
     */
    HomeDataset mDataset;
    CardAdapter mAdapter;

    CardStackView mStackView;

    View mSearchBtn;
    View mHistoryBtn;
    View mMoreBtn;

    DailyHolder mDaily;

    /**
     * Wraps the bottom sheet container; its title view and fragment container are handed to
     * mDaily, and onBackPressed uses it to swallow a back press while the sheet is open.
     */
    BottomSheetFragmentLike mBottomSheet;

    public static void start(Activity activity) {
        start(activity, 0);
    }

    /**
     * The daily value is only stored as the "daily" extra here; the new screen opens with the
     * fade-in/fade-out pair instead of the default transition.
     */
    public static void start(Activity activity, int daily) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("daily", daily);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_lobby);

        //友盟初始化
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY"
                , "O_CHANNEL", UMConfigure.DEVICE_TYPE_PHONE, null);
        // Automatic page collection lets the analytics SDK record activity pages without manual
        // page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // 广告初始化
        AdUtils adUtils = new AdUtils(this, R.id.bannerContainer);
        // Both the banner and the pop are set up once per activity instance, with the banner
        // placed in bannerContainer.
        adUtils.bannerInit();
        adUtils.popInit();

        // read home dataset
        mDataset = GsonUtils.readAssets(App.getContext(), "home/home_ds.json", HomeDataset.class);

        // setup stack view
        mStackView = findViewById(R.id.stack_view);
        // mDataset is already loaded at this point, which the CardAdapter constructor relies on.
        mAdapter = new CardAdapter();
        mStackView.setAdapter(mAdapter);

        // header bar
        mSearchBtn = findViewById(R.id.btn_search);
        mSearchBtn.setOnClickListener(this);
        mHistoryBtn = findViewById(R.id.btn_history);
        mHistoryBtn.setOnClickListener(this);
        mMoreBtn = findViewById(R.id.btn_more);
        mMoreBtn.setOnClickListener(this);

        // setup bottom sheet
        mBottomSheet = new BottomSheetFragmentLike(findViewById(R.id.bottom_sheet_container));
        // Built after mBottomSheet because it takes the sheet's title view and fragment container
        // as its targets.
        mDaily = new DailyHolder(this, getSupportFragmentManager(),
                mBottomSheet.mTitleView, mBottomSheet.mContainer);

        // log intent extras
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Debug dump of every extra, one log line per key.
                Log.w("", key + " = " + bundle.get(key).toString());
            }
        }

        // 读取 Intent 中 activity 跳转目标
        deliverActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // refresh ad sdk context
        GlobalTradPlus.getInstance().refreshContext(this);

        // update daily
        if (mDaily != null) {
            // Runs on every return to this screen, so daily content picks up changes made in other
            // screens.
            mDaily.update();
        }

        // update advert item's icon
        CardStackView.ViewHolder holder = mStackView.findViewHolder(AdvertHolder.class);
        // Only the card whose id is "advert" gets an AdvertHolder, so this is null when the
        // dataset has no such card.
        if (holder != null) {
            ((AdvertHolder) holder).update();
        }

        // update badge number
        List<? extends CardStackView.ViewHolder> holders = mStackView.getViewHolders();
        // Every holder made by CardAdapter.onCreateView is a CardHolder subclass, so the cast
        // holds; refreshing here lets counts changed in the favorite, recent or compose screens
        // show on return.
        for (CardStackView.ViewHolder h : holders) {
            ((CardHolder) h).updateNum();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, not just creation, so returning from the background asks for the
        // latest version again.
        fetchLatestVersion();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mExit) {
            mExit = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Covers the case where this activity already exists and is brought back with a new jump
        // target.
        deliverActivity(intent);
    }

    /**
     * Set just before leaving through onBackPressed and cleared again in onStop.
     */
    boolean mExit = false;

    @Override
    public void onBackPressed() {
        // While the sheet is expanded or in any state other than collapsed, the press only
        // collapses it and the screen stays.
        if (mBottomSheet.collapse()) {
            return;
        }

        // 更新角标
        BlankHistoryset dataset = App.dataMgr().getBlankHistoryset();
        // Same count rule as BlankPlayHolder.checkBlankIdiom: unpassed rounds, or 1 when there is
        // no history at all, so a new player still sees a badge of 1 on the launcher icon.
        int count = dataset.getUnpassCount();
        if (count == 0 && dataset.size() == 0) {
            count = 1;
        }
        ShortcutBadger.applyCount(this, count);

        mExit = true;

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == mSearchBtn) {
            SearchIdiomActivity.start(this);

        } else if (v == mHistoryBtn) {
            HistoryActivity.show(this, R.anim.activity_push_up_in, R.anim.activity_standby);

        } else if (v == mMoreBtn) {
            // The "more" button shows the privacy dialog rather than a menu.
            PrivacyAgainUtil.showPrivacy(this);

        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 at start, so the first press always
     * shows it.
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //  监控/拦截/屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses more than 2000 ms apart only show the hint and restart the window; a
            // second press within 2000 ms goes on to onBackPressed, which updates the badge and
            // leaves.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                onBackPressed();
            }
            return true;
        }
        // 继续执行父类其他点击事件
        return super.onKeyDown(keyCode, event);
    }

    UpgradeManager mUpgradeMgr;

    void fetchLatestVersion() {
        // fetch latest version
        if (mUpgradeMgr == null) {
            // Fetched lazily and kept, so later onStart calls reuse the same manager.
            mUpgradeMgr = UpgradeManager.getInstance();
        }

        // A null result means there is nothing to observe, and no subscription is made.
        Observable<UpgradeEntity> element = mUpgradeMgr.fetchLatest(false);
        if (element != null) {
            // The fetch runs on the io scheduler and the result is handled on the main thread.
            element.subscribeOn(Schedulers.io())
                    //后面是在主线程中运行 这样就能在ui线程中处理返回的信息了
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UpgradeEntity>() {
                @Override
                public void accept(UpgradeEntity entity) throws Exception {
                    // Called only when an UpgradeEntity arrives; a failed fetch reaches the empty
                    // error consumer below and is ignored.
                    mUpgradeMgr.exist();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });
        }
    }

    void deliverActivity(Intent intent) {

        // toActivity : setting、blank_idiom

        String toActivity = intent.getStringExtra("activity");

        // Null or empty extra means a normal launch with no jump.
        if (TextUtils.isEmpty(toActivity))
            return;

        Log.w("", "toActivity = " + toActivity);

        // Matching ignores case, so "Setting" or "SETTING" also open settings.
        if (toActivity.equalsIgnoreCase("setting")) {
            SettingActivity.show(this, R.anim.activity_slide_left_in, R.anim.activity_slide_right_out);

        } else if (toActivity.equalsIgnoreCase("blank_idiom")) {
            // mBlankTopicId starts at 0; after one jump it is -1, so later jumps pass -1 to getId.
            int id = BlankPlayManager.getId(this, mBlankTopicId);
            Log.w("", "topic = " + mBlankTopicId + ", id = " + id);
            BlankIdiomActivity.showPlay(this, id);
            mBlankTopicId = -1;
            // Recording the time marks today's blank round as checked, so checkBlankIdiom hides
            // the card badge until another day.
            PrefUtil.setDailyBlankCheck(this, System.currentTimeMillis());

        }

    }

    /**
     * View-type codes used by getItemViewType and onCreateView; the values only need to differ
     * from each other.
     */
    static final int ITEM_NORMAL = 18;
    static final int ITEM_SEPARATE = 19;
    static final int ITEM_BLANK_PLAY = 20;
    static final int ITEM_ADVERT = 21;

    /**
     * Builds its card list once in the constructor from mDataset, so cards reflect the dataset as
     * read in onCreate.
     */
    private class CardAdapter extends CardStackView.Adapter<CardStackView.ViewHolder> {

        ArrayList<CardItem> mList;

        public CardAdapter() {
            // 17 is only the starting capacity; the list grows if more entries pass the filter.
            mList = new ArrayList<>(17);

            List<HomeEntry> elements = mDataset.getList();

            CardItem item;
            String name;
            for (HomeEntry entry : elements) {
                name = entry.getName();
                // Only entries whose display name is in this fixed list become cards (one for
                // each branch of onItemClick), so a new entry in home_ds.json stays hidden until
                // its name is added here.
                if (name.equals("拼音检索") || name.equals("笔画检索")
                        || name.equals("字数检索") || name.equals("分类浏览")
                        || name.equals("随便看看") || name.equals("成语故事")
                        || name.equals("成语轮播") || name.equals("猜成语")
                        || name.equals("举报投诉") || name.equals("成语填空")
                        || name.equals("我的造句") || name.equals("我的收藏")
                        || name.equals("最近阅读") || name.equals("去除广告")) {
                    item = new CardItem(entry);
                    mList.add(item);
                }
            }

            // 小米渠道移除第 6 项
            if (IdUtils.isXiaomi) {
                // Index 5 is the sixth card of the filtered list, not the sixth entry of
                // home_ds.json; every later card moves up one position.
                mList.remove(5);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The id checks come before the separate flag, so a "blank" or "advert" entry gets its
            // special holder even when marked separate.
            CardItem card = mList.get(position);
            String id = card.getId();

            if (id.equals("blank")) {
                return ITEM_BLANK_PLAY;

            } else if (id.equals("advert")) {
                return ITEM_ADVERT;

            } else if (card.isSeparate()) {
                return ITEM_SEPARATE;

            } else {
                return ITEM_NORMAL;
            }
        }

        @Override
        protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
            // Every type shares one card layout; the holder subclasses add their own badge views
            // on top of it.
            View root = getLayoutInflater().inflate(R.layout.layout_lobby_card_item, parent, false);

            CardHolder holder = null;
            switch (viewType) {
                case ITEM_BLANK_PLAY:
                    holder = new BlankPlayHolder(root);
                    break;
                case ITEM_ADVERT:
                    holder = new AdvertHolder(root);
                    break;
                case ITEM_SEPARATE:
                    holder = new SeparateHolder(root);
                    break;
                case ITEM_NORMAL:
                    holder = new CardHolder(root);
                    break;
            }
            return holder;
        }

        @Override
        protected void onBindViewHolder(CardStackView.ViewHolder holder, int position) {
            // The cast holds because onCreateView only builds CardHolder or its subclasses for the
            // four types.
            CardItem item = mList.get(position);
            ((CardHolder) holder).bind(position, item);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

    }

    /**
     * Only the "compose", "favorite" and "recent" cards show a number; keep this list in step with
     * getNumber.
     */
    boolean hasNumber(CardItem card) {
        boolean res = false;

        String id = card.getId();
        if (id.equals("compose"))
            res = true;
        else if (id.equals("favorite"))
            res = true;
        else if (id.equals("recent"))
            res = true;

        return res;
    }

    /**
     * Returns 0 for any other id, e.g. "pinyin" gives 0; a "favorite" card shows the favorite
     * dataset size.
     */
    int getNumber(CardItem card) {
        int num = 0;

        String id = card.getId();
        if (id.equals("compose"))
            num = ComposeManager.getInstance().size();

        if (id.equals("favorite")) {
            num = App.dataMgr().getFavoriteDataset().size();
        }

        if (id.equals("recent")) {
            num = App.dataMgr().getBrowseDataset().getHistoryCount();
        }

        return num;
    }

    /**
     * Ids not listed here, including a card with an unknown id, do nothing when tapped.
     */
    void onItemClick(CardItem card) {
        String id = card.getId();

        if (id.equals("pinyin")) {
            CategoryIdiomActivity.start(this, GroupDataset.GroupType.Pinyin);

        } else if (id.equals("stroke")) {
            CategoryIdiomActivity.start(this, GroupDataset.GroupType.Stroke);

        } else if (id.equals("count")) {
            CategoryIdiomActivity.start(this, GroupDataset.GroupType.Count);

        } else if (id.equals("category")) {
            CategoryIdiomActivity.start(this, GroupDataset.GroupType.Category);

        } else if (id.equals("random")) {
            RandomIdiomActivity.start(this);

        } else if (id.equals("story")) {
            StoryIdiomActivity.start(this);

        } else if (id.equals("slide")) {
            SlideActivity.show(this);

        } else if (id.equals("guess")) {
            GuessActivity.show(this);

        } else if (id.equals("blank")) {
            // Opens the topic chooser; the blank-play card's own tap goes to onBlankPlayClick
            // instead.
            BlankIdiomActivity.showTopic(this);
            PrefUtil.setDailyBlankCheck(this, System.currentTimeMillis());

        } else if (id.equals("compose")) {
            SnippetActivity.start(this);

        } else if (id.equals("favorite")) {
            FavoriteActivity.show(this, 0, 0);

        } else if (id.equals("recent")) {
            RecentActivity.show(this);

        } else if (id.equals("advert")) {
            AdvertActivity.start(this);

        } else if (id.equals("yhfk")) {
            // The "yhfk" card opens the feedback screen.
            Intent i = new Intent(this, FankuiActivity.class);
            startActivity(i);
        }
    }

    /**
     * Same steps as the "blank_idiom" branch of deliverActivity: start a round for the current
     * topic id, reset the id to -1 and mark today as checked.
     */
    void onBlankPlayClick(CardItem card) {
        BlankIdiomActivity.showPlay(this, BlankPlayManager.getId(this, mBlankTopicId));
        mBlankTopicId = -1;
        PrefUtil.setDailyBlankCheck(this, System.currentTimeMillis());
    }

    /**
     * Drives a layout view through BottomSheetBehavior, giving it a tappable title bar plus
     * collapse and expand helpers.
     */
    private class BottomSheetFragmentLike implements View.OnClickListener {

        BottomSheetBehavior mBehavior;

        View mView;

        View mTitleBar;
        TextView mTitleView;
        FrameLayout mContainer;

        public BottomSheetFragmentLike(View view) {
            mView = view;
            // BottomSheetBehavior.from needs the view to be a child of a CoordinatorLayout with
            // the bottom-sheet behavior set, or it throws.
            mBehavior = BottomSheetBehavior.from(view);

            mTitleBar = view.findViewById(R.id.title_bar);
            mTitleView = view.findViewById(R.id.tv_title);
            mContainer = view.findViewById(R.id.fragment_container);

            mTitleBar.setOnClickListener(this);
        }

        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            if (v == mTitleBar) {
                // Tapping the title toggles between expanded and collapsed; any other state, such
                // as dragging or settling, is left alone.
                switch (mBehavior.getState()) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                }
            }
        }

        /**
         * Returns true only when it asked for a state change, which tells onBackPressed that the
         * press was used.
         */
        boolean collapse() {
            if (mBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }
            return false;
        }

        /**
         * Mirror of collapse: true only when it asked to expand.
         */
        boolean expand() {
            if (mBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                return true;
            }
            return false;
        }
    }

    /**
     * Topic passed to BlankPlayManager.getId; it starts at 0 and each played round sets it to -1.
     */
    int mBlankTopicId = 0;

    /**
     * Thin view of a HomeEntry that adapts its values for the card holders.
     */
    private class CardItem {

        HomeEntry mEntry;

        CardItem(HomeEntry entry) {
            mEntry = entry;
        }

        String getId() {
            return mEntry.getId();
        }

        CharSequence getName() {
            return mEntry.getName();
        }

        int getTextColor() {
            return mEntry.getTextColor();
        }

        int getBackgroundColor() {
            return mEntry.getBackgroundColor();
        }

        /**
         * Returns null when BackgroundManager has no resource for the entry's texture tag (resid
         * 0); otherwise it loads the drawable through the activity.
         */
        Drawable getBackgroundTexture() {
            Drawable drawable = null;

            String tag = mEntry.getBackgroundTexture();
            int large_resid = BackgroundManager.instance().getResid(tag);
            if (large_resid != 0) {
                drawable = getDrawable(large_resid);
            }

            return drawable;
        }

        boolean isSeparate() {
            // “分隔卡片”
            return mEntry.isSeparate();
        }

    }

    /**
     * Base holder for every card type: shows the name, colors and stacked elevation, and opens the
     * card's feature on tap.
     */
    private class CardHolder extends CardStackView.ViewHolder implements View.OnClickListener {

        CardView mCardView;
        ViewGroup mContainerView;
        MagicTextView mNameView;
        MagicTextView mNumView;
        FrameLayout mExtendLayout;

        /**
         * Set by bind and read by click and badge updates, so bind must run before either.
         */
        CardItem mItem;

        public CardHolder(View view) {
            super(view);

            mCardView = view.findViewById(R.id.card_view);
            mContainerView = view.findViewById(R.id.container);
            mNameView = view.findViewById(R.id.tv_name);
            // The same inner shadow is given to the name and number text.
            mNameView.addInnerShadow(1.2f, 1f, 1f, 0xFF000000);
            mNumView = view.findViewById(R.id.tv_num);
            mNumView.addInnerShadow(1.2f, 1f, 1f, 0xFF000000);
            mExtendLayout = view.findViewById(R.id.extend_layout);

            mCardView.setOnClickListener(this);
        }

        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            if (v == mCardView) {
                // Any card tap goes through the activity's id-based routing.
                onItemClick(mItem);
            }
        }

        @Override
        public void onItemExpand(boolean b) {

        }

        void bind(int position, CardItem item) {

            mItem = item;

            mNameView.setText(item.getName());
            mNameView.setTextColor(item.getTextColor());
            mCardView.setCardBackgroundColor(item.getBackgroundColor());

            // Lower cards sit higher: with d = 2 dp in pixels, position 0 gets d and position 3
            // gets 4d.
            float elevation = WindowUtils.dp2px(2);
            elevation *= (position + 1);
            mCardView.setCardElevation(elevation);
            // Max is d times twice the card count, e.g. 14 cards give 28d while the last card
            // needs only 14d, so every elevation fits.
            float maxElevation = WindowUtils.dp2px(2) * mAdapter.getItemCount() * 2;
            mCardView.setMaxCardElevation(maxElevation);

            // badge
            updateNum();
        }

        void updateNum() {

            CardItem item = mItem;

            // Cards without a number keep their space but hide the view (INVISIBLE), so the layout
            // does not shift.
            boolean hasNum = hasNumber(item);
            mNumView.setVisibility(hasNum ? View.VISIBLE : View.INVISIBLE);
            if (hasNum) {
                int num = getNumber(item);
                mNumView.setText(String.valueOf(num));
                mNumView.setTextColor(item.getTextColor());
            }

        }

    }

    /**
     * Separate cards use the plain card behavior; only the view type differs.
     */
    private class SeparateHolder extends CardHolder {

        public SeparateHolder(View view) {
            super(view);

            view.getLayoutParams();
        }
    }

    /**
     * Blank-play card: adds a topic icon and a daily count badge in the top-right corner on top of
     * the plain card.
     */
    private class BlankPlayHolder extends SeparateHolder {

        ImageView mTopicView;
        /**
         * Hides CardHolder's own mNumView; code in this class uses the badge text, while the
         * inherited updateNum still uses the card's number view.
         */
        TextView mNumView;

        public BlankPlayHolder(View view) {
            super(view);

            mExtendLayout.setClickable(true);

            LayoutInflater inflater = getLayoutInflater();
            // Inflating with mExtendLayout as parent, without attaching, gives the badge
            // FrameLayout.LayoutParams, which the cast below relies on; the badge is then added to
            // mContainerView.
            View badge = inflater.inflate(R.layout.layout_blank_play_badge, mExtendLayout, false);

            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) badge.getLayoutParams();
            flp.gravity = Gravity.TOP | Gravity.RIGHT;

            mContainerView.addView(badge);

            mTopicView = badge.findViewById(R.id.iv_blank_topic);
            mNumView = badge.findViewById(R.id.tv_blank_num);

            // The card view's listener is already set by the base constructor; only the topic icon
            // is added here.
            mTopicView.setOnClickListener(this);
        }

        @Override
        void bind(int position, CardItem item) {
            super.bind(position, item);

            // refresh badge
            checkBlankIdiom();

            // The tint is set only while the mode is not yet SRC_IN, so later binds do not apply
            // it again.
            if (mTopicView.getImageTintMode() != PorterDuff.Mode.SRC_IN) {
                ColorStateList colorStateList = ColorStateList.valueOf(item.getTextColor());
                mTopicView.setImageTintList(colorStateList);
                mTopicView.setImageTintMode(PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Called when a view has been clicked.
         *
         * @param view The view that was clicked.
         */
        @Override
        public void onClick(View view) {

            // Both taps hide the badge at once; the icon opens the topic chooser and the card
            // starts a round straight away.
            if (view == mTopicView) {
                mNumView.setVisibility(View.INVISIBLE);
                onItemClick(mItem);

            } else if (view == mCardView) {
                mNumView.setVisibility(View.INVISIBLE);
                onBlankPlayClick(mItem);
            }

        }

        void checkBlankIdiom() {
            // Hidden first, so each early return below leaves no badge.
            mNumView.setVisibility(View.INVISIBLE);

            Context context = itemView.getContext();
            long lastCheck = PrefUtil.getDailyBlankCheck(context);
            long now = System.currentTimeMillis();

            // A stored time equal to or later than now, e.g. after the clock was set back, shows
            // no badge.
            if (now <= lastCheck) {
                return;
            }

            // A positive check time on the same day means today's round was already opened; 0 or
            // less skips this test and goes on to count.
            if (lastCheck > 0 && Utils.isSameDay(lastCheck)) {
                return;
            }

            BlankHistoryset dataset = App.dataMgr().getBlankHistoryset();
            int count = dataset.getUnpassCount();
            // No unpassed rounds and no history at all counts as 1, so a new player gets a badge.
            if (count == 0 && dataset.size() == 0) {
                count = 1;
            }

            if (count != 0) {
                // Counts above nine are capped: 12 shows "9+", 5 shows "5".
                String txt = count > 9 ? "9+" : String.valueOf(count);
                mNumView.setText(txt);
                mNumView.setVisibility(View.VISIBLE);
            } else {
                mNumView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Advert card: shorter than a plain card, with an icon that shows whether adverts are enabled.
     */
    private class AdvertHolder extends CardHolder {

        ImageView mIconView;

        /**
         * Drawable last applied to the icon; 0 at start, so the first update always sets one.
         */
        int mResId = 0;

        public AdvertHolder(View view) {
            super(view);

            ViewGroup.LayoutParams params = view.getLayoutParams();

            // layout size
            Resources res = getResources();
            // Uses the separate-card height even though this is its own view type.
            params.height = res.getDimensionPixelSize(R.dimen.lobby_separate_height);

            // The extend area does not take clicks here, so taps pass to the card view and its
            // onItemClick routing.
            mExtendLayout.setClickable(false);

            LayoutInflater inflater = getLayoutInflater();
            View badge = inflater.inflate(R.layout.layout_advert_badge, mExtendLayout, false);

            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) badge.getLayoutParams();
            flp.gravity = Gravity.TOP | Gravity.RIGHT;

            mContainerView.addView(badge);

            mIconView = badge.findViewById(R.id.iv_weibo);
        }

        @Override
        void bind(int position, CardItem item) {
            super.bind(position, item);
            update();
        }

        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            // Only defers to CardHolder, so a card tap opens the advert screen through
            // onItemClick.
            super.onClick(v);
        }

        /**
         * Called from bind and from onResume; mResId makes a repeat call with the same enabled
         * state change nothing.
         */
        void update() {

            CardItem item = mItem;

            boolean enable = AdvertUtils.isEnable(getContext());

            int resid;
            if (enable) {
                if (mResId != R.drawable.ic_ad_enable_2) {
                    resid = R.drawable.ic_ad_enable_2;

                    mResId = resid;

                    // 设置主题色
                    int color = item.getTextColor();
                    // Each channel is scaled to 70% and the alpha becomes opaque, e.g. 0xFF64C8FF
                    // gives red 70, green 140, blue 178.
                    int darkerColor = Color.rgb((int) (Color.red(color) * 0.7),
                            (int) (Color.green(color) * 0.7), (int) (Color.blue(color) * 0.7));
                    mIconView.setImageResource(resid);
                    ColorStateList colorStateList = ColorStateList.valueOf(darkerColor);
                    mIconView.setImageTintList(colorStateList);
                    mIconView.setImageTintMode(PorterDuff.Mode.SRC_IN);
                }
            } else {
                if (mResId != R.drawable.ic_ad_disable) {
                    resid = R.drawable.ic_ad_disable;

                    mResId = resid;

                    // 去除主题色
                    mIconView.setImageResource(resid);
                    // The disabled icon gets a fixed opaque grey tint instead of the card's text
                    // color.
                    ColorStateList colorStateList = ColorStateList.valueOf(0xFF666666);
                    mIconView.setImageTintList(colorStateList);
                    mIconView.setImageTintMode(PorterDuff.Mode.SRC_IN);
                }
            }

        }
    }
}
