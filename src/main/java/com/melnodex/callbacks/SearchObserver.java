/*
 * Observer for search start, a result with error text, and keyword matches.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface SearchObserver extends Observer {
	public void onSearchStart();
	public void onSearchResult(String error);
	public void onSearchKeyword(String keyword,String matched);
}
