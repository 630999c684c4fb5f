package com.soldaren.wallpaper.utils;

import android.view.View;

final class ItemImageLoadingListener implements
		com.d.a.b.a.f {
    ItemImageLoadingListener(ThumbnailAdapter thumbnailadapter)
    {
    }

    @Override
    public final void a(String s, View view, int current, int total)
    {
    }
}
