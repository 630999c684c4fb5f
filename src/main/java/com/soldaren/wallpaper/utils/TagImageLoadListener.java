package com.soldaren.wallpaper.utils;

import android.graphics.Bitmap;
import android.view.View;

final class TagImageLoadListener extends b.g.a.b.j.l {
    TagImageLoadListener(ImageListHost host) {
    }

    @Override
    public final void a(String imageUri, View view) {
    }

    @Override
    public final void b(String imageUri, View view, Bitmap loadedImage) {
    	view.setTag(imageUri);
    }

    @Override
    public final void c(String imageUri, View view, b.g.a.b.j.c_2 failReason) {
    }
}
