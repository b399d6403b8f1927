/*
 * Models one idiom record as nested read-only objects built either from parsed JSON or from an
 * IdiomDataset.IdiomEntry. The JSON path is the full form: an IdiomDetail holds an array of
 * IdiomBody, each body holds an IdiomPron array, an optional IdiomImage and an optional
 * IdiomSense, and a sense holds string arrays plus IdiomRelate arrays. The entry path builds a
 * minimal record with exactly one body and one pronunciation taken from the entry's pinyin.
 * setEntry lets an already built record take the entry's id, title, word and pinyin while keeping
 * any pronunciations it already has.
 */
package com.gardetec.dict.dataset;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 词组
 */
public class IdiomDetail {
    /**
     * Returns null for a null object, unlike the entry overload, which returns a placeholder, so
     * callers of this factory must check for null.
     */
    static IdiomDetail create(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        return new IdiomDetail(obj);
    }

    /**
     * A null entry yields the empty placeholder from the no-argument constructor rather than null,
     * so the result can always be read.
     */
    static IdiomDetail create(IdiomDataset.IdiomEntry entry) {
        if (entry == null) {
            return new IdiomDetail();
        }
        return new IdiomDetail(entry);
    }

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string. If "body" is absent or
     * not an array, mBody stays null, and body items that are not objects become null elements
     * through IdiomBody.create.
     */
    private IdiomDetail(JSONObject json) {
        mId = json.optInt("id");
        mTitle = json.optString("title");
        mEqu = json.optString("equ");
        JSONArray bodyArray = json.optJSONArray("body");
        if (bodyArray != null) {
            mBody = new IdiomBody[bodyArray.length()];
            for (int i = 0; i < mBody.length; i++) {
                mBody[i] = IdiomBody.create(bodyArray.optJSONObject(i));
            }
        }
    }

    /**
     * mEqu is left null here, while the placeholder sets it to an empty string, so getEqu can
     * return null only for entry-built records.
     */
    private IdiomDetail(IdiomDataset.IdiomEntry entry) {
        mId = entry.id;
        mTitle = entry.calvera;
        mEqu = null;
        mBody = new IdiomBody[1];
        mBody[0] = new IdiomBody(entry);
    }

    /**
     * Keeps getBody non-empty with one blank body so readers can index element 0 without a length
     * check.
     */
    private IdiomDetail() {
        mId = 0;
        mTitle = "";
        mEqu = "";
        mBody = new IdiomBody[1];
        mBody[0] = new IdiomBody();
    }

    /**
     * Expects a non-null entry. Only the first body is updated and mEqu is left untouched, so the
     * extra bodies of a JSON-built record keep their own values.
     */
    public void setEntry(IdiomDataset.IdiomEntry entry) {
        mId = entry.id;
        mTitle = entry.calvera;
        if (mBody != null && mBody.length > 0) {
            mBody[0].setEntry(entry);
        }
    }

    private int mId;
    private String mTitle;
    private String mEqu;
    private IdiomBody[] mBody;

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getEqu() {
        return mEqu;
    }

    public IdiomBody[] getBody() {
        return mBody;
    }

    /**
     * 读音
     */
    public static class IdiomPron {
        /**
         * Used for JSON pron items. A null item gives null, which IdiomBody stores as a null array
         * slot.
         */
        static IdiomPron create(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            return new IdiomPron(obj);
        }

        /**
         * Entry-built pronunciations carry only pinyin. getLang and getScode return null for them,
         * whereas the JSON constructor always gives strings.
         */
        public IdiomPron(IdiomDataset.IdiomEntry entry) {
            mPinYin = entry.pinyin;
            mLang = null;
            mScode = null;
        }

        public IdiomPron() {
            mPinYin = "";
            mLang = null;
            mScode = null;
        }

        /**
         * Absent keys become empty strings through optString.
         */
        private IdiomPron(JSONObject json) {
            mPinYin = json.optString("pinyin");
            mLang = json.optString("lang");
            mScode = json.optString("scode");
        }

        private String mPinYin;
        private String mLang;
        private String mScode;

        public String getPinYin() {
            return mPinYin;
        }

        public String getLang() {
            return mLang;
        }

        public String getScode() {
            return mScode;
        }
    }

    /**
     * 图片
     */
    public static class IdiomImage {
        /**
         * Called only when IdiomBody found a non-null "img" object, so a body without an image
         * keeps a null mImage.
         */
        static IdiomImage create(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            return new IdiomImage(obj);
        }

        private IdiomImage(JSONObject json) {
            mTitle = json.optString("title");
            mUrl = json.optString("url");
        }

        private String mTitle;
        private String mUrl;

