/*
 * Stand-in for the Pangle / Toutiao ad SDK (com.bytedance.sdk.openadsdk.TTAdSdk): the entry that
 * hands out the ad manager. No ad is ever filled here (see TTAdManager).
 */
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {

    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return manager;
    }
}
