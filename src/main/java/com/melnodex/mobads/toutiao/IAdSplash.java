/*
 * Splash ad contract: set a listener, test mode and a logo id, then request loading.
 */
package com.melnodex.mobads.toutiao;

public interface IAdSplash {
	void setAdListener(IAdSplashListener listener);

	public void loadAd();

	public void setTestMode(boolean testMode);

	public void setLogo(int logoId);
}
