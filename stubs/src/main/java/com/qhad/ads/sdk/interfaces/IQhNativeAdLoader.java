/*
 * Stand-in for the 360 (Qihoo) ad SDK (com.qhad.ads.sdk): a native ad loader, made by
 * Qhad.initNativeAdLoader. No ad is ever filled here (see Qhad).
 */
package com.qhad.ads.sdk.interfaces;

public interface IQhNativeAdLoader {

    void loadAds();
}
