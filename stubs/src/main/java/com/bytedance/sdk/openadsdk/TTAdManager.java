/*
 * Stand-in for the Pangle / Toutiao ad SDK (com.bytedance.sdk.openadsdk.TTAdManager). The Pangle
 * ad service is not here: the loaders it makes fill no ad, and every load answers through the
 * listener's onError with Pangle's "no ad" code, asynchronously on the main thread, so the app's
 * fallbacks run.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {

    /** Pangle's code for "no ad to fill this request". */
    private static final int NO_AD = 20001;

    private static final String NO_AD_MESSAGE = "no ad: the Pangle ad service is not available";

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new TTAdNative() {
            @Override
            public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
                if (listener == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(NO_AD, NO_AD_MESSAGE);
                    }
                });
            }

            @Override
            public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeoutMillis) {
                if (listener == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(NO_AD, NO_AD_MESSAGE);
                    }
                });
            }
        };
    }
}
