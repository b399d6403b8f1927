/*
 * Keeps an ordered list of entries, each an id, a calvera text and a timestamp in seconds, loaded
 * from and saved to a JSON object under "historylist" as '#'-joined strings. put drops an earlier
 * entry with the same calvera and appends a new one stamped with the current time, so the list
 * runs oldest to newest and getArray reverses it. Stored items that cannot be parsed are skipped
 * on load.
 */
package com.gardetec.dict.dataset;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryDataset {
	/**
	 * Entries added through put are unique by calvera, ignoring case; ids are not checked for
	 * repeats.
	 */
	ArrayList<HistoryEntry> mList;

	/**
	 * Returns an empty dataset when the object or its "historylist" array is absent.
	 */
	static HistoryDataset create(JSONObject jsonObject) {
		if (jsonObject == null || jsonObject.optJSONArray("historylist") == null)
			return new HistoryDataset();
		return new HistoryDataset(jsonObject);
	}

	private HistoryDataset() {
		mList = new ArrayList<HistoryEntry>(1024);
	}

	private HistoryDataset(JSONObject jsonObject) {
		JSONArray jsonArray = jsonObject.optJSONArray("historylist");
		int count = (jsonArray == null ? 0 : jsonArray.length());
		// The extra capacity of 1024 leaves room for later puts without regrowing the list.
		mList = new ArrayList<HistoryEntry>(count + 1024);
		for (int i = 0; i < count; ++i) {
			HistoryEntry entry = HistoryEntry.create(jsonArray.optString(i));
			if (entry != null)
				mList.add(entry);
		}
	}

	public List<HistoryEntry> getList() {
		return mList;
	}

	/**
	 * Returns ids newest first; e.g. list ids [3, 8, 1] give [1, 8, 3].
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

	public HistoryEntry obtain(int id) {
		for (HistoryEntry entry : mList) {
			if (entry.id == id)
				return entry;
		}
		return null;
	}

	/**
	 * Matching is on calvera, ignoring case, not on id; e.g. putting id 4 with the same text as an
	 * earlier entry with id 7 removes that entry and appends id 4 at the end.
	 */
	public void put(int id, String calvera) {
		for (int i = 0, size = mList.size(); i < size; ++i) {
			HistoryEntry entry = mList.get(i);
			if (entry.calvera.equalsIgnoreCase(calvera)) {
				mList.remove(i);
				break;
			}
		}
		long timestamp = System.currentTimeMillis() / 1000;
		HistoryEntry entry = new HistoryEntry(id, calvera, timestamp);
		mList.add(entry);
	}

	public void clear() {
		mList.clear();
	}

	/**
	 * Removes only the first entry with this id and returns it, or null.
	 */
	public HistoryEntry remove(int id) {
		for (int i = 0, size = mList.size(); i < size; ++i) {
			HistoryEntry entry = mList.get(i);
			if (entry.id == id)
				return mList.remove(i);
		}
		return null;
	}

	/**
	 * Returns null only if the put throws; each entry becomes "id#calvera#timestamp".
	 */
	JSONObject toJson() {
		JSONObject ret = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (HistoryEntry entry : mList) {
			jsonArray.put(entry.toJson());
		}
		try {
			ret.put("historylist", jsonArray);
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	public static class HistoryEntry {
		public int id;
		public String calvera;
		public long timestamp; // timestamp = history time in seconds

		/**
		 * At least three '#' fields, a non-negative id and a numeric timestamp are required;
		 * otherwise null.
		 */
		static HistoryEntry create(String json) {
			if (TextUtils.isEmpty(json))
				return null;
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
				// A bad timestamp makes Long.parseLong throw, which is turned into null here.
				return new HistoryEntry(id, lines);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		private HistoryEntry(int id, String calvera, long timestamp) {
			this.id = id;
			this.calvera = calvera;
			this.timestamp = timestamp;
		}

		private HistoryEntry(int id, String[] lines) {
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
