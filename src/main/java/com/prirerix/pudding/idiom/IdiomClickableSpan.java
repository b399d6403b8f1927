/*
 * Marks text as clickable and carries an action name and a tag, both readable through getters, and
 * draws the text fake-bold and/or underlined according to two flags.
 */
package com.prirerix.pudding.idiom;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class IdiomClickableSpan extends ClickableSpan {

    public static final String ACTION_IDIOM = "idiom";
    public static final String ACTION_BROWSE = "browse";
    String mAction;
    String mTag;
    boolean mBold;
    boolean mUnderline;

    /**
     * Defaults to both bold and underlined.
     */
    IdiomClickableSpan(String action, String tag){
        this(action, tag, true,true);
    }

    IdiomClickableSpan(String action, String tag, boolean bold, boolean underline){
        mAction = action;
        mTag = tag;
        mBold = bold;
        mUnderline = underline;
    }

    public String getAction(){
        return mAction;

    }

    public String getTag(){
        return mTag;
    }

    @Override
    public void onClick(View widget) {
    }

    public void setUnderline(boolean underline) {
        mUnderline = underline;
    }

    public void setBold(boolean bold){
        mBold = bold;
    }

    /**
     * super is not called, so the link color ClickableSpan normally applies is not set. A false
     * flag leaves the paint as it was.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        if(mBold) {
            ds.setFakeBoldText(true);
        }

        if(mUnderline) {
            ds.setUnderlineText(true);
        }

    }

}
