package com.soldaren.wallpaper.utils;

import android.view.View;

final class SliderImageLoadListener implements b.g.a.b.j.f {

    SliderImageLoadListener(ThumbListAdapter sholder) {}
    
	@Override
	public final void a(String imageUri, View view, int current, int total) {

	}
}
