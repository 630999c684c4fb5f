/*
 * Observer subtype that receives the new volume as an integer.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface VolumeObserver extends Observer {
	public void onVolumeChanged(int newVolume);
}
