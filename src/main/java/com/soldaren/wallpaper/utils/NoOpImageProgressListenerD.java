/*
 * Implementation of com.d.a.b.a.f whose method a discards the URI, view and both counter values.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;

/**
 * Dummy image progress listener.
 */
final class NoOpImageProgressListenerD implements com.d.a.b.a.f {
    NoOpImageProgressListenerD(AlbumListAdapter owner) {
    }

    @Override
    public final void a(String imageUri, View view, int current, int total) {
    }
}
