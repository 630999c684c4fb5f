/*
 * Observer for a list load starting, then finishing with a result code, data and keyword.
 */
package com.melnodex.callbacks;

import app.observer.Observer;
import com.melnodex.base.bean.RingData;

import java.util.List;

public interface RingListObserver extends Observer {
	public void onListLoadStart();
	public void onListLoaded(int result, List<RingData> ringData, String keyword);
}
