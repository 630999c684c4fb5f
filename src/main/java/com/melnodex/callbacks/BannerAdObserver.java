/*
 * Observer that BannerAdData notifies through ObserverHub after banner XML parses successfully.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface BannerAdObserver extends Observer {
	public void onBannerAdReady();
}
