/*
 * Stand-in for the Baidu Mobads SDK (com.baidu.mobad.feeds): why a native (feed) ad request
 * failed. No ad is ever filled here, so every request fails with LOAD_AD_FAILED (see BaiduNative).
 */
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
