/*
 * Observer that receives a list type and a URL to share.
 */
package com.melnodex.callbacks;

import app.observer.Observer;
import com.melnodex.base.bean.ListTypes;

public interface ShareObserver extends Observer {
	public void onShare(ListTypes.ListType listType,String url);
}
