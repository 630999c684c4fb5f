package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;

import b.g.a.b.j.c_2;
import b.g.a.b.j.l;

final class SecondImageLoadListener extends l
{
    SecondImageLoadListener(UserWallpaperAdapter adapter)
    {
    }

    @Override
    public final void a(String url, View view)
    {
    }

    @Override
    public final void b(String url, View view, Bitmap loadedImage)
    {
    }

    @Override
    public final void c(String url, View view, c_2 loadedImage)
    {
    }
}
