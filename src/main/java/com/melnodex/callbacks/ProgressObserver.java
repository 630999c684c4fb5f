/*
 * Observer subtype that receives an integer progress value.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface ProgressObserver extends Observer {
	public void onProgress(int progress);
}
