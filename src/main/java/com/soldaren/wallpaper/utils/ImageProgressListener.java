/*
 * Progress callback with an empty body, so reports sent to it are discarded; the adapter argument
 * is not kept.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * UIL的ImageLoadingProgressListener接口
 */
final class ImageProgressListener implements ImageLoadingProgressListener
{
    ImageProgressListener(SimilarImageAdapter adapter)
    {
    }

    @Override
    public final void onProgressUpdate(String imageUri, View view, int current,
            int total)
    {
    }
}
