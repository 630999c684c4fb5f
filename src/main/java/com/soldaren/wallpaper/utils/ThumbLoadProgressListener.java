package com.soldaren.wallpaper.utils;

import android.view.View;

final class ThumbLoadProgressListener implements b.g.a.b.j.f {
    ThumbLoadProgressListener(ImageListHost host) {
    }

    @Override
    public final void a(String imageUri, View view, int current, int total) {
    }
}
