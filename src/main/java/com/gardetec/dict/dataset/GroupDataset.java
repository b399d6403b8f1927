/*
 * Groups integer ids under ordered lists of condition strings read from a "grouplist" JSON array,
 * and builds a tree of catalogs from those lists. Loading parses each group, pads every condition
 * list to the length of the longest one (the depth), then inserts each padded list as a path below
 * an unnamed root catalog. Queries match a caller's condition prefix against the groups, or scan
 * the groups for an id to return its conditions or display names.
 */
package com.gardetec.dict.dataset;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 某些条件可能不存在，但条目不应为空。同一条目的所有条件最大长度相同。
public class GroupDataset {

	/**
	 * This condition value is kept out of each group's display name list.
	 */
	static final String WORD_OTHER = "其他";

	public static enum GroupType {
		Pinyin, Stroke, Category, Count
	}

	public static class GroupEntry {
		/**
		 * After loading, format pads this list to the dataset depth.
		 */
		public ArrayList<String> mCondition;
		public int[] mArray;

		/**
		 * Distinct conditions kept for display, built once in the constructor.
		 */
		ArrayList<String> mNameList;

		/**
		 * Returns null unless both "condition" and "array" are present and non-empty, which keeps
		 * mCondition and mArray non-empty for format and toString.
		 */
		static GroupEntry create(JSONObject jsonObject) {
			if (jsonObject == null)
				return null;
			if (jsonObject.optJSONArray("condition") == null
					| jsonObject.optJSONArray("array") == null)
				return null;
			JSONArray arrCond = jsonObject.optJSONArray("condition");
			JSONArray arrIdiom = jsonObject.optJSONArray("array");
			if (arrCond == null || arrCond.length() == 0)
				return null;
			if (arrIdiom == null || arrIdiom.length() == 0)
				return null;
			return new GroupEntry(arrCond, arrIdiom);
		}

		private GroupEntry(JSONArray arrCond, JSONArray arrIdiom) {
			int count = (arrCond == null ? 0 : arrCond.length());
			this.mCondition = new ArrayList<String>(count + 1);
			for (int i = 0; i < count; ++i) {
				String condition = arrCond.optString(i);
				this.mCondition.add(condition);
			}
			count = (arrIdiom == null ? 0 : arrIdiom.length());
			this.mArray = new int[count];
			for (int i = 0; i < count; ++i) {
				// optInt gives 0 for a missing or non-numeric element.
				int id = arrIdiom.optInt(i);
				this.mArray[i] = id;
			}

			// prefill group name list
			this.mNameList = new ArrayList<String>(this.mCondition.size());
			// Skips WORD_OTHER, exact repeats and any condition that is a substring of a name
			// already kept; e.g. ["ab", "b", "c"] keeps ["ab", "c"], but order matters, because
			// ["b", "ab"] keeps both.
			for (String s : this.mCondition) {
				if (s.equals(WORD_OTHER) || (this.mNameList.indexOf(s) >= 0))
					continue;
				boolean included = false;
				for (String t : this.mNameList) {
					if (t.indexOf(s) >= 0) {
						included = true;
						break;
					}
				}
				if (!included)
					this.mNameList.add(s);
			}
		}

		/**
		 * Returns this when condition is a case-insensitive prefix of mCondition, or when it is
		 * null or empty, otherwise null; e.g. mCondition ["A", "B"] accepts ["a"] and ["A", "b"]
		 * but rejects ["B"] or any three-item list.
		 */
		public GroupEntry accept(List<String> condition) {
			if (condition != null && !condition.isEmpty()) {
				if (condition.size() > this.mCondition.size())
					return null;
				for (int i = 0, ie = condition.size(); i < ie; ++i) {
					if (!this.mCondition.get(i).equalsIgnoreCase(
							condition.get(i)))
						return null;
				}
			}
			return this;
		}

		/**
		 * Repeats the last condition until the list reaches depth, so ["x"] with depth 3 becomes
		 * ["x", "x", "x"]; this needs a non-empty list, which create ensures.
		 */
		void format(int depth) {
			while (this.mCondition.size() < depth) {
				this.mCondition.add(this.mCondition.get(this.mCondition.size() - 1)); // add
																						// last
																						// condition
			}
		}

		/**
		 * Linear scan giving the first position of the id in mArray, or -1.
		 */
		int indexOf(int idiomId) {
			for (int i = 0, ie = mArray.length; i < ie; ++i)
				if (mArray[i] == idiomId)
					return i;
			return -1;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(super.toString());
			sb.append('[');
			for (String s : this.mCondition) {
				sb.append(s);
				sb.append(", ");
			}
			// Shows only the first id; entries made by create always have at least one.
			sb.append(this.mArray[0]);
			sb.append(']');
			return sb.toString();
		}
	}

	public static class GroupCatalog {
		public String mName;
		/**
		 * Children in insertion order; mMap indexes the same children by name.
		 */
		public ArrayList<GroupCatalog> mList;
		public HashMap<String, GroupCatalog> mMap;

