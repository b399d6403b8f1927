/*
 * Holds entries (id, calvera, pinyin) parsed from an "idiomlist" JSON array, keeping them both in
 * a list for index order and text scans and in a SparseArray keyed by id. A dataset can be built
 * on a dependency and take pinyin from it for the ids they share. Lookups go by id, by substring
 * of calvera, or by prefix of a toneless pinyin string that getPy computes once per entry and
 * caches. getDetail tries an external-storage archive, then a stream, then the data manager's
 * accessor, and records a failed source with an invalid marker so later calls skip it.
 */
package com.gardetec.dict.dataset;

import android.text.TextUtils;
import android.util.SparseArray;

import com.calvera.byzm.App;
import com.gardetec.archive.ArchiveFile;
import com.gardetec.archive.ArchiveStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdiomDataset {

	public static final class IdiomEntry {

		public int id;
		public String calvera;
		public String pinyin;
		/**
		 * Starts null and is filled lazily by getPy or copied from a dependency.
		 */
		public String py; // remove all tone symbols from pinyin
		public int mUserData;

		/**
		 * Missing fields become empty strings; only a negative or unparsable id makes the item
		 * rejected.
		 */
		static IdiomEntry create(String json) {
			String[] tokens = json.split("#");
			int id = -1;
			try {
				id = Integer.parseInt(tokens[0]);
			} catch (Exception e) {
			}
			if (id < 0)
				return null;
			return new IdiomEntry(id, tokens);
		}

		IdiomEntry(int id, String[] tokens) {
			this.id = id;
			this.calvera = tokens.length > 1 ? tokens[1] : "";
			this.pinyin = tokens.length > 2 ? tokens[2] : "";
			this.py = null;
		}

		@Override
		public String toString() {
			return "IdiomEntry [id=" + id + ", calvera=" + calvera + ", pinyin=" + pinyin + ", py=" + py + "]";
		}

	}

	private ArchiveStream mStream;
	private ArchiveFile mArchive;

	private ArrayList<IdiomEntry> mList;
	private SparseArray<IdiomEntry> mMap;

	static IdiomDataset create(JSONObject jsonObject) {
		if (jsonObject == null || jsonObject.optJSONArray("idiomlist") == null)
			return new IdiomDataset();
		return new IdiomDataset(jsonObject);
	}

	/**
	 * Without an "idiomlist" array the dependency itself is returned, not a new dataset; with one,
	 * a new dataset is built and filled from the dependency.
	 */
	static IdiomDataset create(JSONObject jsonObject, IdiomDataset depends) {
		if (jsonObject == null || jsonObject.optJSONArray("idiomlist") == null) {
			return (depends != null) ? depends : new IdiomDataset();
		}
		return (depends != null) ? new IdiomDataset(jsonObject, depends) : new IdiomDataset(jsonObject);
	}

	private IdiomDataset() {
		mList = new ArrayList<IdiomEntry>();
		mMap = new SparseArray<IdiomEntry>();
	}

	private IdiomDataset(JSONObject jsonObject) {
		JSONArray jsonArray = jsonObject.optJSONArray("idiomlist");
		// jsonArray is non-null here because create checks for it first.
		int count = jsonArray.length();
		mList = new ArrayList<IdiomEntry>(count + 1);
		mMap = new SparseArray<IdiomEntry>(count + 1);
		for (int i = 0; i < count; ++i) {
			IdiomEntry entry = IdiomEntry.create(jsonArray.optString(i));
			if (entry != null) {
				mList.add(entry);
				// A later item with the same id replaces the earlier one in mMap, while both stay
				// in mList.
				mMap.put(entry.id, entry);
			}
		}
	}

	/**
	 * This dataset's calvera is kept unless it is empty; pinyin and py always come from the
	 * dependency for ids it has, overriding the values parsed here.
	 */
	private IdiomDataset(JSONObject jsonObject, IdiomDataset depends) {
		this(jsonObject);
		for (IdiomEntry entry : mList) {
			IdiomEntry depend = depends.obtain(entry.id);
			if (depend == null)
				continue;
			entry.calvera = TextUtils.isEmpty(entry.calvera) ? depend.calvera : entry.calvera;
			entry.pinyin = depend.pinyin;
			entry.py = depend.py;
		}
	}

	public IdiomDetail getDetail(int id) {
		IdiomDetail detail = null;

		// detail archive on external storage
		if (App.dataAccessor().hasExternalStorage()) {
			// A missing archive is recorded as ArchiveFile.invalid so it is not requested again.
			if (mArchive == null) {
				mArchive = App.dataAccessor().getIdiomDetailFile();
				mArchive = (mArchive == null) ? ArchiveFile.invalid : mArchive;
			}
			if (mArchive != null && mArchive != ArchiveFile.invalid) {
				detail = App.dataAccessor().getIdiomDetail(mArchive, id);
			}
			// A single miss marks the archive invalid, so later calls for any id go straight to
			// the stream and the accessor.
			if (detail == null)
				mArchive = ArchiveFile.invalid;
		}

		// detail archive stream
		if (detail == null) {
			if (mStream == null) {
				mStream = App.dataAccessor().getIdiomDetailStream();
				mStream = (mStream == null) ? ArchiveStream.invalid : mStream;
			}
			if (mStream != null && mStream != ArchiveStream.invalid) {
				detail = App.dataAccessor().getIdiomDetail(mStream, id);
			}
			// As with the archive, one miss makes later calls skip the stream.
			if (detail == null)
				mStream = ArchiveStream.invalid;
		}

		// detail from the data manager's accessor
		if (detail == null) {
			detail = App.dataMgr().accessor().getIdiomDetail(id);
		}

		// The entry is null for an unknown id; it is attached to the fetched detail or used to
		// build a detail when every source failed.
		IdiomEntry entry = obtain(id);
		if (detail == null) {
			detail = IdiomDetail.create(entry);
		} else {
			detail.setEntry(entry);
		}
		return detail;
	}

	public IdiomEntry get(int index) {
		// Out-of-range indexes give null instead of throwing.
		if (index < 0 || index >= mList.size())
			return null;
		return mList.get(index);
	}

	public int size() {
		return mList.size();
	}

	public IdiomEntry obtain(int id) {
		return mMap.get(id);
	}

	/**
	 * First entry in list order whose calvera equals the text, ignoring case.
	 */
	public IdiomEntry obtain(String calvera) {
		for (IdiomEntry entry : mList) {
			if (entry.calvera.equalsIgnoreCase(calvera)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * First entry in list order whose calvera has the given length and whose pinyin splits on
	 * single spaces into exactly four tokens; null if none does.
	 */
	public IdiomEntry obtainFirst(int length) {
		for (IdiomEntry entry : mList) {
			if (entry.calvera.length() != length)
				continue;
			String[] tokens = entry.pinyin.split(" ");
			if (tokens.length != 4)
				continue;
			return entry;
		}
		return null;
	}

	public List<IdiomEntry> queryByHanzi(String key) {
		ArrayList<IdiomEntry> result = new ArrayList<IdiomEntry>(1024);
		queryByHanzi(key, result);
		return result;
	}

	/**
	 * Clears out and fills it with entries whose calvera contains key; returns -1 for a null out,
	 * 0 for an empty key, otherwise the number of matches.
	 */
	public int queryByHanzi(String key, List<IdiomEntry> out) {
		if (out == null)
			return -1;
		out.clear();
		if (TextUtils.isEmpty(key))
			return 0;
		for (IdiomEntry calvera : mList) {
			int index = calvera.calvera.indexOf(key);
			if (index < 0)
				continue;
			out.add(calvera);
		}
		return out.size();
	}

	public List<IdiomEntry> queryByPy(String key) {
		ArrayList<IdiomEntry> result = new ArrayList<IdiomEntry>(1024);
		queryByPy(key, result);
		return result;
	}

	/**
	 * Prefix match against the toneless pinyin, so the key has to be lowercase without tone marks;
	 * e.g. key "yima" matches py "yimadangxian".
	 */
	public int queryByPy(String key, List<IdiomEntry> out) {
		if (out == null)
			return -1;
		out.clear();
		if (TextUtils.isEmpty(key))
			return 0;
		for (IdiomEntry calvera : mList) {
			String py = getPy(calvera);
			if (py.startsWith(key)) {
				out.add(calvera);
			}
		}
		return out.size();
	}

	/**
	 * Builds the toneless form once and caches it in entry.py: spaces and the full-width comma are
	 * dropped, a to z are kept, toned vowels become their base letter, the ü forms become v, and
	 * any other character, such as capitals or digits, is dropped. E.g. "yī mǎ dāng xiān" gives
	 * "yimadangxian".
	 */
	String getPy(IdiomEntry entry) {
		if (entry.py != null)
			return entry.py;
		// The table is built on first use and then kept for the life of the dataset.
		if (mSymbolMap == null) {
			mSymbolMap = new HashMap<Character, Character>();
			mSymbolMap.put(Character.valueOf('ā'), Character.valueOf('a'));
			mSymbolMap.put(Character.valueOf('á'), Character.valueOf('a'));
			mSymbolMap.put(Character.valueOf('â'), Character.valueOf('a'));
			mSymbolMap.put(Character.valueOf('à'), Character.valueOf('a'));
			mSymbolMap.put(Character.valueOf('ǎ'), Character.valueOf('a'));
			mSymbolMap.put(Character.valueOf('ē'), Character.valueOf('e'));
			mSymbolMap.put(Character.valueOf('é'), Character.valueOf('e'));
			mSymbolMap.put(Character.valueOf('ê'), Character.valueOf('e'));
			mSymbolMap.put(Character.valueOf('è'), Character.valueOf('e'));
			mSymbolMap.put(Character.valueOf('ě'), Character.valueOf('e'));
			mSymbolMap.put(Character.valueOf('ī'), Character.valueOf('i'));
			mSymbolMap.put(Character.valueOf('í'), Character.valueOf('i'));
			mSymbolMap.put(Character.valueOf('î'), Character.valueOf('i'));
			mSymbolMap.put(Character.valueOf('ì'), Character.valueOf('i'));
			mSymbolMap.put(Character.valueOf('ǐ'), Character.valueOf('i'));
			mSymbolMap.put(Character.valueOf('ō'), Character.valueOf('o'));
			mSymbolMap.put(Character.valueOf('ó'), Character.valueOf('o'));
			mSymbolMap.put(Character.valueOf('ô'), Character.valueOf('o'));
			mSymbolMap.put(Character.valueOf('ò'), Character.valueOf('o'));
			mSymbolMap.put(Character.valueOf('ǒ'), Character.valueOf('o'));
			mSymbolMap.put(Character.valueOf('ū'), Character.valueOf('u'));
			mSymbolMap.put(Character.valueOf('ú'), Character.valueOf('u'));
			mSymbolMap.put(Character.valueOf('û'), Character.valueOf('u'));
			mSymbolMap.put(Character.valueOf('ù'), Character.valueOf('u'));
			mSymbolMap.put(Character.valueOf('ǔ'), Character.valueOf('u'));
			mSymbolMap.put(Character.valueOf('ü'), Character.valueOf('v'));
			mSymbolMap.put(Character.valueOf('ǖ'), Character.valueOf('v'));
			mSymbolMap.put(Character.valueOf('ǘ'), Character.valueOf('v'));
			mSymbolMap.put(Character.valueOf('ǚ'), Character.valueOf('v'));
			mSymbolMap.put(Character.valueOf('ǜ'), Character.valueOf('v'));
		}
		if (mSymbolBuilder == null) {
			mSymbolBuilder = new StringBuilder(128);
		}
		// The builder is shared between calls, so it is emptied before each use.
		mSymbolBuilder.delete(0, mSymbolBuilder.length());
		String pinyin = entry.pinyin;
		for (int i = 0, ie = pinyin.length(); i < ie; ++i) {
			char ch = pinyin.charAt(i);
			if (ch == ' ' || ch == '，')
				continue;
			if (ch >= 'a' && ch <= 'z') {
				mSymbolBuilder.append(ch);
				continue;
			}
			Character symbol = mSymbolMap.get(Character.valueOf(ch));
			if (symbol != null) {
				mSymbolBuilder.append(symbol);
			}
		}
		entry.py = mSymbolBuilder.toString();
		return entry.py;
	}

	private HashMap<Character, Character> mSymbolMap;
	private StringBuilder mSymbolBuilder;

}
