/*
 * Implementation of ImageLoadingProgressListener whose onProgressUpdate does nothing with the URI, view or counters it
 * gets.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Dummy image progress listener.
 */
final class NoOpImageProgressListenerC implements ImageLoadingProgressListener {
    NoOpImageProgressListenerC(AlbumListAdapter owner) {
    }

    @Override
    public final void onProgressUpdate(String imageUri, View view, int current, int total) {
    }
}
