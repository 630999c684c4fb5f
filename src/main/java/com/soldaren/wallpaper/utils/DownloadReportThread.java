/*
 * Background thread performing one GET to wplist.php with the given query appended verbatim; the
 * value httpGet returns is not used.
 */
package com.soldaren.wallpaper.utils;

import com.soldaren.wallpaper.kernel.HttpUtil;

final class DownloadReportThread extends Thread {
    private final String query;

    DownloadReportThread(String query) {
        this.query = query;
    }

    @Override
    public final void run() {
        String url = "http://api.example"
                + "/wallpaper/wplist.php?" + query;
        HttpUtil.httpGet(url);
    }
}
