/*
 * Stand-in for the Baidu Mobads SDK (com.baidu.mobads): the keywords sent with banner requests.
 * No ad is ever filled here (see BaiduManager); the keywords are only kept.
 */
package com.baidu.mobads;

public class AdSettings {

    private static String[] keywords = new String[0];

    public static void setKey(String[] keys) {
        keywords = keys == null ? new String[0] : keys.clone();
    }
}
