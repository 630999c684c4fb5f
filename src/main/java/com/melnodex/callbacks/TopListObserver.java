package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface TopListObserver extends Observer {
	public void onTopListLoaded();
}
