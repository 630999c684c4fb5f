/*
 * Observer subtype with a single argument-free refresh callback.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface RefreshObserver extends Observer {
	public void onRefresh();
}
