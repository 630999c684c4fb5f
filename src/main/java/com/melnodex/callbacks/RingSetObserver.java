/*
 * Listener for ring sets being added, inserted, removed, moved and updated; it does not extend
 * Observer.
 */
package com.melnodex.callbacks;

import com.melnodex.base.bean.RingInfo;

public interface RingSetObserver {
	public void onRingSetAdded(RingInfo ringSet); 
	public void onRingSetInserted(RingInfo ringSet,int pos); //插入
	public void onRingSetRemoved(RingInfo ringSet);
	public void onRingSetMoved(RingInfo ringSet);
	public void onRingSetUpdated(RingInfo ringSet);
}
