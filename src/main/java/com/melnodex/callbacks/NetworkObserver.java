/*
 * Observer subtype told whether the network is available after a change.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface NetworkObserver extends Observer {
	public void onNetworkChanged(boolean isAvailable);
}
