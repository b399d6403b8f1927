/*
 * Manages the expandable detail part of an idiom row. It is built around a ViewStub, inflates it
 * on the first expanded bind, and fills the definition, source and example rows from the first
 * sense of the entry's detail, styling every occurrence of the idiom in that text. The favorite
 * icon toggles the entry in the favorite dataset, saves it and updates the icon. The show-detail
 * view hands the entry to IdiomParent. Click listeners exist only after inflate, and inflate runs
 * only from bind after mWrapper is set, so onClick always has a wrapper.
 */
package com.gardetec.dict.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.FavoriteDataset;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.dataset.IdiomDetail;

public class IdiomDetailItem implements View.OnClickListener {

    Context mContext;
    IdiomParent mParent;
    IdiomWrapper mWrapper;
    /**
     * Root of the inflated stub; it stays null until inflate runs, so every child view field below
     * is also null until then.
     */
    private View mExtLayout;
    private View mDefItem;
    private TextView mDefView;
    private View mSrcItem;
    private TextView mSrcView;
    private View mExampleItem;
    private TextView mExampleView;
    /**
     * Non-null until the stub is inflated and null afterwards, so bind and inflate use it as the
     * "already inflated" flag.
     */
    private ViewStub mExtStub;
    private ImageView mFavView;
    private View mDetailView;

    public IdiomDetailItem(IdiomParent parent, ViewStub stub) {
        mParent = parent;
        mExtStub = stub;
        mContext = stub.getContext();
    }

    public void bind(IdiomWrapper w) {
        mWrapper = w;
        IdiomDataset.IdiomEntry e = w.getEntry();
        boolean ex = w.isExpanded();
        // Detail views are touched only when the row is expanded and the wrapper resolves to an
        // entry; an expanded row with no entry falls through and nothing changes.
        if (ex && e != null) {
            inflate();
            mExtLayout.setVisibility(View.VISIBLE);
            // The wrapper's own detail is preferred, and the dataset lookup by entry id is only a
            // fallback when the wrapper returns null.
            IdiomDetail dd = mWrapper.getDetail();
            if (dd == null) {
                dd = App.dataMgr().getIdiomDataset().getDetail(e.id);
            }
            // Only the first body element's sense is used; if any level from detail to sense is
            // missing, the definition and example rows are hidden.
            if (dd == null || dd.getBody() == null
                    || dd.getBody().length == 0 || dd.getBody()[0].getSense() == null) {
                mDefItem.setVisibility(View.GONE);
                mExampleItem.setVisibility(View.GONE);
            } else {
                String[] dt = dd.getBody()[0].getSense().getDef();
                // A null or zero-length array hides the row, while empty strings inside a
                // non-empty array are skipped later by getText.
                boolean empty = dt == null || dt.length == 0;
                mDefItem.setVisibility(empty ? View.GONE : View.VISIBLE);
                if (!empty) {
                    CharSequence text = getText(mContext, dt, e.calvera);
                    mDefView.setText(text);
                }
                dt = dd.getBody()[0].getSense().getSrc();
                empty = dt == null || dt.length == 0;
                mSrcItem.setVisibility(empty ? View.GONE : View.VISIBLE);
                if (!empty) {
                    CharSequence text = getText(mContext, dt, e.calvera);
                    mSrcView.setText(text);
                }
                mSrcItem.setVisibility(View.GONE);
                dt = dd.getBody()[0].getSense().getExample();
                empty = dt == null || dt.length == 0;
                mExampleItem.setVisibility(empty ? View.GONE : View.VISIBLE);
                if (!empty) {
                    CharSequence text = getText(mContext, dt, e.calvera);
                    mExampleView.setText(text);
                }
            }

            // The icon is set again from the favorite dataset on every expanded bind, so it
            // matches the current entry's state.
            FavoriteDataset favMgr = App.dataMgr().getFavoriteDataset();
            if (favMgr.obtain(e.id) != null) {
                mFavView.setImageResource(R.drawable.ic_fav_checked);
            } else {
                mFavView.setImageResource(R.drawable.ic_fav_unchecked);
            }

        } else if (mExtStub == null) {
            mExtLayout.setVisibility(View.GONE);
        }
    }

