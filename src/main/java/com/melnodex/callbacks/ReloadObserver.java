package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface ReloadObserver extends Observer {
	public void onReload();
}
