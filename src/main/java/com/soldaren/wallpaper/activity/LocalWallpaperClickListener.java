package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the system picture picker for the "local picture" tile; UserListFragment.onActivityResult
 * takes the picked picture (request code 3033) to LocalPaperActivity.
 */
final class LocalWallpaperClickListener implements View.OnClickListener {
	private UserWallpaperAdapter adapter;

	LocalWallpaperClickListener(UserWallpaperAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		adapter.fragment.startActivityForResult(intent, 3033);
	}
}
