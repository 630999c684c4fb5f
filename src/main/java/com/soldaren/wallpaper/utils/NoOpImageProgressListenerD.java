/*
 * Implementation of ImageLoadingProgressListener whose onProgressUpdate discards the URI, view and both counter values.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Dummy image progress listener.
 */
final class NoOpImageProgressListenerD implements ImageLoadingProgressListener {
    NoOpImageProgressListenerD(AlbumListAdapter owner) {
    }

    @Override
    public final void onProgressUpdate(String imageUri, View view, int current, int total) {
    }
}
