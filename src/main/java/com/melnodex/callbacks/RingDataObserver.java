/*
 * Observer that receives a loaded RingData together with its index.
 */
package com.melnodex.callbacks;

import app.observer.Observer;
import com.melnodex.base.bean.RingData;

public interface RingDataObserver extends Observer {
	public void onRingDataLoaded(int index,RingData data);
}
