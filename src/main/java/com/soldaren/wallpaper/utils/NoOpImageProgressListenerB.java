/*
 * Implementation of com.d.a.b.a.f whose method a ignores the URI, view and progress counters
 * passed to it.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;

/**
 * Dummy image progress listener.
 */
final class NoOpImageProgressListenerB implements com.d.a.b.a.f {
    NoOpImageProgressListenerB(AlbumListAdapter owner) {
    }

    @Override
    public final void a(String imageUri, View view, int current, int total) {
    }
}
