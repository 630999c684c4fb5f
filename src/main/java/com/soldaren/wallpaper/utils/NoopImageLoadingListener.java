/*
 * Progress callback that ignores every update, so a loader can call it with no effect.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;

/**
 * 空实现的图片加载监听器
 */
final class NoopImageLoadingListener implements com.d.a.b.a.f {

    NoopImageLoadingListener(ThumbnailAdapter owner) {
    }

    @Override
    public void a(String url, View view, int current, int total) {
    }
}
