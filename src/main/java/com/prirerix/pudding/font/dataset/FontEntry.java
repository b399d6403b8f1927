package com.prirerix.pudding.font.dataset;

import com.prirerix.pudding.dataset.BaseEntry;

/**
 * A font that the text can be set in: a system font family.
 */
public class FontEntry extends BaseEntry {

    /**
     * String resource of the name shown in the format panel.
     */
    int mName;
    String mFamily;

    /**
     * @param name string resource of the name shown in the format panel
     */
    public FontEntry(String id, int name, String family) {
        // The id is what TextFormat saves; the family is passed to Typeface.create.
        super(id);
        mName = name;
        mFamily = family;
    }

    public int getName() {
        return mName;
    }

    public String getFamily() {
        return mFamily;
    }
}
