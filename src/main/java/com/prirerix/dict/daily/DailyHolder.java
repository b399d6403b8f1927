/*
 * Shows the daily recommended idiom. The constructor installs a new DailyFragment in the given
 * container. update() later writes the title from the idiom id that DailyManager picks for today.
 * The holder keeps the activity, fragment manager and views it is given, and update() changes only
 * the title text, not the fragment.
 */
package com.prirerix.dict.daily;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDataset;
import com.prirerix.dict.DailyFragment;
import com.prirerix.dict.daily.dataset.DailyManager;

public class DailyHolder {

    long mTimestamp;

    Activity mContext;
    FragmentManager mFragmentManager;

    TextView mTitleView;
    ViewGroup mContainer;

    public DailyHolder(Activity context, FragmentManager fm, TextView title, ViewGroup container) {
        mContext = context;
        mFragmentManager = fm;

        // title
        mTitleView = title;

        // fragment
        mContainer = container;
        mTimestamp = System.currentTimeMillis();
        // The fragment transaction is committed during construction, so the holder must be built
        // while the fragment manager can still commit, before the activity's state is saved.
        DailyFragment daily = createDaily();
        setFragment(daily);
    }

    public void update() {
        // Assumes peek returns an id the idiom dataset can resolve; a null entry would fail on the
        // calvera read below.
        IdiomDataset.IdiomEntry item = getDaily();
        String title = mContext.getString(R.string.daily_title_fmt, item.calvera);
        mTitleView.setText(title);
    }

    /**
     * Resolves today's idiom in two steps: DailyManager turns the current day into an id, and the
     * app's idiom dataset turns that id into an entry.
     */
    IdiomDataset.IdiomEntry getDaily() {
        int id = DailyManager.getInstance().peek();
        IdiomDataset ds = App.dataMgr().getIdiomDataset();
        return ds.obtain(id);
    }

    DailyFragment createDaily() {
        return new DailyFragment();
    }

    /**
     * 替换 fragment
     */
    void setFragment(DailyFragment fragment) {
        FragmentManager fm = mFragmentManager;
        FragmentTransaction ft = fm.beginTransaction();
        // replace drops whatever fragment the container holds before adding this one under the tag
        // "daily". commit is asynchronous, so the fragment is not attached yet when this method
        // returns.
        ft.replace(mContainer.getId(), fragment, "daily");
        ft.commit();
    }
}
