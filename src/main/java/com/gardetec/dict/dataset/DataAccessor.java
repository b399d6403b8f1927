/*
 * Loads the app's bundled JSON assets (idiom list, stories, common data, blanks, group indexes)
 * and its per-user JSON files (browse, favorites, history, anchors, blank history and review) into
 * dataset objects, and writes the user files back. Each getX(bOnce) builds a dataset and, when
 * bOnce is true, also stores it in the shared DataManager field reached through App.dataMgr(); the
 * save methods fall back to those same fields when passed null. Idiom and story details are read
 * by id from archive entries, either from an exported copy under getDocumentPath() or from an
 * ArchiveStream opened by the asset name. When isTraditional is true, asset names switch to ".tw"
 * variants and detail text is passed through ZHConverter. Read and write failures are swallowed,
 * so callers get null, or a dataset built from null JSON, instead of an exception.
 */
package com.gardetec.dict.dataset;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calvera.byzm.App;
import com.gardetec.archive.ArchiveEntry;
import com.gardetec.archive.ArchiveFile;
import com.gardetec.archive.ArchiveStream;
import com.gardetec.dict.utils.AssetUtil;
import com.spreada.utils.chinese.ZHConverter;
import com.tradplus.ads.common.serialization.JSON;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DataAccessor {
	/**
	 * Used both as the asset name and as the file name of its exported copy under
	 * getDocumentPath().
	 */
	public static final String assetIdiomDetail = "idioms_detail.zip";
	public static final String assetStoryDetail = "story_detail.zip";
	/**
	 * File name under getUserDir() shared by getAnchorDataset and saveAnchor, so the two must
	 * agree on it.
	 */
	public static final String saveAnchor = "anchor_data.json";
	
	/**
	 * Package-private; DataManager creates the instance that accessor() hands out.
	 */
	DataAccessor() {
	}
	
	/**
	 * The simplified list is always parsed first; for traditional locales the ".tw" list is then
	 * parsed and the first dataset is passed to IdiomDataset.create as a second argument.
	 * System.gc() is only requested on that traditional path, after both lists have been parsed.
	 */
	public IdiomDataset getIdiomDataset(boolean bOnce) {
		IdiomDataset ds = IdiomDataset.create(AssetUtil.readAssetToJSONObject(App.getContext(), "idiomlist.json", true));
		if (isTraditional(App.getContext())) {
			ds = IdiomDataset.create(AssetUtil.readAssetToJSONObject(App.getContext(), "idiomlist.tw.json", true), ds);
			System.gc();
		}
		if (bOnce) {
			App.dataMgr().mIdiomDs = ds;
		}
		return ds;
	}

	/**
	 * Unlike the form above, only one asset is read, chosen by locale, and the third flag is
	 * false; no simplified list is combined in.
	 */
	public IdiomDataset getIdiomDataset(String assetName, String traditionalName, boolean bOnce) {
		if (isTraditional(App.getContext())) {
			assetName = traditionalName;
		}
		IdiomDataset ds = IdiomDataset.create(AssetUtil.readAssetToJSONObject(App.getContext(), assetName, false));
		if (bOnce) {
			App.dataMgr().mIdiomDs = ds;
		}
		return ds;
	}
	
	public StoryDataset getStoryDataset(boolean bOnce) {
		StoryDataset ds = StoryDataset.create(AssetUtil.readAssetToJSONObject(App.getContext(), "story.json", false));
		if (bOnce) {
			App.dataMgr().mStoryDs = ds;
		}
		return ds;
	}
	
	public CommonDataset getCommonDataset(boolean bOnce) {
		CommonDataset ds = CommonDataset.create(AssetUtil.readAssetToJSONObject(App.getContext(), "common.json", false));
		if (bOnce) {
			App.dataMgr().mCommonDs = ds;
		}
		return ds;
	}

	/**
	 * Reads a named JSON file from the user directory; a missing, unreadable or invalid file gives
	 * null rather than an empty dataset.
	 */
	public CommonDataset getCommonDataset(String file) {
		File dir = getUserDir();
		File f = new File(dir, file);
		if (!f.exists()) {
			return null;
		}

		JSONObject json = null;
		try {
			byte[] bytes = FileUtils.readFileToByteArray(f);
			String str = new String(bytes, "utf-8");
			json = new JSONObject(str);
		} catch (IOException | JSONException e) {
		}
		return json == null ? null : CommonDataset.create(json);
	}

	/**
	 * Nothing is written for a null dataset or a null or empty array, so an existing file keeps
	 * its earlier contents in that case; JSON and write failures are also silent.
	 */
	public void saveCommonDataset(CommonDataset ds, String file) {
		if (ds == null || ds.getArray() == null || ds.getArray().length == 0)
			return;

		JSONObject json = null;
		try {
			json = ds.toJson();
		} catch (JSONException e) {
		}
		if (json == null) {
			return;
		}
		
		File dir = getUserDir();
		File f = new File(dir, file);
		try {
			byte[] bytes = json.toString().getBytes("utf-8");
			FileUtils.writeByteArrayToFile(f, bytes);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Each GroupType maps to one asset; traditional locales swap to ".tw" names except Count,
	 * which uses the same file either way. Count is the only type read with the error flag false.
	 * A type not listed leaves assetName null.
	 */
	GroupDataset getGroupDataset(GroupDataset.GroupType type) {
		String assetName = null;
		if (type == GroupDataset.GroupType.Pinyin) {
			assetName = "group/pinyin.json";
		} else if (type == GroupDataset.GroupType.Stroke) {
			assetName = "group/stroke.json";
		} else if (type == GroupDataset.GroupType.Category) {
			assetName = "group/category.json";
		} else if (type == GroupDataset.GroupType.Count) {
			assetName = "group/count.json";
		}

		boolean raiseErr = true;

		if (type == GroupDataset.GroupType.Count) {
			raiseErr = false;
		}

		if (isTraditional(App.getContext())) {
			if (type == GroupDataset.GroupType.Pinyin) {
				assetName = "group/pinyin.tw.json";
			} else if (type == GroupDataset.GroupType.Stroke) {
				assetName = "group/stroke.tw.json";
			} else if (type == GroupDataset.GroupType.Category) {
				assetName = "group/category.tw.json";
			} else if (type == GroupDataset.GroupType.Count) {
				assetName = "group/count.json";
			}
		}
		JSONObject json = AssetUtil.readAssetToJSONObject(App.getContext(), assetName, raiseErr);
		Log.e("json", JSON.toJSONString(json));
		return GroupDataset.create(type, json);
	}

	/**
	 * Returns an archive on the exported copy only when AssetFiles reports it present; an empty
	 * archive or any failure while opening gives null.
	 */
	ArchiveFile getIdiomDetailFile() {
		File zipFile = null;
		ArchiveFile zip = null;
		if (AssetFiles.isAssetExist(assetIdiomDetail)) {
			zipFile = new File(getDocumentPath(), assetIdiomDetail);
			try {
				zip = new ArchiveFile(zipFile);
				if (zip.size() == 0) {
					zip = null;
				}
			} catch (Exception e) {
			}
		}
		return zip;
	}

	/**
	 * Opens the archive by asset name without exporting it; an empty archive or a failure gives
	 * null.
	 */
	ArchiveStream getIdiomDetailStream() {
		ArchiveStream zip = null;
		try {
			zip = new ArchiveStream(assetIdiomDetail);
			if (zip.size() == 0) {
				zip = null;
			}
		} catch (Exception e) {
		}
		return zip;
	}

	/**
	 * If no export is present but the document directory exists, the asset is exported first. The
	 * entry name is the decimal id, for example id 42 reads entry "42", taken from the exported
	 * copy when present and otherwise from a stream. Each call opens and closes its own archive.
	 */
	IdiomDetail getIdiomDetail(int id) {
		if (!AssetFiles.isAssetExist(assetIdiomDetail) && getDocumentPath().exists()) {
			AssetFiles.exportAsset(assetIdiomDetail, assetIdiomDetail);
		}
		if (AssetFiles.isAssetExist(assetIdiomDetail)) {
			byte[] json = readArchive(assetIdiomDetail, String.valueOf(id));
			return getIdiomDetail(json);
		}
		byte[] json = readStream(assetIdiomDetail, String.valueOf(id));
		return getIdiomDetail(json);
	}

	/**
	 * Takes a caller-held archive so repeated lookups skip reopening it. A null or empty archive
	 * returns null, and a failed read passes null on, which also returns null.
	 */
	IdiomDetail getIdiomDetail(ArchiveFile zip, int id) {
		Log.e("tempIdiomDetail",""+id);
		byte[] json = null;
		if (zip == null || zip.size() == 0)
			return null;
		else {
			String entry = String.valueOf(id);
			try {
				json = zip.getData(entry);
			} catch (IOException e) {
			}
		}
		return getIdiomDetail(json);
	}

	/**
	 * Same flow as the ArchiveFile overload, reading the entry named by the decimal id from a
	 * stream.
	 */
	IdiomDetail getIdiomDetail(ArchiveStream zip, int id) {
		byte[] json = null;
		if (zip == null || zip.size() == 0)
			return null;
		else {
			String entry = String.valueOf(id);
			try {
				json = zip.getData(entry);
				Log.e("ArchiveStream zip",""+zip.size());
			} catch (IOException e) {
			}
		}
		return getIdiomDetail(json);
	}
	
	/**
	 * Bytes are decoded as UTF-8 and, for traditional locales, the whole text, keys included, goes
	 * through ZHConverter before parsing. A parse failure hands null to IdiomDetail.create.
	 */
	IdiomDetail getIdiomDetail(byte[] json) {
		if (json == null)
			return null;
		JSONObject jsonDetail = null;
		try {
			String str = new String(json, "utf-8");
			if (isTraditional(App.getContext())) {
				str = ZHConverter.convert(App.getContext(), str, 0);
			}
			jsonDetail = new JSONObject(str);
		} catch (UnsupportedEncodingException | JSONException e) {
		}
		return IdiomDetail.create(jsonDetail);
	}

	/**
	 * Same open-and-check pattern as getIdiomDetailStream, for the story archive.
	 */
	ArchiveStream getStoryDetailStream() {
		ArchiveStream zip = null;
		try {
			zip = new ArchiveStream(assetStoryDetail);
			if (zip.size() == 0) {
				zip = null;
			}
		} catch (Exception e) {
		}
		return zip;
	}

	/**
	 * Story entries carry a ".json" suffix, whereas idiom detail entries are the bare id.
	 */
	StoryDataset.StoryDetail getStoryDetail(ArchiveStream zip, int id) {
		byte[] json = null;
		if (zip == null || zip.size() == 0)
			return null;
		else {
			// ASCII digits whatever the locale, as in the archive's entry names, for example "42.json".
			String entry = String.format(Locale.US, "%d.json", id);
			try {
				json = zip.getData(entry);
			} catch (IOException e) {
			}
		}
		return getStoryDetail(json);
	}
	
	/**
	 * Same decode, convert and parse steps as idiom details, building a story detail instead.
	 */
	StoryDataset.StoryDetail getStoryDetail(byte[] json) {
		if (json == null)
			return null;
		JSONObject jsonDetail = null;
		try {
			String str = new String(json, "utf-8");
			if (isTraditional(App.getContext())) {
				str = ZHConverter.convert(App.getContext(), str, 0);
			}
			jsonDetail = new JSONObject(str);
		} catch (UnsupportedEncodingException | JSONException e) {
		}
		return StoryDataset.StoryDetail.create(jsonDetail);
	}

	/**
	 * A missing file and an unreadable or invalid one both reach BrowseDataset.create with null,
	 * so they give the same result.
	 */
	public BrowseDataset getBrowseDataset(boolean bOnce) {
		File dir = getUserDir();
		File f = new File(dir, "browse_data");
		BrowseDataset ds;
		if (!f.exists()) {
			ds = BrowseDataset.create(null);
		} else {
			JSONObject json = null;
			try {
				byte[] bytes = FileUtils.readFileToByteArray(f);
				String str = new String(bytes, "utf-8");
				json = new JSONObject(str);
			} catch (IOException | JSONException e) {
			}
			ds = BrowseDataset.create(json);
		}
		if (bOnce) {
			App.dataMgr().mBrowseDs = ds;
		}
		return ds;
	}

	/**
	 * A null argument falls back to the cached dataset. The file is plain UTF-8 JSON, not encoded
	 * like favorites and history.
	 */
	public void saveBrowse(BrowseDataset ds) {
		if (ds == null) {
			ds = App.dataMgr().mBrowseDs;
		}
		if (ds == null) {
			return;
		}
		JSONObject json = ds.toJson();
		if (json == null) {
			return;
		}
		
		File dir = getUserDir();
		File f = new File(dir, "browse_data");
		try {
			byte[] bytes = json.toString().getBytes("utf-8");
			FileUtils.writeByteArrayToFile(f, bytes);
		} catch (IOException e) {
		}
	}

	public BlankDataset getBlankDataset(boolean bOnce) {
		BlankDataset ds = BlankDataset.create(AssetUtil.readAssetToJSONObject(App.getContext(), "blanks.json", true));
		if (bOnce) {
			App.dataMgr().mBlankDs = ds;
		}
		return ds;
	}

	/**
	 * The stored bytes are encoded, so decode must run before the UTF-8 conversion, or the text
	 * and JSON parse would fail.
	 */
	public BlankHistoryset getBlankHistoryset(boolean bOnce) {
		File dir = getUserDir();
		File f = new File(dir, "blank_history");
		BlankHistoryset ds;
		if (!f.exists()) {
			ds = BlankHistoryset.create(null);
		} else {
			JSONObject json = null;
			try {
				byte[] bytes = FileUtils.readFileToByteArray(f);
				// decodes the buffer in place
				ArchiveFile.decode(bytes);
				String str = new String(bytes, "utf-8");
				json = new JSONObject(str);
			} catch (IOException | JSONException e) {
			}
			ds = BlankHistoryset.create(json);
		}
		if (bOnce) {
			App.dataMgr().mBlankHs = ds;
		}
		return ds;
	}

	/**
	 * Encoding after getBytes mirrors the decode in getBlankHistoryset, so a file written here
	 * loads back there.
	 */
	public void saveBlankHistory(BlankHistoryset hs) {
		if (hs == null) {
			hs = App.dataMgr().mBlankHs;
		}
		if (hs == null) {
			return;
		}
		JSONObject json = hs.toJson();
		if (json == null) {
			return;
		}

		File f = new File(getUserDir(), "blank_history");
		try {
			byte[] bytes = json.toString().getBytes("utf-8");
			// encodes the buffer in place
			ArchiveFile.encode(bytes);
			FileUtils.writeByteArrayToFile(f, bytes);
		} catch (IOException e) {
		}
	}

	/**
	 * Plain UTF-8 JSON like browse data; a missing or unreadable file gives
	 * BlankReviewset.create(null).
	 */
	public BlankReviewset getBlankReviewset(boolean bOnce) {
		File dir = getUserDir();
		File f = new File(dir, "blank_review");
		BlankReviewset ds;
		if (!f.exists()) {
			ds = BlankReviewset.create(null);
		} else {
			JSONObject json = null;
			try {
				byte[] bytes = FileUtils.readFileToByteArray(f);
				String str = new String(bytes, "utf-8");
				json = new JSONObject(str);
			} catch (IOException | JSONException e) {
			}
			ds = BlankReviewset.create(json);
		}
		if (bOnce) {
			App.dataMgr().mBlankRs = ds;
		}
		return ds;
	}

	public void saveBlankReview(BlankReviewset rs) {
		if (rs == null) {
			rs = App.dataMgr().mBlankRs;
		}
		if (rs == null) {
			return;
		}
		JSONObject json = rs.toJson();
		if (json == null) {
			return;
		}

		File dir = getUserDir();
		File f = new File(dir, "blank_review");
		try {
			byte[] bytes = json.toString().getBytes("utf-8");
			FileUtils.writeByteArrayToFile(f, bytes);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Checks only that the file exists; its contents are not read or validated.
	 */
	public boolean isFavoriteExist() {
		File dir = getUserDir();
		File f = new File(dir, "fav_data");
		return f.exists();
	}

	/**
	 * Stored encoded like blank history; decode runs before the UTF-8 conversion.
	 */
	public FavoriteDataset getFavoriteDataset(boolean bOnce) {
		File dir = getUserDir();
		File f = new File(dir, "fav_data");
		FavoriteDataset ds;
		if (!f.exists()) {
			ds = FavoriteDataset.create(null);
		} else {
			JSONObject json = null;
			try {
				byte[] bytes = FileUtils.readFileToByteArray(f);
				ArchiveFile.decode(bytes);
				String str = new String(bytes, "utf-8");
				json = new JSONObject(str);
			} catch (IOException | JSONException e) {
			}
			ds = FavoriteDataset.create(json);
		}
		if (bOnce) {
			App.dataMgr().mFavoriteDs = ds;
		}
		return ds;
	}
	
	/**
	 * Null falls back to the cached favorites; the JSON bytes are encoded before writing, matching
	 * getFavoriteDataset.
	 */
	public void saveFavorite(FavoriteDataset ds) {
		if (ds == null) {
			ds = App.dataMgr().mFavoriteDs;
		}
		if (ds == null) {
			return;
		}
		JSONObject json = ds.toJson();
		if (json == null) {
			return;
		}

		File f = new File(getUserDir(), "fav_data");
		try {
			byte[] bytes = json.toString().getBytes("utf-8");
			ArchiveFile.encode(bytes);
			FileUtils.writeByteArrayToFile(f, bytes);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Stored encoded, read the same way as favorites.
	 */
	public HistoryDataset getHistoryDataset(boolean bOnce) {
		File dir = getUserDir();
		File f = new File(dir, "history_data");
		HistoryDataset ds;
		if (!f.exists()) {
			ds = HistoryDataset.create(null);
		} else {
			JSONObject json = null;
			try {
				byte[] bytes = FileUtils.readFileToByteArray(f);
				ArchiveFile.decode(bytes);
				String str = new String(bytes, "utf-8");
				json = new JSONObject(str);
			} catch (IOException | JSONException e) {
			}
			ds = HistoryDataset.create(json);
		}
		if (bOnce) {
			App.dataMgr().mHistoryDs = ds;
		}
		return ds;
	}
	
	/**
	 * Null falls back to the cached history; bytes are encoded before writing, matching
	 * getHistoryDataset.
	 */
	public void saveHistory(HistoryDataset ds) {
		if (ds == null) {
			ds = App.dataMgr().mHistoryDs;
		}
		if (ds == null) {
			return;
		}
		JSONObject json = ds.toJson();
		if (json == null) {
			return;
		}
		
		File dir = getUserDir();
		File f = new File(dir, "history_data");
		try {
			byte[] bytes = json.toString().getBytes("utf-8");
			ArchiveFile.encode(bytes);
			FileUtils.writeByteArrayToFile(f, bytes);
		} catch (IOException e) {
		}
	}

	/**
	 * Plain UTF-8 JSON under the saveAnchor file name.
	 */
	public AnchorDataset getAnchorDataset(boolean bOnce) {
		File dir = getUserDir();
		File f = new File(dir, saveAnchor);
		AnchorDataset ds;
		if (!f.exists()) {
			ds = AnchorDataset.create(null);
		} else {
			JSONObject json = null;
			try {
				byte[] bytes = FileUtils.readFileToByteArray(f);
				String str = new String(bytes, "utf-8");
				json = new JSONObject(str);
			} catch (IOException | JSONException e) {
			}
			ds = AnchorDataset.create(json);
		}
		if (bOnce) {
			App.dataMgr().mAnchorDs = ds;
		}
		return ds;
	}
	
	public void saveAnchor(AnchorDataset ds) {
		if (ds == null) {
			ds = App.dataMgr().mAnchorDs;
		}
		if (ds == null) {
			return;
		}
		JSONObject json = ds.toJson();
		if (json == null) {
			return;
		}
		
		File dir = getUserDir();
		File f = new File(dir, saveAnchor);
		try {
			byte[] bytes = json.toString().getBytes("utf-8");
			FileUtils.writeByteArrayToFile(f, bytes);
		} catch (IOException e) {
		}
	}

	// every locale other than zh-CN is treated as traditional Chinese
	public boolean isTraditional(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		String country = locale.getCountry();
		// Both comparisons ignore case, so "ZH" with "cn" also counts as simplified.
		return !(language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("CN"));
	}
	
	/**
	 * True only for MEDIA_MOUNTED; a read-only mount reports a different state and gives false.
	 */
	public boolean hasExternalStorage() {
		String status = Environment.getExternalStorageState();
		return status.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * A fixed absolute path, not taken from the context; readArchive and getIdiomDetailFile look
	 * for exported archives here.
	 */
	public File getDocumentPath() {
		return new File("/data/data/com.calvera.byzm/files");
	}

	/**
	 * Prefers the external cache when storage is mounted and falls back to the internal cache when
	 * that is null; the directory is created if missing.
	 */
	public File getCachePath() {
		Context context = App.getContext();
		File dir = null;
		if (hasExternalStorage()) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	/**
	 * App-private "user" directory holding every per-user dataset file read and written above.
	 */
	public File getUserDir() {
		Context ctx = App.getContext();
		File dir = ctx.getDir("user", Context.MODE_PRIVATE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	
	/**
	 * Opens a stream, looks up the named entry and reads it, closing the stream in finally; any
	 * exception, including from a missing entry, gives null.
	 */
	public byte[] readStream(String strZip, String strEntry) {
		byte[] ary = null;
		ArchiveStream zip = null;
		try {
			zip = new ArchiveStream(strZip);
			ArchiveEntry entry = zip.getEntry(strEntry);
			ary = zip.getData(entry);
		} catch (Exception e) {
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
		return ary;
	}

	/**
	 * Returns null without opening anything when the exported archive is absent; otherwise reads
	 * one entry and always closes the archive.
	 */
	public byte[] readArchive(String strZip, String strEntry) {
		byte[] ary = null;
		File zipFile = new File(getDocumentPath(), strZip);
		if (!zipFile.exists()) {
			return null;
		}
		ArchiveFile zip = null;
		try {
			zip = new ArchiveFile(zipFile);
			ArchiveEntry entry = zip.getEntry(strEntry);
			ary = readEntry(zip, entry);
		} catch (Exception e) {
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
		return ary;
	}

	/**
	 * A null archive or entry gives null, and exceptions from getData are swallowed.
	 */
	public static byte[] readEntry(ArchiveFile zip, ArchiveEntry entry) {
		byte[] ary = null;
		try {
			if (zip != null && entry != null) {
				ary = zip.getData(entry);
			}
		} catch (Exception e) {
		}
		return ary;
	}
}
