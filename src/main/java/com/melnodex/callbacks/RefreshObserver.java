package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface RefreshObserver extends Observer {
	public void onRefresh();
}
