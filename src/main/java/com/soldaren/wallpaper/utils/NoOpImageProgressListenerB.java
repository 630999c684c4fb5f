/*
 * Implementation of ImageLoadingProgressListener whose onProgressUpdate ignores the URI, view and progress counters
 * passed to it.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Dummy image progress listener.
 */
final class NoOpImageProgressListenerB implements ImageLoadingProgressListener {
    NoOpImageProgressListenerB(AlbumListAdapter owner) {
    }

    @Override
    public final void onProgressUpdate(String imageUri, View view, int current, int total) {
    }
}
