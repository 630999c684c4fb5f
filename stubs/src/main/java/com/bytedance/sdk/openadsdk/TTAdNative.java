/*
 * Stand-in for the Pangle / Toutiao ad SDK (com.bytedance.sdk.openadsdk): the ad loader, made by
 * TTAdManager.createAdNative. No ad is ever filled here (see TTAdManager).
 */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {

    interface FeedAdListener {

        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    interface SplashAdListener {

        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    void loadFeedAd(AdSlot slot, FeedAdListener listener);

    void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis);
}
