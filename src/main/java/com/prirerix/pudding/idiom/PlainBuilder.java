/*
 * Produces plain text for an idiom by overriding IdiomBuilder's section appenders. Each section is
 * written as its text plus a blank line, and list content becomes prefix-marked lines joined by
 * newlines. Instances are built from an explicit hint array or from the ordered list that
 * HintManager returns.
 */
package com.prirerix.pudding.idiom;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.calvera.byzm.App;
import com.gardetec.dict.dataset.StoryDataset;
import com.prirerix.pudding.idiom.dataset.HintManager;

import java.util.ArrayList;
import java.util.List;

public class PlainBuilder extends IdiomBuilder {

    /**
     * Boxes the array into a list in the same order; an empty array gives a builder with no hints.
     */
    public static IdiomBuilder create(Activity context, int[] hints) {
        List<Integer> hintList = new ArrayList<>();
        for (int hint : hints) {
            hintList.add(hint);
        }
        return new PlainBuilder(context, hintList);
    }

    /**
     * Hints follow the order of HintManager's dataset. Unknown ids are skipped, and hidden entries
     * are also skipped when visibleOnly is true.
     */
    public static PlainBuilder create(Activity context, boolean visibleOnly) {
        List<Integer> hints = HintManager.getInstance().getHintList(visibleOnly);
        return new PlainBuilder(context, hints);
    }

    protected PlainBuilder(Activity context, List<Integer> hints) {
        super(context, hints);
    }

    @Override
    void appendTitle(SpannableStringBuilder ssb, int size) {
        ssb.append(mDetail.getTitle()).append('\n');
        ssb.append('\n');
    }

    @Override
    void appendPinYin(SpannableStringBuilder ssb, int size) {
        appendLabel(ssb, size);
        ssb.append(mPron.getPinYin()).append('\n');
        ssb.append('\n');
    }

    @Override
    void appendStory(SpannableStringBuilder ssb, int size, String caption) {
        // Returns without appending anything when the idiom has no story entry or its text is
        // empty, so no label or blank line is left behind.
        StoryDataset dataset = App.dataMgr().getStoryDataset();
        StoryDataset.StoryDetail detail = dataset.getDetail(mDetail.getId());
        if (detail == null) {
            return;
        }

        String text = detail.getStory();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // The label is written only when more than two hints are in use; with two or fewer, the
        // story text appears unlabelled.
        if (mHintList.size() > 2) {
            appendLabel(ssb, size);
        }
        ssb.append(text).append('\n');
        ssb.append('\n');
    }

    @Override
    int[] appendContent(SpannableStringBuilder ssb, int size
            , String[] caption
            , boolean appendCaption
            , boolean showMark
            , String mark) {
        return super.appendContent(ssb, size, caption, appendCaption, showMark, mark);
    }

    @Override
    void appendRelated(SpannableStringBuilder ssb, int size, String[] content) {
        // Related items go through the base content appender with caption and marks always on and
        // no mark string.
        super.appendContent(ssb, size, content
                , true, true, null);
    }

    /**
     * Several items become one line each; when showMark is set, each line is prefixed by the
     * character of mPrefix at the same index, which needs mPrefix to be at least as long as
     * content. A single item gets mPrefix's first character only when appendCaption is set.
     */
    @Override
    CharSequence getContent(String[] content
            , boolean appendCaption
            , boolean showMark
            , String mark) {

        StringBuilder builder = new StringBuilder();
        if (content.length > 1) {
            for (int i = 0; i < content.length; i++) {
                if (showMark) {
                    builder.append(mPrefix.charAt(i)).append(' ');
                }
                builder.append(content[i]);
                builder.append('\n');
            }
            // remove last '\n'
            if (builder.length() > 0) {
                // The returned block thus ends without a newline, like the single-item branch.
                builder.deleteCharAt(builder.length() - 1);
            }
        } else {
            if (appendCaption) {
                builder.append(mPrefix.charAt(0)).append(' ');
            }
            builder.append(content[0]);
        }

        return builder;
    }

}
