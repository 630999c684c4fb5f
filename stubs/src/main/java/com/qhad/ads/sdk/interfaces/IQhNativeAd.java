/*
 * Stand-in for the 360 (Qihoo) ad SDK (com.qhad.ads.sdk): one native ad. No ad is ever filled
 * here (see Qhad), so no object of this type is ever handed out.
 */
package com.qhad.ads.sdk.interfaces;

import org.json.JSONObject;

public interface IQhNativeAd {

    JSONObject getContent();

    void onAdShowed();

    void onAdClicked();
}
