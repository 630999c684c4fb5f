/*
 * Implements method a of com.d.a.b.a.f with an empty body and keeps nothing from its constructor.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class CategoryImageProgressListener implements com.d.a.b.a.f {

	CategoryImageProgressListener(CategoryAdapter categoryAdapter) {

	}

	@Override
	public final void a(String imageUri, View view, int current,
			int total) {

	}

}
