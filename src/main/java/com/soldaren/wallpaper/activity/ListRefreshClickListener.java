/*
 * Refresh click handler: it reloads the fragment's list when listState is non-zero, and starts the
 * first load through the same list controller when it is zero.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class ListRefreshClickListener implements android.view.View.OnClickListener {
	private WallpaperListFragment fragment;
	
	ListRefreshClickListener(WallpaperListFragment f) {
		fragment = f;
	}

	@Override
	public final void onClick(View arg0) {
		if (fragment.listState != 0) {
			fragment.listController.reload();
		}
		else {
			fragment.listController.startLoad();
		}
	}
}
