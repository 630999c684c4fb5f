package com.melnodex.mobads;

/**
 * Interface for receiving notifications from SplashAd.
 */
public interface ISplashAdListener {

	void onAdPresent();

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdClick();
}
