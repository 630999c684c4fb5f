/*
 * Observer subtype with one argument-free callback for top-list loading.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface TopListObserver extends Observer {
	public void onTopListLoaded();
}
