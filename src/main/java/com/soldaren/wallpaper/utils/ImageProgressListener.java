/*
 * Progress callback with an empty body, so reports sent to it are discarded; the adapter argument
 * is not kept.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;

/**
 * UIL的ImageLoadingProgressListener接口
 */
final class ImageProgressListener implements com.d.a.b.a.f
{
    ImageProgressListener(SimilarImageAdapter adapter)
    {
    }

    @Override
    public final void a(String imageUri, View view, int current,
            int total)
    {
    }
}
