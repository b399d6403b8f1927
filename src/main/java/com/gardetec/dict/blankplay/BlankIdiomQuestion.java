/*
 * Wraps one quiz item. From an encoded question string it takes the idiom text and blank position
 * through BlankDataset and remembers the correct character there. It also tracks the user's result
 * and expanded state. The idiom entry and detail are looked up lazily through App.dataMgr() and
 * cached.
 */
package com.gardetec.dict.blankplay;

import com.calvera.byzm.App;
import com.gardetec.dict.dataset.BlankDataset;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.dataset.IdiomDetail;
import com.gardetec.dict.holder.IdiomWrapper;

/**
 * 题目
 */
public class BlankIdiomQuestion implements IdiomWrapper {

    String mText;
    boolean mIsHard;
    boolean mIsQuestion;

    IdiomDataset.IdiomEntry mEntry;
    IdiomDetail mDetail;

    String mQuestion;
    /**
     * Null until setCorrect is called; isCorrect treats that unanswered state as wrong.
     */
    Boolean mResult;

    boolean mExpanded;

    char mCorrectChar;
    int mCharPos;

    Character mResultChar;

    public BlankIdiomQuestion(String question, boolean isHard) {
        mQuestion = question;
        mText = question;
        mIsHard = isHard;
        mCorrectChar = '\u0020';
        mCharPos = -1;
        // With a null question, mText stays null, mCharPos stays -1 and mCorrectChar stays a
        // space.
        mIsQuestion = (question != null);
        if (question != null) {
            mText = BlankDataset.getName(question);
            int charPos = BlankDataset.getPosition(question);
            mCorrectChar = mText.charAt(charPos);
            mCharPos = charPos;
            mResult = null;
        }
        mExpanded = false;
    }

    public CharSequence getName() {
        return mText;
    }

    public boolean isCorrect() {
        if (mResult == null) {
            return false;
        } else {
            return mResult;
        }
    }

    public void setCorrect(boolean correct) {
        mResult = correct;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public IdiomDataset.IdiomEntry getEntry() {
        // Cached only after a non-null lookup, so a missing entry is looked up again on every
        // call.
        if (mEntry != null) {
            return mEntry;
        }
        mEntry = App.dataMgr().getIdiomDataset().obtain(mText);
        return mEntry;
    }

    @Override
    public IdiomDetail getDetail() {
        if (mDetail != null) {
            return mDetail;
        }
        IdiomDataset.IdiomEntry entry = getEntry();
        // Without an entry there is no id to look up, so the still-null detail is returned.
        if (entry == null) {
            return mDetail;
        }
        mDetail = App.dataMgr().getIdiomDataset().getDetail(entry.id);
        return mDetail;
    }

}
