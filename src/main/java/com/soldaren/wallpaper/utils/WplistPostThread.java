/*
 * Background thread that posts the JSON body, serialized by toString, to wplist.php with the query
 * appended. The body is serialized only when run executes, so changes made to it before then are
 * sent, and the post's result is discarded.
 */
package com.soldaren.wallpaper.utils;

import org.json.JSONObject;

import com.soldaren.wallpaper.kernel.HttpUtil;

final class WplistPostThread extends Thread {
    private final String query;
    private final JSONObject body;

    WplistPostThread(String query, JSONObject body) {
        this.query = query;
        this.body = body;
    }

    @Override
    public final void run() {
        String url = "http://api.example"
                + "/wallpaper/wplist.php?" + query;
        HttpUtil.httpPost(url, body.toString());
    }
}
