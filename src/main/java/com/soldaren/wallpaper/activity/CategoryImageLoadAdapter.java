/*
 * Overrides the three loading callbacks of SimpleImageLoadingListener with empty bodies. The constructor
 * ignores its adapter argument.
 */
package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class CategoryImageLoadAdapter extends SimpleImageLoadingListener {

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
			FailReason failReason) {

	}

}
