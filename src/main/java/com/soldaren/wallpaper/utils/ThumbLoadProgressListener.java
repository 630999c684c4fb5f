/*
 * Progress listener for thumbnail loads that drops every update and does not store its host.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

final class ThumbLoadProgressListener implements ImageLoadingProgressListener {
    ThumbLoadProgressListener(ImageListHost host) {
    }

    @Override
    public final void onProgressUpdate(String imageUri, View view, int current, int total) {
    }
}
