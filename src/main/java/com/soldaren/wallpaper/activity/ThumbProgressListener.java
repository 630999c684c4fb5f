package com.soldaren.wallpaper.activity;

import android.view.View;

import b.g.a.b.j.f;

final class ThumbProgressListener implements f
{
	ThumbProgressListener(UserWallpaperAdapter adapter)
	{
	}

	@Override
	public final void a(String imageUri, View view, int current, int total) 
	{
		
	}

}
