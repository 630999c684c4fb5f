/*
 * Finishes the wallpaper viewer activity given at construction whenever the bound view is clicked.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class WallpaperBackClickListener implements View.OnClickListener {

	private WallpaperActivity activity = null;
	WallpaperBackClickListener(WallpaperActivity wallpaperactivity) {
		activity = wallpaperactivity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
