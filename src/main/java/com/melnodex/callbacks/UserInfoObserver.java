package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface UserInfoObserver extends Observer {
	public void onUserInfoUpdated();
}
