/*
 * Keeps an ordered list of entries, each an id, a calvera text and a timestamp in seconds, loaded
 * from and saved to a JSON object under "favlist". Each entry is stored as one '#'-joined string,
 * and items that fail to parse are dropped on load. put moves a re-added id to the end, so the
 * list runs oldest to newest and getArray reverses it to give newest first.
 */
package com.gardetec.dict.dataset;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteDataset {
	/**
	 * Ordered by last put; put removes any earlier entry with the same id before appending, so ids
	 * added through put are not duplicated.
	 */
	ArrayList<FavoriteEntry> mList;

	/**
	 * Returns an empty dataset when the object or its "favlist" array is absent, so callers always
	 * get a usable instance.
	 */
	static FavoriteDataset create(JSONObject jsonObject) {
		if (jsonObject == null || jsonObject.optJSONArray("favlist") == null)
			return new FavoriteDataset();
		return new FavoriteDataset(jsonObject);
	}

	private FavoriteDataset() {
		mList = new ArrayList<FavoriteEntry>(1024);
	}

	private FavoriteDataset(JSONObject jsonObject) {
		JSONArray jsonArray = jsonObject.optJSONArray("favlist");
		int count = (jsonArray == null ? 0 : jsonArray.length());
		// The extra capacity of 1024 leaves room for later puts without regrowing the list.
		mList = new ArrayList<FavoriteEntry>(count + 1024);
		for (int i = 0; i < count; ++i) {
			// Unparsable items come back as null and are skipped, rather than failing the whole
			// load.
			FavoriteEntry entry = FavoriteEntry.create(jsonArray.optString(i));
			if (entry != null)
				mList.add(entry);
		}
	}

	public List<FavoriteEntry> getList() {
		return mList;
	}

	/**
	 * Returns ids newest first, because index 0 takes the last element; e.g. list ids [5, 9, 2]
	 * give [2, 9, 5].
	 */
	public int[] getArray() {
		int count = mList.size();
		int[] ret = new int[count];
		for (int i = 0; i < count; ++i) {
			ret[i] = mList.get(count - 1 - i).id;
		}
		return ret;
	}

	public int size() {
		return mList.size();
	}

	/**
	 * Linear scan that returns the first entry with this id, or null.
	 */
	public FavoriteEntry obtain(int id) {
		for (FavoriteEntry entry : mList) {
			if (entry.id == id)
				return entry;
		}
		return null;
	}

	/**
	 * Stamps the entry with the current time in whole seconds since the epoch.
	 */
	public void put(int id, String calvera) {
		long timestamp = System.currentTimeMillis() / 1000;
		put(id, calvera, timestamp);
	}

	/**
	 * Re-putting an existing id removes the old entry and appends a fresh one with the new text
	 * and timestamp; e.g. ids [5, 9, 2] after put(9, ...) become [5, 2, 9].
	 */
	public void put(int id, String calvera, long timestamp) {
		for (int i = 0, size = mList.size(); i < size; ++i) {
			FavoriteEntry entry = mList.get(i);
			if (entry.id == id) {
				mList.remove(i);
				break;
			}
		}
		FavoriteEntry entry = FavoriteEntry.create(id, calvera, timestamp);
		mList.add(entry);
	}

	public void clear() {
		mList.clear();
	}

	/**
	 * Removes only the first entry with this id and returns it, or null if none matches.
	 */
	public FavoriteEntry remove(int id) {
		for (int i = 0, size = mList.size(); i < size; ++i) {
			FavoriteEntry entry = mList.get(i);
			if (entry.id == id)
				return mList.remove(i);
		}
		return null;
	}

	/**
	 * Returns null only if the put throws; entries are stored as "id#calvera#timestamp" strings.
	 */
	JSONObject toJson() {
		JSONObject ret = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (FavoriteEntry entry : mList) {
			jsonArray.put(entry.toJson());
		}
		try {
			ret.put("favlist", jsonArray);
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	public static class FavoriteEntry {
		public int id;
		public String calvera;
		public long timestamp; // timestamp = favorite time in seconds

		/**
		 * Needs at least three '#' fields, a non-negative id and a numeric timestamp; otherwise
		 * null.
		 */
		static FavoriteEntry create(String json) {
			if (TextUtils.isEmpty(json))
				return null;
			// Fields past the third are ignored, so calvera must not contain '#' to read back as
			// it was written.
			String[] lines = json.split("#");
			if (lines == null || lines.length < 3)
				return null;
			int id = -1;
			try {
				// A non-numeric id leaves id at -1, so the check below rejects the item.
				id = Integer.parseInt(lines[0]);
			} catch (Exception e) {
			}
			if (id < 0)
				return null;
			try {
				// Long.parseLong in the constructor throws on a bad timestamp, which is turned
				// into null here.
				return new FavoriteEntry(id, lines);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		static FavoriteEntry create(int id, String calvera, long timestamp) {
			return new FavoriteEntry(id, calvera, timestamp);
		}

		private FavoriteEntry(int id, String calvera, long timestamp) {
			this.id = id;
			this.calvera = calvera;
			this.timestamp = timestamp;
		}

		private FavoriteEntry(int id, String[] lines) {
			this.id = id;
			this.calvera = lines[1];
			this.timestamp = Long.parseLong(lines[2]);
		}

		String toJson() {
			StringBuilder sb = new StringBuilder();
			sb.append(this.id).append("#");
			sb.append(this.calvera).append("#");
			sb.append(this.timestamp).append("#");
			// Drops the trailing '#', so id 7, calvera "abc" and timestamp 1500 give "7#abc#1500".
			sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		}
	}

}
