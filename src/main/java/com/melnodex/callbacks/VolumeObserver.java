package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface VolumeObserver extends Observer {
	public void onVolumeChanged(int newVolume);
}
