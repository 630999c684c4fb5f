package com.melnodex.mobads;

import org.json.JSONObject;

/**
 * interface for responding to ad-related events from AdView.
 */
public interface IAdViewListener {
	void onAdReady(IAdView adview);

	void onAdShow(JSONObject obj);

	void onAdFailed(String reason);

	void onAdClick(JSONObject obj);

	void onAdClose(JSONObject obj);

	void onAdSwitch();// 广告切换
}
