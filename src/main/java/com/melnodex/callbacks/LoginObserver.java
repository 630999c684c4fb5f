package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface LoginObserver extends Observer {
	public void onLogin(String error,String userId);
}
