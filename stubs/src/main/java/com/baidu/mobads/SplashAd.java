/*
 * Stand-in for the Baidu Mobads SDK (com.baidu.mobads.SplashAd), the full-screen splash ad, which
 * loads as soon as it is made. No Baidu service is here: the listener hears onAdFailed on the
 * main thread and the container is left as it was.
 */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

    public SplashAd(Context context, ViewGroup container, final SplashAdListener listener, String adPlaceId,
                    boolean canClick) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(AdView.NO_AD);
            }
        });
    }
}
