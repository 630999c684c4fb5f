/*
 * Observer that receives a login outcome as an error string plus a user id.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface LoginObserver extends Observer {
	public void onLogin(String error,String userId);
}
