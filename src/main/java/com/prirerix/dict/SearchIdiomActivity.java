/*
 * Searches an idiom dataset as the user types and shows the matching entry ids in an
 * IdiomFragment. Each text change runs afterTextChanged, then query, which normalizes and
 * classifies the keyword and collects matches in mList. setList copies them into mArray and ranks
 * them by match position, and applyFilter rebuilds mList from mArray under the position filter
 * before the ids go to the fragment. The radio group changes only the filter: it saves the choice
 * and refilters mArray without querying again. Entries the fragment reports as browsed or seen are
 * recorded in history.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.utils.PrefUtil;
import com.gardetec.dict.utils.Utils;
import com.prirerix.pudding.compose.QuickBrowseDialogFragment;
import com.tad.AdUtils;
import com.tradplus.ads.base.GlobalTradPlus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 搜索成语
 *
 */

public class SearchIdiomActivity extends AppCompatActivity implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, IdiomFragment.IdiomAdapterCallback {

    /**
     * Search types returned by getType: TYPE_NULL for empty input, TYPE_NOT_FOUND when the first
     * character is neither a Latin letter nor in the 0x4E00–0x9FA5 range.
     */
    static final int TYPE_NULL = -1;
    static final int TYPE_NOT_FOUND = 0;

    static final int TYPE_HANZI = 1;
    static final int TYPE_PY = 2;

    /**
     * Position filters, persisted through PrefUtil and mapped to and from radio button ids by
     * getFilterType and getCheckedId.
     */
    static final int FILTER_ALL = 0;
    static final int FILTER_BEGIN = 1;
    static final int FILTER_MIDDLE = 2;
    static final int FILTER_END = 3;

    public static void start(Activity activity){
        Intent intent = new Intent(activity, SearchIdiomActivity.class);
        activity.startActivity(intent);
    }

    // 搜索词
    private int mSearchType;
    /**
     * Set by setList; only Hanzi searches store a non-empty keyword, and other search types store
     * "".
     */
    private String mKeyword;

    // 筛选类型
    private int mFilterType;

    EditText mKeywordEdit;
    View mCancelBtn;
    FrameLayout mContainer;
    RadioGroup mFilterGroup;
    /**
     * mList holds the filtered results shown to the user, and mArray holds the full ranked result
     * set that every filter is applied to.
     */
    ArrayList<IdiomDataset.IdiomEntry> mList;
    ArrayList<IdiomDataset.IdiomEntry> mArray;

    TextView mFooterView;
    IdiomFragment mFragment;
    View mWebBtn, mBaikeBtn;

