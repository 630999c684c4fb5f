/*
 * Observer subtype that receives an integer error code.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface ErrorObserver extends Observer {
	public void onError(int code);
}
