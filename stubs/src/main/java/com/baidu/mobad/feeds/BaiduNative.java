/*
 * Stand-in for the Baidu Mobads SDK (com.baidu.mobad.feeds.BaiduNative), the native (feed) ad
 * loader. The Baidu ad service is not here: no ad is ever filled, and every request answers
 * through the listener's onNativeFail, asynchronously on the main thread, so the app's fallbacks
 * run.
 */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNative {

    public interface BaiduNativeNetworkListener {

        void onNativeLoad(List<NativeResponse> responses);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private static String appSid;

    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public void makeRequest(RequestParameters parameters) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
            }
        });
    }
}
