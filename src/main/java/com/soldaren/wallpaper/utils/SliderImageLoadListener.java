/*
 * Image-loading progress listener with an empty callback. It keeps no reference to the adapter it
 * receives.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

final class SliderImageLoadListener implements ImageLoadingProgressListener {

    SliderImageLoadListener(ThumbListAdapter sholder) {}
    
	@Override
	public final void onProgressUpdate(String imageUri, View view, int current, int total) {

	}
}
