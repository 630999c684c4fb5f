/*
 * On its own thread, sends one HTTP GET with the query appended to a fixed endpoint. The result of
 * httpGet is not used.
 */
package com.soldaren.wallpaper.utils;

import com.soldaren.wallpaper.kernel.HttpUtil;

final class WallpaperListFetchThread extends Thread {
    private final String query;

    WallpaperListFetchThread(final String query) {
        this.query = query;
    }

    public final void run() {
        HttpUtil.httpGet("http://wallpaper.example/wallpaper/wplist.php?" + query);
    }
}
