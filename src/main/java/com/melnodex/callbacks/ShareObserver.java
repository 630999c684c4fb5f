package com.melnodex.callbacks;

import com.melnodex.core.observer.Observer;
import com.melnodex.base.bean.ListTypes;

public interface ShareObserver extends Observer {
	public void onShare(ListTypes.ListType listType,String url);
}
