/*
 * Implements method a of com.d.a.b.a.f with an empty body and ignores the adapter passed to its
 * constructor.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class WallpaperListImageProgressListener implements com.d.a.b.a.f
{
	WallpaperListImageProgressListener(UserWallpaperAdapter userWallpaperAdapter)
	{
		
	}
	
	@Override
	public final void a(String imageUri, View view, int current,
			int total) 
	{
		
	}

}
