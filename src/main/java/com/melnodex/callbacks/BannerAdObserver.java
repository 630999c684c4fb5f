package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface BannerAdObserver extends Observer {
	public void onBannerAdReady();
}
