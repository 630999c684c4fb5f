/*
 * Fetches category data and, when the fetch succeeds, stores it in the category file and records
 * the update time. It then reads the categories back through the owner and hands them to the
 * owner's callback, on whatever thread runs it.
 */
package com.soldaren.wallpaper.category;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.FileUtils2;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.WallpaperApi;

import java.util.ArrayList;

final class ListLoader implements Runnable {
	private CategoryManager owner;

	ListLoader(CategoryManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		DDLog.info(CategoryManager.TAG, "loadFromNetwork Thread, ThreadID = " + Thread.currentThread().getId());
		// 从网络上读取类别信息，并写入缓存文件
		byte[] response = WallpaperApi.fetchCategories();
		// A null response skips the write and the timestamp, but the cached categories are still
		// loaded and delivered.
		if (response != null) {	
			FileUtils2.writeTextFile(CategoryManager.categoryFilePath, new String(response));
			long now = System.currentTimeMillis();
			PrefUtils.putLong(AppUtils.getAppContext(), "pref_time_update_category_info", now);
		}

		ArrayList categories = owner.loadCachedCategories();
		if (owner.callback != null) {
			owner.callback.onListLoaded(categories);
		}
	}
}
