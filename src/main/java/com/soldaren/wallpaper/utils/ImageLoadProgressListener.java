/*
 * Image-load progress listener that ignores every update; the host passed to its constructor is
 * not stored.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

final class ImageLoadProgressListener implements ImageLoadingProgressListener {
    ImageLoadProgressListener(ImageListHost host) {
    }

    @Override
    public final void onProgressUpdate(String imageUri, View view, int current, int total) {
    }
}
