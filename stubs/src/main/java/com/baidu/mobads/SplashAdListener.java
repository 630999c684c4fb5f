/*
 * Stand-in for the Baidu Mobads SDK (com.baidu.mobads): the listener of a SplashAd.
 * No ad is ever filled here: only onAdFailed is called (see SplashAd).
 */
package com.baidu.mobads;

public interface SplashAdListener {

    void onADLoaded();

    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
