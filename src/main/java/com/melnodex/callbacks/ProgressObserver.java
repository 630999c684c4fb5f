package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface ProgressObserver extends Observer {
	public void onProgress(int progress);
}
