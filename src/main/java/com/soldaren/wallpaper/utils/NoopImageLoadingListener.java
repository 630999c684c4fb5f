/*
 * Progress callback that ignores every update, so a loader can call it with no effect.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * 空实现的图片加载监听器
 */
final class NoopImageLoadingListener implements ImageLoadingProgressListener {

    NoopImageLoadingListener(ThumbnailAdapter owner) {
    }

    @Override
    public void onProgressUpdate(String url, View view, int current, int total) {
    }
}
