/*
 * Closes the about screen on click by finishing the activity given at construction, which must not
 * be null.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class WallpaperAboutBackClickListener implements View.OnClickListener {

	private WallpaperAboutActivity activity = null;
	WallpaperAboutBackClickListener(
			WallpaperAboutActivity wallpaperaboutactivity) {
		activity = wallpaperaboutactivity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