    public void inflate() {
        // Repeated calls return here, because a ViewStub can be inflated only once and the stub
        // reference is cleared right after.
        if (mExtStub == null) {
            return;
        }
        mExtLayout = mExtStub.inflate();
        mExtStub = null;
        View v = mExtLayout;
        mDefItem = v.findViewById(R.id.item_def);
        mDefView = v.findViewById(R.id.tv_def);
        mSrcItem = v.findViewById(R.id.item_src);
        mSrcView = v.findViewById(R.id.tv_src);
        mExampleItem = v.findViewById(R.id.item_example);
        mExampleView = v.findViewById(R.id.tv_example);
        mFavView = v.findViewById(R.id.iv_fav);
        mFavView.setOnClickListener(this);
        mDetailView = v.findViewById(R.id.tv_show_detail);
        mDetailView.setOnClickListener(this);
        mDefView.setClickable(false);
        mSrcView.setClickable(false);
        mExampleView.setClickable(false);
    }

    /**
     * Read from resources on the first getText call and then reused for every later call, whatever
     * context is passed.
     */
    static String prefix;

    /**
     * Joins the entries with newlines and passes each one through the highlighting overload. When
     * there is more than one entry, entry i is preceded by the i-th prefix character and a space,
     * unless it already starts with that character. Empty entries are skipped, but the newline
     * depends only on the index, so with {"a", ""} the output is the marked "a" followed by a
     * newline.
     */
    public static CharSequence getText(Context ctx, String[] text, String calvera) {
        if (prefix == null) {
            prefix = ctx.getString(R.string.detail_prefix);
        }
        int len = text.length;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < len; i++) {
            if (!TextUtils.isEmpty(text[i])) {
                // A single entry gets no marker, and entries past the prefix length get no marker
                // either.
                if (len != 1 && i < prefix.length()) {
                    char c = prefix.charAt(i);
                    if (text[i].charAt(0) != c) {
                        sb.append(prefix.charAt(i)).append(" ");
                    }
                }
                sb.append(getText(text[i], calvera));
                if (i + 1 < len) {
                    sb.append('\n');
                }
            }
        }
        return sb;
    }

    public static CharSequence getText(String text, String calvera) {
        // don't bother if the idiom doesn't occur in the text
        int pos = text.indexOf(calvera);
        if (pos < 0) {
            return text;
        }
        SpannableString ss = new SpannableString(text);
        int off = 0;
        while (true) {
            pos = text.indexOf(calvera, off);
            if (pos < 0) {
                break;
            }
            // Moving the search start past the whole match keeps the spans from overlapping:
            // "abab" with "ab" gets [0,2) and [2,4), while "aaa" with "aa" gets only [0,2).
            off = pos + calvera.length();
            ss.setSpan(new StyleSpan(Typeface.ITALIC), pos, off,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new UnderlineSpan(), pos, off, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(-13786507), pos,
                    off, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    @Override
    public void onClick(View v) {
        IdiomDataset.IdiomEntry e = mWrapper.getEntry();
        if (v == mFavView) {
            FavoriteDataset favMgr = App.dataMgr().getFavoriteDataset();
            // This is the new state, so true means the entry was absent and is now being added.
            boolean fav = favMgr.obtain(e.id) == null;
            if (fav) {
                favMgr.put(e.id, e.calvera);
            } else {
                favMgr.remove(e.id);
            }
            // The favorite set is saved right after each toggle, before the icon is updated.
            App.dataAccessor().saveFavorite(favMgr);
            mFavView.setImageResource(fav ? R.drawable.ic_fav_checked : R.drawable.ic_fav_unchecked);
        } else if (v == mDetailView) {
            mParent.requestDetail(e);
        }
    }
}
