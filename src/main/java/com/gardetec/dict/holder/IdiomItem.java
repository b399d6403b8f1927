/*
 * Holds the views of a plain idiom list row, inflated from its own layout and stored as the root
 * view's tag so it can be retrieved from that view. Binding shows the idiom text with the first
 * occurrence of the query in bold and colored, shows the pinyin, and shows the story view only
 * when the story dataset has an index for the entry.
 */
package com.gardetec.dict.holder;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDataset;

public class IdiomItem implements View.OnClickListener {

    private View mView;
    private TextView mCalveraView;
    private TextView mPinYinView;
    private View mCartoonView;
    private View mStoryView;
    private IdiomDataset.IdiomEntry mEntry;

    Activity mContext;

    public IdiomItem(Activity a, ViewGroup parent) {
        mContext = a;
        // Inflated without a parent, and the parent argument is not used here.
        mView = mContext.getLayoutInflater().inflate(R.layout.layout_idiom_item, null);
        mView.setTag(this);
        mCalveraView = mView.findViewById(R.id.tv_calvera);
        mPinYinView = mView.findViewById(R.id.tv_pinyin);
        mCartoonView = mView.findViewById(R.id.iv_cartoon);
        mCartoonView.setOnClickListener(this);
        mStoryView = mView.findViewById(R.id.tv_story);
        mStoryView.setOnClickListener(this);

        mEntry = null;
    }

    public View getView() {
        return mView;
    }

    public void bind(String q, IdiomDataset.IdiomEntry e) {
        unbind();

        mEntry = e;
        // A null entry makes the row INVISIBLE rather than GONE, so it still takes up its space.
        if (mEntry == null) {
            mView.setVisibility(View.INVISIBLE);
            return;
        }
        mView.setVisibility(View.VISIBLE);
        CharSequence calvera = e.calvera;
        String pinyin = e.pinyin;
        if (!TextUtils.isEmpty(q)) {
            // Only the first occurrence is styled: with the idiom "abcab" and the query "ab", only
            // [0,2) is bold and colored.
            int pos = e.calvera.indexOf(q);
            if (pos >= 0) {
                SpannableString cys = new SpannableString(calvera);
                int end = pos + q.length();
                cys.setSpan(new StyleSpan(Typeface.BOLD), pos, end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                cys.setSpan(new ForegroundColorSpan(-15237381), pos,
                        end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                calvera = cys;
            }

        }
        mCalveraView.setText(calvera);
        mPinYinView.setText(pinyin);
        int id = App.dataMgr().getStoryDataset().index(e.id);
        // A negative index means the story dataset has no story for this entry.
        mStoryView.setVisibility(id < 0 ? View.GONE : View.VISIBLE);
        mCartoonView.setVisibility(View.GONE);
    }

    public void unbind() {
        mEntry = null;
    }

    @Override
    public void onClick(View v) {
        if (v == mStoryView) {

        } else if (v == mCartoonView) {

        }
    }

}
