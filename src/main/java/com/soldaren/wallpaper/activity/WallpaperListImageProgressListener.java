/*
 * Implements onProgressUpdate of ImageLoadingProgressListener with an empty body and ignores the adapter passed to its
 * constructor.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

final class WallpaperListImageProgressListener implements ImageLoadingProgressListener
{
	WallpaperListImageProgressListener(UserWallpaperAdapter userWallpaperAdapter)
	{
		
	}
	
	@Override
	public final void onProgressUpdate(String imageUri, View view, int current,
			int total) 
	{
		
	}

}
