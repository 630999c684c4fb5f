/*
 * Implements onProgressUpdate of ImageLoadingProgressListener with an empty body and keeps nothing from its constructor.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

final class CategoryImageProgressListener implements ImageLoadingProgressListener {

	CategoryImageProgressListener(CategoryAdapter categoryAdapter) {

	}

	@Override
	public final void onProgressUpdate(String imageUri, View view, int current,
			int total) {

	}

}
