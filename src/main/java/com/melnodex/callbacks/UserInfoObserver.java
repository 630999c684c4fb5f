/*
 * Observer subtype with one argument-free callback for user info updates.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface UserInfoObserver extends Observer {
	public void onUserInfoUpdated();
}
