package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface CategoryObserver extends Observer {
	public void onCategoryLoaded();
}
