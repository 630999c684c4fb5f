/*
 * Observer used by SoftwareFamily, which passes a null list source and its message code as pos.
 */
package com.melnodex.callbacks;

import app.observer.Observer;
import com.melnodex.base.bean.ListSource;

public interface RingItemObserver extends Observer {
	public void onItemChanged(ListSource listSource,int pos);
}
