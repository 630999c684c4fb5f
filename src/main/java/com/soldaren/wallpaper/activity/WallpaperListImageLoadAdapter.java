/*
 * Overrides the three loading callbacks of com.d.a.b.a.m with empty bodies. The constructor
 * ignores the adapter passed to it, so instances keep no state.
 */
package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;

final class WallpaperListImageLoadAdapter extends com.d.a.b.a.m 
{
	WallpaperListImageLoadAdapter(UserWallpaperAdapter userWallpaperAdapter)
	{
		
	}
	@Override
	public final void onLoadingStarted(String imageUri, View view) 
	{
	}
	
	@Override
	public final void onLoadingFailed(String imageUri, View view, com.d.a.b.a.c failReason)
	{
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
		
	}
}
