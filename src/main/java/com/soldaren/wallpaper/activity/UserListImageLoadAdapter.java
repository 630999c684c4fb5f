/*
 * Overrides the three loading callbacks of SimpleImageLoadingListener with empty bodies. The constructor
 * discards its adapter argument, so instances hold no state.
 */
package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class UserListImageLoadAdapter extends SimpleImageLoadingListener {
	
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
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}
}
