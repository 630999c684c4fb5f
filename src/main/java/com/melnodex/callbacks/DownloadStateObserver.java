package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;

public interface DownloadStateObserver extends Observer {
	public void onDownloadState(int state);
	public void onDownloadFinished(int state,boolean isRingMode,String filePath,String pkgName);
	public void onDownloadFailed(int state);
}
