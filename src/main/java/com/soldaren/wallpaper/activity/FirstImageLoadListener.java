/*
 * Image-loading callback that the adapter passes for the left thumbnail of each wallpaper row. The
 * start, completion and failure callbacks all have empty bodies and the adapter argument is not
 * kept, so the listener takes no action.
 */
package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class FirstImageLoadListener extends SimpleImageLoadingListener
{
    FirstImageLoadListener(UserWallpaperAdapter adapter)
    {
    }

    @Override
    public final void onLoadingStarted(String url, View view)
    {
    }

    @Override
    public final void onLoadingComplete(String url, View view, Bitmap loadedImage)
    {
    }

    @Override
    public final void onLoadingFailed(String url, View view, FailReason failReason)
    {
    }
}
