package com.melnodex.mobads;

/**
 * Interface for receiving notifications from the InterstitialAd interface.
 */
public interface IInterstitialAdListener {

	/**
	 * Called when an ad is clicked.
	 * 
	 * @param interstitialAd
	 *            The IInterstitialAd object sending the message.
	 */
	void onAdClick(IInterstitialAd interstitialAd);

	void onAdDismissed();

	/**
	 * Called when an ad is presented.
	 */
	void onAdPresent();

	/**
	 * Called when an ad is ready.
	 */
	void onAdReady();

	/**
	 * Called when an ad has failed to load. The error is provided as an
	 * argument.
	 * 
	 * @param reason
	 *            A description of the error that has occurred.
	 */
	void onAdFailed(String reason);
}
