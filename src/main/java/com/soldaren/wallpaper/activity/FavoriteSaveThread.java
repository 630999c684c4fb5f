/*
 * Runs the activity's cacheToFavorite for one favorited item on a background thread, reaching the
 * activity through the owning FavoriteClickListener.
 */
package com.soldaren.wallpaper.activity;

import com.soldaren.wallpaper.category.UserWallpaper;

final class FavoriteSaveThread extends Thread {
	
	private final UserWallpaper item;
	private FavoriteClickListener owner;
	FavoriteSaveThread(FavoriteClickListener owner, UserWallpaper item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void run()  {
		owner.activity.cacheToFavorite(item);
	}
}
