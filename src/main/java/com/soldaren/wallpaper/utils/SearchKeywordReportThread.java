/*
 * Background thread making one GET request to wplist.php with the query string appended unchanged;
 * nothing is done with the response.
 */
package com.soldaren.wallpaper.utils;

import com.soldaren.wallpaper.kernel.HttpUtil;

final class SearchKeywordReportThread extends Thread {
    private final String query;

    SearchKeywordReportThread(String query) {
        this.query = query;
    }

    @Override
    public final void run() {
        String url = "http://api.example"
                + "/wallpaper/wplist.php?" + query;
        HttpUtil.httpGet(url);
    }
}
