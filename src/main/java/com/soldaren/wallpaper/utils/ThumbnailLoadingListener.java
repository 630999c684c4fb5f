package com.soldaren.wallpaper.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

// 列表缩略图加载完成后，将url作为tag加到对应的View上
final class ThumbnailLoadingListener extends SimpleImageLoadingListener {

    ThumbnailLoadingListener(ThumbnailAdapter owner) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        view.setTag(imageUri);
    }
}
