/*
 * Implementation of com.d.a.b.a.f whose method a does nothing with the URI, view or counters it
 * gets.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;

/**
 * Dummy image progress listener.
 */
final class NoOpImageProgressListenerC implements com.d.a.b.a.f {
    NoOpImageProgressListenerC(AlbumListAdapter owner) {
    }

    @Override
    public final void a(String imageUri, View view, int current, int total) {
    }
}
