/*
 * Keeps a string-to-int map under the "anchor" key of a JSON root object, and creates that object
 * when the root lacks it, so put and get work on the live tree. toJson returns that same root, so
 * values stored with put show up in it without any copy step.
 */
package com.gardetec.dict.dataset;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorDataset {
    JSONObject mRoot;

    JSONObject mAnchor;

    static AnchorDataset create(JSONObject json) {
        AnchorDataset dataset;
        if(json == null) {
            dataset = new AnchorDataset();
        } else {
            dataset = new AnchorDataset(json);
        }
        return dataset;
    }

    AnchorDataset() {
        mRoot = new JSONObject();
        mAnchor = new JSONObject();
        try {
            mRoot.put("anchor", mAnchor);
        } catch (JSONException e) {
        }
    }

    AnchorDataset(JSONObject root) {
        mRoot = root;
        mAnchor = mRoot.optJSONObject("anchor");
        if(mAnchor == null) {
            mAnchor = new JSONObject();
            try {
                mRoot.put("anchor", mAnchor);
            } catch (JSONException e) {
            }
        }
    }


    JSONObject toJson() {
        return mRoot;
    }


    public void put(String key, int id) {
        try {
            mAnchor.put(key, id);
        } catch (JSONException e) {
        }
    }

    public int get(String key) {
        // Missing keys, or values that cannot be read as an int, give -1.
        return mAnchor.optInt(key, -1);
    }
}
