package com.soldaren.wallpaper.utils;

import android.view.View;

final class SliderLoadProgressListener implements b.g.a.b.j.f
{
	SliderLoadProgressListener(MyImageSlider owner)
	{
	}

	@Override
	public final void a(String imageUri, View view, int current, int total)
	{
	}
}
