/*
 * Observer for download start, result and finish, each tagged with a carrier type.
 */
package com.melnodex.callbacks;

import app.observer.Observer;
import com.melnodex.util.DeviceInfo;

public interface DownloadObserver extends Observer {
	public void onDownloadStart(DeviceInfo.CarrierType carrierType);
	public void onDownloadResult(boolean success,DeviceInfo.CarrierType carrierType);
	public void onDownloadFinish(DeviceInfo.CarrierType carrierType);
}
