package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;
import com.melnodex.util.AppInfo;

public interface DownloadObserver extends Observer {
	public void onDownloadStart(AppInfo.CarrierType carrierType);
	public void onDownloadResult(boolean success,AppInfo.CarrierType carrierType);
	public void onDownloadFinish(AppInfo.CarrierType carrierType);
}
