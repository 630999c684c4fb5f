/*
 * Observer for ring data that is added, inserted at a position, removed or updated.
 */
package com.melnodex.callbacks;

import app.observer.Observer;
import com.melnodex.base.bean.RingData;

public interface RingDataListObserver extends Observer {
	public void onRingDataAdded(RingData data); 
	public void onRingDataInserted(RingData data,int pos);
	public void onRingDataRemoved(RingData data);
	public void onRingDataUpdated(RingData data);
}
