/*
 * Background thread that issues a single GET to wplist.php with the given query string appended;
 * the result of httpGet is ignored.
 */
package com.soldaren.wallpaper.utils;

import com.soldaren.wallpaper.kernel.HttpUtil;

final class ShareReportThread extends Thread {
    private final String query;
    ShareReportThread(String query) {
        this.query = query;
    }
    @Override
    public final void run() {
        String url = "http://api.example"
                + "/wallpaper/wplist.php?" + query;
        HttpUtil.httpGet(url);
    }
}
