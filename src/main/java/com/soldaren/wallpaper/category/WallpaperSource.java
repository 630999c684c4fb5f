/*
 * Indexed read access to UserWallpaper items plus a source id.
 */
package com.soldaren.wallpaper.category;

public interface WallpaperSource {
	int size();
	UserWallpaper get(int index);
	int getSourceId();
}
