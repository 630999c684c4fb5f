/*
 * Overrides the three loading callbacks of com.d.a.b.a.m with empty bodies. The constructor
 * discards its adapter argument, so instances hold no state.
 */
package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;

final class UserListImageLoadAdapter extends com.d.a.b.a.m {
	
	UserListImageLoadAdapter(UserWallpaperAdapter userWallpaperAdapter) {
		
	}
	
	@Override
	public final void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, 
			Bitmap loadedImage) {
	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, com.d.a.b.a.c failReason) {

	}
}
