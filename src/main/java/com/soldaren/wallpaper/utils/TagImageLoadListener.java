/*
 * Image-loading listener that tags each view with the URI it finished loading, so the view's tag
 * can later be compared with a URI. Start and failure events are ignored, and the host is not
 * stored.
 */
package com.soldaren.wallpaper.utils;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class TagImageLoadListener extends SimpleImageLoadingListener {
    TagImageLoadListener(ImageListHost host) {
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    	view.setTag(imageUri);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }
}