    @Override
    protected void onResume(){
        super.onResume();
        GlobalTradPlus.getInstance().refreshContext(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_idiom);
        // Sets up the banner ad in the layout's banner container.
        AdUtils adMgr = new AdUtils(this, R.id.bannerContainer);
        adMgr.bannerInit();

        // 筛选类型
        mFilterType = PrefUtil.getFilterType(this);

        mList = new ArrayList<>(2048);
        mArray = new ArrayList<>(2048);
        mContainer = findViewById(R.id.fragment_container);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        IdiomFragment fragment = new IdiomFragment();
        transaction.replace(mContainer.getId(), fragment, "idiom");
        transaction.commit();
        // Kept so setList and setFilterType can push new id arrays to the fragment.
        mFragment = fragment;

        mKeywordEdit = findViewById(R.id.edit_keyword);
        mKeywordEdit.setOnEditorActionListener(this);
        mKeywordEdit.addTextChangedListener(this);
        mKeywordEdit.setOnClickListener(this);

        mCancelBtn = findViewById(R.id.tv_cancel);
        mCancelBtn.setOnClickListener(this);

        mFilterGroup = findViewById(R.id.rg_filter);
        // The saved filter is checked before the listener is attached, so restoring it does not
        // fire onCheckedChanged.
        mFilterGroup.check(getCheckedId(PrefUtil.getFilterType(this)));
        mFilterGroup.setOnCheckedChangeListener(this);

        mFooterView = findViewById(R.id.tv_footer);

        mWebBtn = findViewById(R.id.tv_web);
        mWebBtn.setOnClickListener(this);
        // Both search buttons stay disabled until query sees a non-empty keyword.
        mWebBtn.setEnabled(false);

        mBaikeBtn = findViewById(R.id.tv_baike);
        mBaikeBtn.setOnClickListener(this);
        mBaikeBtn.setEnabled(false);

        // Setting empty text fires afterTextChanged, so query("") runs the TYPE_NULL path; this
        // shows the hint and sets mSearchType, which would otherwise default to 0
        // (TYPE_NOT_FOUND).
        mKeywordEdit.setText("");
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Calls the data accessor's saveHistory with null each time the activity stops.
        App.dataAccessor().saveHistory(null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to the EditText's default handling.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s == null ? "" : s.toString().trim();
        query(text);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelBtn)
        {
            onBackPressed();
        }
        else if (v == mWebBtn)
        {
            // mKeyword is the keyword from the last setList call, so after a pinyin search this
            // passes an empty string.
            String text = mKeyword;
            QuickBrowseDialogFragment.start(getSupportFragmentManager(), QuickBrowseDialogFragment.SEARCH_BAIDU, text);
        }
        else if (v == mBaikeBtn)
        {
            String text = mKeyword;
            QuickBrowseDialogFragment.start(getSupportFragmentManager(), QuickBrowseDialogFragment.BAIKE_BAIDU, text);
        }
    }

    /**
     * Unknown ids fall back to FILTER_ALL.
     */
    int getFilterType(int id) {
        int type = FILTER_ALL;
        if (id == R.id.rb_all)
            type = FILTER_ALL;
        else if (id == R.id.rb_begin)
            type = FILTER_BEGIN;
        else if (id == R.id.rb_end)
            type = FILTER_END;
        else if (id == R.id.rb_middle)
            type = FILTER_MIDDLE;
        return type;
    }

