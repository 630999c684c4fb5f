/*
 * Observer for list pages keyed by list id: one page, a page range, or an error.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface ListObserver extends Observer {
	public void onPageLoaded(String listId,int pid);
	public void onPageRangeLoaded(String listId,int beginPid,int endPid);
	public void onPageError(String listId,int pid);
}
