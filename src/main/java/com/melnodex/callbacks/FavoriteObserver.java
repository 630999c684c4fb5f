/*
 * Observer subtype told when an item's favorite flag changes.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface FavoriteObserver extends Observer {
	public void onFavoriteChanged(boolean isFavorite);
}
