package com.gardetec.tool.update;

import android.content.Context;

import com.prirerix.dict.upgrade.UpgradeEntity;
import com.prirerix.dict.upgrade.UpgradeManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class AppUpdate {
	
	public static String newVersion = null;
	
	static OnUpdateListener sListener;
	
	public static interface OnUpdateListener {
		
		public void onComplete();
		
	}
	
	/**
	 * Asks UpgradeManager for the latest version when its daily check is due; newVersion is set
	 * only when that version is newer than the installed one.
	 */
	static void update(final Context context) {
		newVersion = null;
		check(UpgradeManager.getInstance().fetchLatest(false));
	}
	
	/**
	 * Asks the server now. The listener's onComplete is called on the main thread once the answer
	 * is in; on a failure the version UpgradeManager already holds is used.
	 */
	public static void forceUpdate(final Context context, final OnUpdateListener listener) {
		sListener = listener;
		check(UpgradeManager.getInstance().fetchLatest(true));
	}
	
	static void cancelUpdate(Context context) {
		sListener = null;
	}
	
	static void check(Observable<UpgradeEntity> element) {
		if (element == null) {
			complete();
			return;
		}
		element.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UpgradeEntity>() {
			@Override
			public void accept(UpgradeEntity entity) throws Exception {
				complete();
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				complete();
			}
		});
	}
	
	static void complete() {
		UpgradeManager mgr = UpgradeManager.getInstance();
		newVersion = mgr.exist() ? mgr.getVersion().version : null;
		OnUpdateListener listener = sListener;
		sListener = null;
		if (listener != null) {
			listener.onComplete();
		}
	}
	
}
