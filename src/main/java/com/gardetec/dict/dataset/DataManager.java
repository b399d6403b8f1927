/*
 * Caches each dataset lazily: the first getter call loads it through the DataAccessor, and later
 * calls return that same object until reset() clears the fields. The fields are package-private so
 * that DataAccessor's bOnce loads and its save methods' null fallbacks work on these same objects.
 * Group datasets are cached per GroupType in a map.
 */
package com.gardetec.dict.dataset;

import java.util.HashMap;

public class DataManager {
	IdiomDataset mIdiomDs = null;
	StoryDataset mStoryDs = null;
	CommonDataset mCommonDs = null;
	FavoriteDataset mFavoriteDs = null;
	HistoryDataset mHistoryDs = null;
	BrowseDataset mBrowseDs = null;
	AnchorDataset mAnchorDs = null;
	/**
	 * One entry per GroupType requested so far.
	 */
	HashMap<GroupDataset.GroupType, GroupDataset> mGroupDs = new HashMap<>();
	BlankDataset mBlankDs = null;
	BlankHistoryset mBlankHs = null;
	BlankReviewset mBlankRs;

	private DataAccessor mAccessor = new DataAccessor();
	
	/**
	 * The next getter call reloads from assets or user files, so changes to cached user datasets
	 * that were not saved first are lost.
	 */
	public void reset() {
		mIdiomDs = null;
		mStoryDs = null;
		mCommonDs = null;
		mFavoriteDs = null;
		mHistoryDs = null;
		mBrowseDs = null;
		mAnchorDs = null;
		mGroupDs.clear();
		mBlankDs = null;
		mBlankHs = null;
	}

	/**
	 * These checks only test whether an object is cached; they never trigger a load.
	 */
	public boolean isIdiomReady() {
		return mIdiomDs != null;
	}

	public boolean isCommonReady() {
		return mCommonDs != null;
	}

	public boolean isBlankReady() {
		return mBlankDs != null;
	}

	public IdiomDataset getIdiomDataset() {
		if (mIdiomDs != null)
			return mIdiomDs;
		mIdiomDs = mAccessor.getIdiomDataset(false);
		return mIdiomDs;
	}
	
	public StoryDataset getStoryDataset() {
		if (mStoryDs != null)
			return mStoryDs;
		mStoryDs = mAccessor.getStoryDataset(false);
		return mStoryDs;
	}

	public CommonDataset getCommonDataset() {
		if (mCommonDs != null)
			return mCommonDs;
		mCommonDs = mAccessor.getCommonDataset(false);
		return mCommonDs;
	}
	
	public FavoriteDataset getFavoriteDataset() {
		if (mFavoriteDs != null)
			return mFavoriteDs;
		mFavoriteDs = mAccessor.getFavoriteDataset(false);
		return mFavoriteDs;
	}

	public HistoryDataset getHistoryDataset() {
		if (mHistoryDs != null)
			return mHistoryDs;
		mHistoryDs = mAccessor.getHistoryDataset(false);
		return mHistoryDs;
	}

	/**
	 * If the accessor returns null, null is stored, get returns null again, and the next call
	 * retries the load.
	 */
	public GroupDataset getGroupDataset(GroupDataset.GroupType type) {
		GroupDataset group = mGroupDs.get(type);
		if (group == null) {
			group = mAccessor.getGroupDataset(type);
			mGroupDs.put(type, group);
		}
		return group;
	}

	public BrowseDataset getBrowseDataset() {
		if (mBrowseDs != null)
			return mBrowseDs;
		mBrowseDs = mAccessor.getBrowseDataset(false);
		return mBrowseDs;
	}
	
	public AnchorDataset getAnchorDataset() {
		if (mAnchorDs != null)
			return mAnchorDs;
		mAnchorDs = mAccessor.getAnchorDataset(false);
		return mAnchorDs;
	}
	
	public BlankDataset getBlankDataset() {
		if (mBlankDs != null)
			return mBlankDs;
		mBlankDs = mAccessor.getBlankDataset(false);
		return mBlankDs;
	}

	public BlankHistoryset getBlankHistoryset() {
		if (mBlankHs != null)
			return mBlankHs;
		mBlankHs = mAccessor.getBlankHistoryset(false);
		return mBlankHs;
	}

	public BlankReviewset getBlankReviewset() {
		if (mBlankRs != null)
			return mBlankRs;
		mBlankRs = mAccessor.getBlankReviewset(false);
		return mBlankRs;
	}
	
	/**
	 * Gives callers the shared accessor for save, detail and file-path calls.
	 */
	public DataAccessor accessor() {
		return mAccessor;
	}
}