        public String getTitle() {
            return mTitle;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * 各种解释
     */
    public static class IdiomSense {
        /**
         * Returns null for a null object. IdiomBody only calls it when "sense" is present.
         */
        static IdiomSense create(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            return new IdiomSense(obj);
        }

        /**
         * Every array field is non-null after construction because both helpers return an empty
         * array for an absent key. Relation arrays may still hold null slots for items that are
         * not objects.
         */
        private IdiomSense(JSONObject json) {
            mAlso = getStringArray(json.optJSONArray("also"));
            mDef = getStringArray(json.optJSONArray("def"));
            mDiscr = getStringArray(json.optJSONArray("discr"));
            mSrc = getStringArray(json.optJSONArray("src"));
            mUsage = getStringArray(json.optJSONArray("usage"));
            mConj = getStringArray(json.optJSONArray("conj"));
            mNote = getStringArray(json.optJSONArray("note"));
            mExample = getStringArray(json.optJSONArray("example"));
            mSame = getIdiomRelate(json.optJSONArray("same"));
            mSyn = getIdiomRelate(json.optJSONArray("syn"));
            mAnt = getIdiomRelate(json.optJSONArray("ant"));
        }

        private String[] mAlso;
        private String[] mDef;
        private String[] mDiscr;
        private String[] mSrc;
        private String[] mUsage;
        private String[] mConj;
        private String[] mNote;
        private String[] mExample;
        private IdiomRelate[] mSame;
        private IdiomRelate[] mSyn;
        private IdiomRelate[] mAnt;

        public String[] getAlso() {
            return mAlso;
        }

        public String[] getDef() {
            return mDef;
        }

        public String[] getDiscr() {
            return mDiscr;
        }

        public String[] getSrc() {
            return mSrc;
        }

        public String[] getUsage() {
            return mUsage;
        }

        public String[] getConj() {
            return mConj;
        }

        public String[] getNote() {
            return mNote;
        }

        public String[] getExample() {
            return mExample;
        }

        public IdiomRelate[] getSame() {
            return mSame;
        }

        public IdiomRelate[] getSyn() {
            return mSyn;
        }

        public IdiomRelate[] getAnt() {
            return mAnt;
        }

        /**
         * Gives an empty array for null or empty input. Otherwise it copies each item through
         * optString in index order, so a three-item "def" yields a three-element array.
         */
        static private String[] getStringArray(JSONArray array) {
            if (array == null || array.length() == 0) {
                return new String[0];
            }
            String[] strArray = new String[array.length()];
            for (int i = 0; i < strArray.length; i++) {
                strArray[i] = array.optString(i);
            }
            return strArray;
        }

        /**
         * Keeps the input length. Items that are not JSON objects become null slots because
         * optJSONObject returns null and create passes it through.
         */
        static private IdiomRelate[] getIdiomRelate(JSONArray array) {
            if (array == null || array.length() == 0) {
                return new IdiomRelate[0];
            }
            IdiomRelate[] relates = new IdiomRelate[array.length()];
            for (int i = 0; i < relates.length; i++) {
                relates[i] = IdiomRelate.create(array.optJSONObject(i));
            }
            return relates;
        }
    }

    public static class IdiomRelate {
        /**
         * Null input gives null, which getIdiomRelate stores as a slot in the relation array.
         */
        static IdiomRelate create(JSONObject json) {
            if (json == null) {
                return null;
            }
            return new IdiomRelate(json);
        }

        private IdiomRelate(JSONObject json) {
            mId = json.optInt("id");
            mDef = json.optString("def");
            mScode = json.optString("scode");
        }

        private int mId;
        private String mDef;
        private String mScode;

        public int getId() {
            return mId;
        }

        public String getDef() {
            return mDef;
        }

        public String getScode() {
            return mScode;
        }
    }

    public static class IdiomBody {
        /**
         * Null items in a JSON "body" array map to null, so elements of getBody can be null for
         * JSON-built records.
         */
        static IdiomBody create(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            return new IdiomBody(obj);
        }

        /**
         * Overwrites word and pinyin, but seeds a pronunciation only when none exists. A JSON body
         * with two prons keeps both, while an entry with no prons gets one IdiomPron holding the
         * entry's pinyin and null lang and scode.
         */
        public void setEntry(IdiomDataset.IdiomEntry entry) {
            mWord = entry.calvera;
            mPinYin = entry.pinyin;
            if (mPron == null || mPron.length == 0) {
                IdiomPron pron = new IdiomPron();
                pron.mPinYin = entry.pinyin;
                mPron = new IdiomPron[1];
                mPron[0] = pron;
            }
        }

        /**
         * Builds the single-pronunciation body used by the entry path. Word comes from the entry's
         * calvera and pinyin from its pinyin.
         */
        private IdiomBody(IdiomDataset.IdiomEntry entry) {
            mWord = entry.calvera;
            mPinYin = entry.pinyin;
            mPron = new IdiomPron[1];
            mPron[0] = new IdiomPron(entry);
        }


        /**
         * Blank body for the placeholder detail. It still has one pronunciation so getPron()[0]
         * exists.
         */
        private IdiomBody() {
            mWord = "";
            mPinYin = "";
            mPron = new IdiomPron[1];
            mPron[0] = new IdiomPron();
        }

        /**
         * mPron stays null if "pron" is absent, and mImage and mSense stay null if their keys are
         * absent. Callers must null-check all three.
         */
        private IdiomBody(JSONObject json) {
            mWord = json.optString("word");
            mPinYin = json.optString("pinyin");
            JSONArray pronArray = json.optJSONArray("pron");
            if (pronArray != null) {
                mPron = new IdiomPron[pronArray.length()];
                for (int i = 0; i < mPron.length; i++) {
                    mPron[i] = IdiomPron.create(pronArray.optJSONObject(i));
                }
            }
            JSONObject imgObj = json.optJSONObject("img");
            if (imgObj != null) {
                mImage = IdiomImage.create(imgObj);
            }
            JSONObject senseObj = json.optJSONObject("sense");
            if (senseObj != null) {
                mSense = IdiomSense.create(senseObj);
            }
        }

        private String mWord;
        private String mPinYin;
        private IdiomPron[] mPron;
        private IdiomImage mImage;
        private IdiomSense mSense;

        public String getWord() {
            return mWord;
        }

        public String getPinYin() {
            return mPinYin;
        }

        public IdiomPron[] getPron() {
            return mPron;
        }

        public IdiomImage getImage() {
            return mImage;
        }

        public IdiomSense getSense() {
            return mSense;
        }
    }
}
