/*
 * Implements ImageLoadingProgressListener with an empty onProgressUpdate; the constructor ignores its LocalPaperActivity argument,
 * so this listener has no effect.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

final class NoopProgressListener implements ImageLoadingProgressListener
{

    NoopProgressListener(LocalPaperActivity activity)
    {

    }

    @Override
    public final void onProgressUpdate(String imageUri, View view,
            int current, int total)
    {

    }
}
