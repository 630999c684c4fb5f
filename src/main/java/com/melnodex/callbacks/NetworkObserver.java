package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface NetworkObserver extends Observer {
	public void onNetworkChanged(boolean isAvailable);
}
