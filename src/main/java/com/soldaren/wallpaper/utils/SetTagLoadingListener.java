/*
 * Only a completed load changes the view, setting its tag to the image URI. Starts and failures
 * leave any earlier tag in place, and the adapter passed in is not kept.
 */
package com.soldaren.wallpaper.utils;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

// 列表图片加载完成后，将url作为tag加到对应的View上
final class SetTagLoadingListener extends SimpleImageLoadingListener {

    SetTagLoadingListener(AlbumListAdapter owner) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        view.setTag(imageUri);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }
}
