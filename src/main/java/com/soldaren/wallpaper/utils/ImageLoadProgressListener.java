package com.soldaren.wallpaper.utils;

import android.view.View;

final class ImageLoadProgressListener implements b.g.a.b.j.f {
    ImageLoadProgressListener(ImageListHost host) {
    }

    @Override
    public final void a(String imageUri, View view, int current, int total) {
    }
}