    int getCheckedId(int type){
        int id = R.id.rb_all;
        if (type == FILTER_ALL)
            id = R.id.rb_all;
        else if (type == FILTER_BEGIN)
            id = R.id.rb_begin;
        else if (type == FILTER_MIDDLE)
            id = R.id.rb_middle;
        else if (type == FILTER_END)
            id = R.id.rb_end;
        return id;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The type is saved first; setFilterType then refilters only if it differs from the
        // current filter.
        int type = getFilterType(checkedId);
        PrefUtil.setFilterType(this, type);
        setFilterType(type);
        mFooterView.setVisibility(View.INVISIBLE);
        // With no keyword the footer shows the hint. Otherwise it shows the empty message only
        // when the filtered list is empty, and is hidden when there are results.
        if (mSearchType == TYPE_NULL){
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setText(R.string.search_hint);
        }else{
            String format = getString(R.string.search_num_fmt, mList.size());
            String text = mList.isEmpty() ? getString(R.string.search_empty) : format;
            mFooterView.setText( text );
            mFooterView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.INVISIBLE );
        }
        // The keyboard is hidden only when the new filter leaves results to look at.
        if (mList.size() != 0) {
            Utils.hideKeyboard(group);
        }
    }

    /**
     * Enables both buttons up front; only the TYPE_NULL branch disables them again.
     */
    void query(String text){
        mWebBtn.setEnabled(true);
        mBaikeBtn.setEnabled(true);
        mFooterView.setVisibility(View.INVISIBLE);

        // The type is taken from the normalized keyword. For example, "Ab 1c" becomes "ab1c", then
        // "ab", which is TYPE_PY.
        text = getKeyword(text);
        int type = getType(text);
        if (type == TYPE_NULL)
        {
            mWebBtn.setEnabled(false);
            mBaikeBtn.setEnabled(false);
            mList.clear();

            // mList is passed in and copied into mArray before applyFilter clears it, so passing
            // the same list is valid.
            setList(type, "", mList);

            mFooterView.setText(R.string.search_hint);
            mFooterView.setVisibility(View.VISIBLE);
        }
        else if (type == TYPE_NOT_FOUND)
        {
            mList.clear();

            setList(type, "", mList);

            mFooterView.setText(R.string.search_empty);
            mFooterView.setVisibility(View.VISIBLE);
        }
        else if (type == TYPE_HANZI)
        {
            // Only Hanzi results get the keyword passed on, so setList ranks them and applyFilter
            // can use the position filters.
            App.dataMgr().getIdiomDataset().queryByHanzi(text, mList);
            setList(type, text, mList);

            String format = getString(R.string.search_num_fmt, mList.size());
            String tips = mList.isEmpty() ? getString(R.string.search_empty) : format;
            mFooterView.setText( tips );
            mFooterView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.INVISIBLE );
        }
        else if (type == TYPE_PY)
        {
            App.dataMgr().getIdiomDataset().queryByPy(text, mList);
            // Pinyin results pass an empty keyword, so they keep dataset order and applyFilter
            // shows all of them whatever filter is set.
            setList(type, "", mList);

            String format = getString(R.string.search_num_fmt, mList.size());
            String tips = mList.isEmpty() ? getString(R.string.search_empty) : format;
            mFooterView.setText( tips );
            mFooterView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.INVISIBLE );
        }
    }

    void setList(int searchType, String keyword, List<IdiomDataset.IdiomEntry> list){
        mSearchType = searchType;
        mKeyword = keyword;
        // mArray must be filled from list before applyFilter clears mList, because the caller
        // passes mList itself.
        mArray.clear();
        mArray.addAll(list);

        if (!TextUtils.isEmpty(keyword))
        {
            // mUserData becomes the keyword's index in calvera, or calvera's length if the keyword
            // is absent. For example, a 2-character keyword at the start of a 4-character idiom
            // gives 0, and at its end gives 2.
            for(IdiomDataset.IdiomEntry item : mArray)
            {
                int index = item.calvera.indexOf(keyword);
                item.mUserData = index < 0 ? item.calvera.length() : index;
            }

            // The comparator is created once and reused. Collections.sort is stable, so entries
            // with the same match position keep their dataset order.
            mComparator = mComparator == null ? new SearchComparator() : mComparator;
            Collections.sort(mArray, mComparator);
        }

        applyFilter(mFilterType);

        int[] array = getArray();
        mFragment.setArray(mKeyword, array);
    }

    SearchComparator mComparator;
    private class SearchComparator implements Comparator<IdiomDataset.IdiomEntry>{
        @Override
        public int compare(IdiomDataset.IdiomEntry o1, IdiomDataset.IdiomEntry o2) {
            // Ascending by match position, so idioms that start with the keyword come first. Both
            // values are small non-negative indexes, so the subtraction cannot overflow.
            return o1.mUserData - o2.mUserData;
        }
    }

    public void setFilterType(int filterType){
        // An unchanged filter returns early without refiltering.
        if (mFilterType == filterType)
            return;
        mFilterType = filterType;
        applyFilter(mFilterType);
        int[] array = getArray();
        mFragment.setArray(mKeyword, array);
    }

    void applyFilter(int filterType){
        mList.clear();
        // Position filters apply only to Hanzi searches; any other type copies mArray unchanged.
        if (mSearchType != TYPE_HANZI)
        {
            mList.addAll(mArray);
            return;
        }

        // Worked cases with a 2-character keyword in a 4-character idiom: index 0 matches BEGIN,
        // index 2 (2+2=4) matches END, and index 1 matches MIDDLE.
        int keywordLength = mKeyword == null ? 0 : mKeyword.length();
        if (filterType == FILTER_BEGIN)
        {
            for(IdiomDataset.IdiomEntry item : mArray)
            {
                if (item.mUserData == 0)
                    mList.add(item);
            }
        }
        else if (filterType == FILTER_MIDDLE)
        {
            for(IdiomDataset.IdiomEntry item : mArray)
            {
                if (item.mUserData == 0)
                    continue;
                if (item.mUserData + keywordLength == item.calvera.length())
                    continue;
                mList.add(item);
            }
        }
        else if (filterType == FILTER_END)
        {
            for(IdiomDataset.IdiomEntry item : mArray)
            {
                if (item.mUserData + keywordLength == item.calvera.length())
                    mList.add(item);
            }
        }
        else
        {
            mList.addAll(mArray);
        }
    }

    /**
     * Ids come out in the filtered, ranked order of mList.
     */
    int[] getArray(){
        int size = mList.size();
        int[] array = new int[size];
        for (int i = 0; i < size; i++)
        {
            array[i] = mList.get(i).id;
        }
        return array;
    }

    /**
     * Removes spaces and lowercases the text, then keeps only the leading run of characters of the
     * detected type. For example, "ni hao2" becomes "nihao2", then "nihao". TYPE_NULL and
     * TYPE_NOT_FOUND text is returned after only the first two steps.
     */
    String getKeyword(String text){
        String str = trimKeyword(text);
        str = str.toLowerCase();
        int type = getType(str);
        if (type != TYPE_HANZI && type != TYPE_PY)
            return str;
        StringBuilder sb = new StringBuilder();
        int len = str.length(), ch;
        if (type == TYPE_HANZI)
        {
            for(int i = 0; i < len; i++)
            {
                ch = str.charAt(i);
                if (ch >= 0x4E00 && ch <= 0x9FA5)
                    sb.append((char) ch);
                else
                    break;
            }
        }
        else if (type == TYPE_PY)
        {
            for(int i = 0; i < len; i++)
            {
                ch = str.charAt(i);
                if (ch >= 'a' && ch <= 'z')
                    sb.append((char) ch);
                else
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Only the first character decides the type. Uppercase letters are accepted here, though
     * getKeyword lowercases before calling.
     */
    int getType(String text){
        if (TextUtils.isEmpty(text))
            return TYPE_NULL;
        int ch = text.charAt(0);
        boolean isPy = (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
        if (isPy)
            return TYPE_PY;
        boolean isHanzi = (ch >= 0x4E00 && ch <= 0x9FA5);
        if (isHanzi)
            return TYPE_HANZI;
        return TYPE_NOT_FOUND;
    }

    /**
     * Removes only the ASCII space character, and returns the input itself when it contains none.
     */
    String trimKeyword(String text){
        boolean hasWhiteSpace = text.indexOf(' ') >= 0;
        if (!hasWhiteSpace)
            return text;
        StringBuilder sb = new StringBuilder();
        int len = text.length(), ch;
        for(int i = 0; i < len; i++)
        {
            ch = text.charAt(i);
            if (ch != ' ')
                sb.append((char)ch);
        }
        return sb.toString();
    }

    /**
     * Fragment callbacks: swiping is off, and no per-item time is shown.
     */
    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isTimeEnabled() {
        return false;
    }

    @Override
    public long getTime(int id) {
        return 0;
    }

    @Override
    public void onBrowse(int id) {
        // Ids with no dataset entry are ignored; otherwise the id and its calvera text are put
        // into the history dataset.
        IdiomDataset dataset = App.dataMgr().getIdiomDataset();
        IdiomDataset.IdiomEntry entry = dataset.obtain(id);
        if (entry == null)
            return;
        App.dataMgr().getHistoryDataset().put(id, entry.calvera);
    }

    @Override
    public void onSight(int id) {
        // Seeing an entry is recorded the same way as browsing it.
        onBrowse(id);
    }

    @Override
    public void onSwiped(int id) {

    }

}
