/*
 * Stand-in for the 360 (Qihoo) ad SDK (com.qhad.ads.sdk): the listener of a native ad loader. No
 * ad is ever filled here: only onNativeAdLoadFailed is called (see Qhad).
 */
package com.qhad.ads.sdk.interfaces;

import java.util.ArrayList;

public interface IQhNativeAdListener {

    void onNativeAdLoadSucceeded(ArrayList<IQhNativeAd> ads);

    void onNativeAdLoadFailed();
}
