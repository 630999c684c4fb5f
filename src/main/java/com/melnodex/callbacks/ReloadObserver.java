/*
 * Observer subtype with a single argument-free reload callback.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface ReloadObserver extends Observer {
	public void onReload();
}
