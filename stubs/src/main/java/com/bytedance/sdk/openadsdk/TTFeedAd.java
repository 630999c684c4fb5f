/*
 * Stand-in for the Pangle / Toutiao ad SDK (com.bytedance.sdk.openadsdk): one feed ad. No ad is
 * ever filled here (see TTAdManager), so no object of this type is ever handed out.
 */
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
