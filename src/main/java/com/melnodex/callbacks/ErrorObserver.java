package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface ErrorObserver extends Observer {
	public void onError(int code);
}
