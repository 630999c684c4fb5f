package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;
import com.melnodex.base.bean.RingData;

public interface RingDataObserver extends Observer {
	public void onRingDataLoaded(int index,RingData data);
}
