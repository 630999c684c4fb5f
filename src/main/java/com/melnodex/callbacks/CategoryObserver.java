/*
 * Observer subtype with one argument-free callback for a loaded category.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface CategoryObserver extends Observer {
	public void onCategoryLoaded();
}
