/*
 * Moves favorites from the old SQLite store into the app's favorite dataset, but only when the
 * data accessor reports that none are saved yet. Old rows are read oldest first and matched by
 * title to idiom entries; unmatched titles are skipped, and the dataset is saved once.
 */
package com.gardetec.pre7.favorite;

import com.calvera.byzm.App;
import com.gardetec.dict.dataset.DataAccessor;
import com.gardetec.dict.dataset.FavoriteDataset;
import com.gardetec.dict.dataset.IdiomDataset;

import java.util.List;

public class FavoriteTransfer {
	
	public static final void exec() {
		DataAccessor dataAccessor = App.dataAccessor();
		if (dataAccessor.isFavoriteExist()) {
			return;
		}
		
		FavoriteManager favMgr = new FavoriteManager(App.getContext());
		List<Favorite> list = favMgr.queryByCreatedAsc();
		favMgr.destroy();
		if (list == null || list.isEmpty()) {
			return;
		}
		
		FavoriteDataset favDataset = App.dataMgr().getFavoriteDataset();
		IdiomDataset idiomDataset = App.dataMgr().getIdiomDataset();
		
		for (Favorite fav : list) {
			String title = fav.getTitle();
			IdiomDataset.IdiomEntry entry = idiomDataset.obtain(title);
			if (entry == null) {
				continue;
			}
			// The old store holds creation time in milliseconds; the dataset gets whole seconds.
			favDataset.put(entry.id, title, fav.getCreated() / 1000);
		}
		
		dataAccessor.saveFavorite(favDataset);
		
	}
	
}
