/*
 * Observer for download states, completion with file path and package, and failure.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

public interface DownloadStateObserver extends Observer {
	public void onDownloadState(int state);
	public void onDownloadFinished(int state,boolean isRingMode,String filePath,String pkgName);
	public void onDownloadFailed(int state);
}
