/*
 * Holds a list of idiom ids plus one remembered id, read from and written to JSON under the keys
 * "array" and "last_id", which create and toJson share so a saved object reads back the same.
 * random shuffles the held array in place, and getArray hands out that same array, so a caller
 * sees the new order.
 */
package com.gardetec.dict.dataset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * A list of idiom ids ("array") and the id last shown ("last_id"): the common idioms of
 * common.json, or a saved slideshow order.
 */
public class CommonDataset {
	int mLastId;
	int[] mArray;

	/**
	 * A null object, a missing "array" or a non-integer entry falls back to empty or 0 instead of
	 * failing.
	 */
	static CommonDataset create(JSONObject obj) {
		if (obj == null) {
			return new CommonDataset(0, new int[0]);
		}
		JSONArray array = obj.optJSONArray("array");
		int len = array == null ? 0 : array.length();
		int[] ids = new int[len];
		for (int i = 0; i < len; i++) {
			ids[i] = array.optInt(i, 0);
		}
		return new CommonDataset(obj.optInt("last_id", 0), ids);
	}

	public CommonDataset(int lastId, int[] array) {
		mLastId = lastId;
		mArray = array;
	}

	public int[] getArray() {
		return mArray;
	}

	public int getLastId() {
		return mLastId;
	}

	public int size() {
		return mArray.length;
	}

	/**
	 * Shuffles the ids in place.
	 */
	public void random() {
		random(mArray);
	}

	public static void random(int[] array) {
		Random random = new Random();
		// Fisher–Yates: for length 3, i=2 swaps with any of 0..2, then i=1 with 0..1; arrays of 0
		// or 1 ids are left as they are.
		for (int i = array.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int tmp = array[i];
			array[i] = array[j];
			array[j] = tmp;
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("last_id", mLastId);
		JSONArray array = new JSONArray();
		for (int id : mArray) {
			array.put(id);
		}
		obj.put("array", array);
		return obj;
	}
}
