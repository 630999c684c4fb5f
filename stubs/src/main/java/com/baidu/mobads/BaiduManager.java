/*
 * Stand-in for the Baidu Mobads SDK (com.baidu.mobads). The Baidu ad service is not here: no ad
 * is ever filled, and every load answers through the caller's listener with its failure callback,
 * asynchronously on the main thread, so the app's fallbacks run. init only notes the app context.
 */
package com.baidu.mobads;

import android.content.Context;

public class BaiduManager {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }
}
