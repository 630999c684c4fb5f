/*
 * Background thread that sends one GET to wplist.php with the query appended as given; whatever
 * httpGet returns is discarded.
 */
package com.soldaren.wallpaper.utils;

import com.soldaren.wallpaper.kernel.HttpUtil;

final class SetWallpaperReportThread extends Thread {
    private final String query;
    SetWallpaperReportThread(String query) {
        this.query = query;
    }
    @Override
    public final void run() {
        String url = "http://api.example"
                + "/wallpaper/wplist.php?" + query;
        HttpUtil.httpGet(url);
    }
}
