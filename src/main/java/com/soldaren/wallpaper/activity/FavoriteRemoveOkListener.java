/*
 * Runs when the removal dialog is confirmed. It deletes the chosen favorite from the shared
 * database by image id, then makes the favorites list redraw.
 */
package com.soldaren.wallpaper.activity;

import android.content.DialogInterface;

final class FavoriteRemoveOkListener implements android.content.DialogInterface.OnClickListener {

	private FavoriteRemoveClickListener owner;
	private final com.soldaren.wallpaper.category.UserWallpaper item;
	FavoriteRemoveOkListener(FavoriteRemoveClickListener owner, com.soldaren.wallpaper.category.UserWallpaper item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The item was captured when the dialog was built, so the deleted row is the one named in
		// the message the user confirmed.
		com.soldaren.wallpaper.category.WallpaperDatabase.getInstance().removeWallpaper(item.imageId);

		// 通知数据已经更新
		owner.fragment.userAdapter.notifyDataSetChanged();
	}

}
