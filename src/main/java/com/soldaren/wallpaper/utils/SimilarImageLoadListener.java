package com.soldaren.wallpaper.utils;

import android.view.View;

final class SimilarImageLoadListener implements b.g.a.b.j.f {
    SimilarImageLoadListener(ImageGridAdapter adapter) {
    
    }

	@Override
	public final void a(String imageUri, View view, int current, int total) {

	}
}
