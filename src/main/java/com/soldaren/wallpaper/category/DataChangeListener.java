/*
 * No-argument callback that WallpaperDatabase calls after changing its list or resource id.
 */
package com.soldaren.wallpaper.category;

public interface DataChangeListener {
	public void onChanged();
}
