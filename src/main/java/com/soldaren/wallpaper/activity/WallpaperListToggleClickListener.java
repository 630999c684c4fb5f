/*
 * On click, calls one of two methods on the fragment's list, chosen by pushAlbumId.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class WallpaperListToggleClickListener implements View.OnClickListener {

	private WallpaperListFragment fragment = null;

	WallpaperListToggleClickListener(WallpaperListFragment wallpaperlistfragment) {
		fragment = wallpaperlistfragment;
	}

	@Override
	public final void onClick(View view) {
		// Any nonzero pushAlbumId selects clear, and zero selects fetch.
		if (0 != fragment.pushAlbumId) {
			fragment.list.clear();
		} else {
			fragment.list.fetch();
		}
	}

}
