/*
 * Implements f with an empty callback a; the constructor ignores its LocalPaperActivity argument,
 * so this listener has no effect.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.d.a.b.a.f;

final class NoopProgressListener implements f
{

    NoopProgressListener(LocalPaperActivity activity)
    {

    }

    @Override
    public final void a(String paramString, View paramView,
            int paramInt1, int paramInt2)
    {

    }
}
