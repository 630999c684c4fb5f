package com.soldaren.wallpaper.utils;

import android.view.View;

final class SliderImageLoadingListener implements com.d.a.b.a.f {
    SliderImageLoadingListener(MyImageSlider myimageslider)
    {
    }

    @Override
    public final void a(String s, View view, int current, int total)
    {
    }
}
