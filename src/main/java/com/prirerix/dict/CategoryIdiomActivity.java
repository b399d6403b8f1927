/*
 * Shows the idioms of one GroupDataset type in an IdiomFragment and offers a toolbar action to
 * jump to a group through CatalogDialogFragment. onCreate resolves the type from the intent, loads
 * its dataset and joins every group's id array, in list order, into one array. That array goes to
 * the fragment together with the stored anchor id. The location action builds a condition from the
 * fragment's current idiom and opens the dialog; on confirm, the first id of the chosen group
 * becomes current. onStop stores the fragment's active id under a name for each type, so the next
 * visit resumes there.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.AnchorDataset;
import com.gardetec.dict.dataset.GroupDataset;
import com.gardetec.dict.dataset.GroupDataset.GroupEntry;
import com.gardetec.dict.dataset.GroupDataset.GroupType;
import com.tad.AdUtils;
import com.tradplus.ads.base.GlobalTradPlus;

import java.util.ArrayList;
import java.util.List;

public class CategoryIdiomActivity extends AppCompatActivity
        implements Toolbar.OnMenuItemClickListener, CatalogDialogFragment.OnCatalogListener {

    Toolbar mToolbar;
    FrameLayout mContainer;

    GroupDataset.GroupType mGroupType;
    GroupDataset mDataset;

    IdiomFragment mFragment;

    public static void start(@NonNull Activity activity, GroupDataset.GroupType type) {
        // -1 for both animations means show() skips the transition override.
        show(activity, type, -1, -1);
    }

    public static void show(@NonNull Activity activity, GroupDataset.GroupType type, int animIn, int animOut) {
        Intent intent = new Intent(activity, CategoryIdiomActivity.class);
        intent.putExtra("type", type.name());
        activity.startActivity(intent);

        // The transition is overridden only when both resource ids are non-negative.
        if (animIn >= 0 && animOut >= 0) {
            activity.overridePendingTransition(animIn, animOut);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the GlobalTradPlus instance at this activity on every resume.
        GlobalTradPlus.getInstance().refreshContext(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_idiom);
        new AdUtils(this, R.id.bannerContainer).bannerInit();
        Intent intent = getIntent();
        String typeName = intent.getStringExtra("type");
        // A missing or empty extra falls back to Count.
        typeName = TextUtils.isEmpty(typeName) ? GroupType.Count.name() : typeName;
        mGroupType = GroupType.valueOf(typeName);
        if (mGroupType == null) {
            mGroupType = GroupType.Stroke;
        }

        mDataset = App.dataMgr().getGroupDataset(mGroupType);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(getTitle(mGroupType));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mToolbar.inflateMenu(R.menu.menu_location);
        mToolbar.setOnMenuItemClickListener(this);

        mContainer = findViewById(R.id.fragment_container);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        IdiomFragment fragment = new IdiomFragment();

        // The joined id array and the saved anchor are computed before the fragment is committed,
        // so it starts at the stored position.
        int[] array = getArray();
        int anchorId = getAnchorId();
        fragment.setArguments(anchorId, array, true);

        transaction.replace(mContainer.getId(), fragment, "idiom");
        transaction.commit();

        mFragment = fragment;
    }

    @Override
    protected void onStop() {
        // The position is saved before the superclass stop runs.
        saveAnchorId();
        super.onStop();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_location) {
            selectLocation();
        }

        return false;
    }

    @Override
    public void onCatalogEvent(CatalogDialogFragment fragment, int event) {
        // Only a confirm changes the position; a cancel is ignored.
        if (event == CatalogDialogFragment.EVENT_CONFIRM) {
            ArrayList<String> result = fragment.getResult();
            applyLocation(result);
        }
    }

    CharSequence getTitle(GroupType type) {
        // Category's title is the default for any type that no case matches.
        int resId = R.string.title_group_category;
        switch (type) {
            case Stroke:
                resId = R.string.title_group_stroke;
                break;
            case Pinyin:
                resId = R.string.title_group_pinyin;
                break;
            case Count:
                resId = R.string.title_group_count;
                break;
        }

        return getString(resId);
    }

    void selectLocation() {
        FragmentManager fm = getSupportFragmentManager();
        GroupType type = mGroupType;
        ArrayList<String> condition = null;
        if (mFragment != null) {
            int anchorId = mFragment.peekIdiomId();
            condition = mDataset.getCondition(anchorId);
        }

        // The dialog copies this list, so an empty list is passed when the fragment has no
        // condition to give.
        if (condition == null) {
            condition = new ArrayList<>();
        }

        CatalogDialogFragment.start(fm, type, condition, this);
    }

    /**
     * Does nothing when no group matches or the group has no ids; otherwise the fragment moves to
     * the group's first id.
     */
    void applyLocation(ArrayList<String> condition) {
        GroupEntry entry = mDataset.peekGroup(condition);
        if (entry == null
                || entry.mArray == null
                || entry.mArray.length == 0) {

            return;
        }

        int anchorId = entry.mArray[0];
        if (mFragment != null) {
            mFragment.setCurrentIdiom(anchorId);
        }
    }

    void saveAnchorId() {
        if (mFragment == null) {
            return;
        }

        int anchorId = mFragment.getActivateId();
        // Only positive ids are stored.
        if (anchorId <= 0) {
            return;
        }

        String name = getAnchorName();
        AnchorDataset dataset = App.dataMgr().getAnchorDataset();
        dataset.put(name, anchorId);

        App.dataAccessor().saveAnchor(dataset);
    }

    int getAnchorId() {
        String name = getAnchorName();
        AnchorDataset dataset = App.dataMgr().getAnchorDataset();
        int value = dataset.get(name);

        // A negative stored value is turned into 0 before it reaches the fragment.
        return value < 0 ? 0 : value;
    }

    String getAnchorName() {
        // Pinyin, and any type the switch does not name, is stored under "pinyin".
        String name = "pinyin";
        switch (mGroupType) {
            case Stroke:
                name = "stroke";
                break;
            case Category:
                name = "category";
                break;
            case Count:
                name = "count";
                break;
        }

        return name;
    }

    /**
     * The first pass sums the lengths and the second copies each group in order. Example: groups
     * [3,5] and [7] give size 3 and the array [3,5,7].
     */
    int[] getArray() {
        int size = 0;
        List<GroupEntry> list = mDataset.getList();
        for (GroupEntry entry : list) {
            size += entry.mArray.length;
        }

        int[] array = new int[size];
        int offset = 0;
        for (GroupEntry entry : list) {
            int[] temp = entry.mArray;
            System.arraycopy(temp, 0, array, offset, temp.length);
            offset += temp.length;
        }

        return array;
    }
}
