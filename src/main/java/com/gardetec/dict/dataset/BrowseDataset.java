package com.gardetec.dict.dataset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ids of the idioms read in the detail screen, oldest first; reading one again moves it to
 * the end.
 */
public class BrowseDataset {
	ArrayList<Integer> mList = new ArrayList<>();

	static BrowseDataset create(JSONObject obj) {
		BrowseDataset ds = new BrowseDataset();
		// A missing object or a missing "browselist" array gives an empty history. optInt reads a
		// non-number entry as 0.
		JSONArray array = obj == null ? null : obj.optJSONArray("browselist");
		int len = array == null ? 0 : array.length();
		for (int i = 0; i < len; i++) {
			ds.mList.add(array.optInt(i));
		}
		return ds;
	}

	public void put(int id) {
		// Integer.valueOf makes this remove the value rather than the element at index id, so
		// reading an idiom again moves it instead of listing it twice.
		mList.remove(Integer.valueOf(id));
		mList.add(id);
	}

	/**
	 * The ids newest first.
	 */
	public int[] getArray() {
		int count = mList.size();
		int[] ret = new int[count];
		for (int i = 0; i < count; ++i) {
			// Reversed copy, e.g. a list of [3, 7, 9] gives [9, 7, 3].
			ret[i] = mList.get(count - 1 - i);
		}
		return ret;
	}

	public int getHistoryCount() {
		return mList.size();
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("browselist", new JSONArray(mList));
		} catch (JSONException e) {
			return null;
		}
		return obj;
	}
}
