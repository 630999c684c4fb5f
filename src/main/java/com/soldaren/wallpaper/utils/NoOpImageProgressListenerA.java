/*
 * Implementation of com.d.a.b.a.f whose method a ignores the URI, view and both counters it
 * receives.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;

/**
 * Dummy image progress listener.
 */
final class NoOpImageProgressListenerA implements com.d.a.b.a.f {
    NoOpImageProgressListenerA(AlbumListAdapter owner) {
    }

    @Override
    public final void a(String imageUri, View view, int current, int total) {
    }
}
