/*
 * Image-load progress listener built for ThumbnailAdapter; its constructor and onProgressUpdate
 * are empty, so progress callbacks are accepted and ignored.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

final class ItemImageLoadingListener implements
		ImageLoadingProgressListener {
    ItemImageLoadingListener(ThumbnailAdapter thumbnailadapter)
    {
    }

    @Override
    public final void onProgressUpdate(String imageUri, View view, int current, int total)
    {
    }
}
