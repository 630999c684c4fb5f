package com.melnodex.mobads;

import android.app.Activity;

/**
 * Class for managing and displaying interstitial ads.
 */
public interface IInterstitialAd {
	/**
	 * Request an ad be loaded.
	 */
	public void loadAd();

	/**
	 * Set the interface to be used to communicate lifecycle events.<br>
	 * 
	 * @param listener
	 *            The listener to communicate events.
	 */
	public void setListener(IInterstitialAdListener listener);

	/**
	 * @Description:返回广告是否准备好
	 */
	public boolean isAdReady();

	/**
	 * 展示广告
	 * @param activity
	 */
	public void showAd(Activity activity);
}
