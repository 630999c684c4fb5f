/*
 * Progress callback passed with each thumbnail load; onProgressUpdate is empty and the adapter
 * argument is ignored, so progress reports are dropped.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

final class ThumbProgressListener implements ImageLoadingProgressListener
{
	ThumbProgressListener(UserWallpaperAdapter adapter)
	{
	}

	@Override
	public final void onProgressUpdate(String imageUri, View view, int current, int total) 
	{
		
	}

}
