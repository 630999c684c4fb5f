/*
 * Stand-in for the 360 (Qihoo) ad SDK (com.qhad.ads.sdk.adcore.Qhad). The 360 ad service is not
 * here: the loaders it makes fill no ad, and every loadAds answers through the listener's
 * onNativeAdLoadFailed, asynchronously on the main thread, so the app's fallbacks run.
 */
package com.qhad.ads.sdk.adcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qhad.ads.sdk.interfaces.IQhNativeAdListener;
import com.qhad.ads.sdk.interfaces.IQhNativeAdLoader;

public class Qhad {

    public static IQhNativeAdLoader initNativeAdLoader(Activity activity, String adSpaceId,
                                                       final IQhNativeAdListener listener, boolean testMode) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new IQhNativeAdLoader() {
            @Override
            public void loadAds() {
                if (listener == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNativeAdLoadFailed();
                    }
                });
            }
        };
    }
}
