/*
 * Stand-in for the Baidu Mobads SDK (com.baidu.mobads): the listener of a banner AdView.
 * No ad is ever filled here: only onAdFailed is called (see AdView).
 */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {

    void onAdReady(AdView adView);

    void onAdShow(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onAdSwitch();

    void onAdClose(JSONObject info);
}
