/*
 * Callback told that a WallpaperList was updated, with the update code.
 */
package com.soldaren.wallpaper.category;

public interface ItemUpdateListener {
	public void onItemUpdated(WallpaperList list, int updateType);
}