		public GroupCatalog(String name) {
			mName = name;
			mList = new ArrayList<GroupCatalog>(29);
			mMap = new HashMap<String, GroupCatalog>(29);
		}

		/**
		 * Walks down one level per condition, using at most the first size items; returns this for
		 * a null or empty list and null as soon as a name has no child. E.g. ["A", "B", "C"] with
		 * size 2 looks up only A, then B.
		 */
		public GroupCatalog get(List<String> condition, int size) {
			if (condition == null || condition.isEmpty())
				return this;
			size = condition.size() > size ? size : condition.size();
			GroupCatalog catalog = this;
			for (int i = 0; i < size; ++i) {
				String s = condition.get(i);
				catalog = catalog.mMap.get(s);
				if (catalog == null)
					break;
			}
			return catalog;
		}

		public GroupCatalog get(String condition) {
			if (TextUtils.isEmpty(condition))
				return null;
			return this.mMap.get(condition);
		}

		/**
		 * The first child put under a given name wins, and later ones with that name are ignored.
		 */
		public void put(GroupCatalog catalog) {
			GroupCatalog another = this.mMap.get(catalog.mName);
			if (another != null)
				return;
			this.mList.add(catalog);
			this.mMap.put(catalog.mName, catalog);
		}
	}

	GroupType mType;
	ArrayList<GroupEntry> mList;
	GroupCatalog mCatalog;
	/**
	 * Length of the longest condition list; it is 0 when there is no "grouplist" and -1 when the
	 * array holds no valid group.
	 */
	int mDepth;

	static GroupDataset create(GroupType type, JSONObject jsonObject) {
		if (jsonObject == null || jsonObject.optJSONArray("grouplist") == null)
			return new GroupDataset(type);
		return new GroupDataset(type, jsonObject);
	}

	private GroupDataset(GroupType type) {
		mType = type;
		mList = new ArrayList<GroupEntry>();
		mCatalog = new GroupCatalog("");
		mDepth = 0;
	}

	private GroupDataset(GroupType type, JSONObject jsonObject) {
		mType = type;
		JSONArray jsonArray = jsonObject.optJSONArray("grouplist");
		int count = jsonArray == null ? 0 : jsonArray.length();
		mList = new ArrayList<GroupEntry>(count + 1);
		for (int i = 0; i < count; ++i) {
			GroupEntry entry = GroupEntry.create(jsonArray.optJSONObject(i));
			if (entry != null) {
				mList.add(entry);
			}
		}

		// The maximum length is found first so every entry can be padded to it, which gives every
		// catalog path the same number of levels.
		int depth = -1;
		for (GroupEntry e : mList) {
			if (e.mCondition.size() > depth)
				depth = e.mCondition.size();
		}

		for (GroupEntry e : mList) {
			e.format(depth);
		}

		mDepth = depth;

		// generate catalog tree
		mCatalog = new GroupCatalog("");
		// Each padded condition list becomes a root-to-leaf path; existing nodes are reused, so
		// groups with equal leading conditions share branches.
		for (GroupEntry e : mList) {
			List<String> condition = e.mCondition;
			GroupCatalog catalog = mCatalog;
			for (String s : condition) {
				GroupCatalog curr = catalog.get(s);
				if (curr == null) {
					curr = new GroupCatalog(s);
					catalog.put(curr);
				}
				catalog = curr;
			}
		}
	}

	public GroupType getType() {
		return mType;
	}

	/**
	 * Name list of the first group that contains the id, or null when no group does.
	 */
	public List<String> getCategory(int idiomId) {
		for (GroupEntry e : mList) {
			if (e.indexOf(idiomId) >= 0)
				return e.mNameList;
		}
		return null;
	}

	/**
	 * Returns the group's own list rather than a copy, so changing it changes how that group
	 * matches.
	 */
	public ArrayList<String> getCondition(int idiomId) {
		for (GroupEntry e : mList) {
			if (e.indexOf(idiomId) >= 0)
				return e.mCondition;
		}
		return null;
	}

	public List<GroupEntry> getList() {
		return mList;
	}

	/**
	 * All groups that accept the prefix, in load order; a null or empty category returns every
	 * group.
	 */
	public List<GroupEntry> getList(List<String> category) {
		ArrayList<GroupEntry> ret = new ArrayList<GroupEntry>();
		for (GroupEntry entry : mList) {
			if (entry.accept(category) != null)
				ret.add(entry);
		}
		return ret;
	}

	/**
	 * First group in load order that accepts the condition, or null.
	 */
	public GroupEntry peekGroup(List<String> condition) {
		for (GroupEntry entry : mList) {
			if (entry.accept(condition) != null)
				return entry;
		}
		return null;
	}

	public GroupCatalog getCatalog() {
		return mCatalog;
	}

	public int getDepth() {
		return mDepth;
	}
}
