/*
 * Callback told which position in a WallpaperList was updated.
 */
package com.soldaren.wallpaper.category;

public interface ItemUpdateListener {
	public void onItemUpdated(WallpaperList list, int position);
}
