/*
 * Overrides the three loading callbacks of com.d.a.b.a.m with empty bodies. The constructor
 * ignores its adapter argument.
 */
package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;

final class CategoryImageLoadAdapter extends com.d.a.b.a.m {

	CategoryImageLoadAdapter(CategoryAdapter categoryAdapter) {

	}

	@Override
	public final void onLoadingStarted(String imgeUri, View view) {

	}

	@Override
	public final void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {

	}

	@Override
	public final void onLoadingFailed(String imgeUri, View view,
			com.d.a.b.a.c failReason) {

	}

}
