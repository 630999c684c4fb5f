package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface FavoriteObserver extends Observer {
	public void onFavoriteChanged(boolean isFavorite);
}
