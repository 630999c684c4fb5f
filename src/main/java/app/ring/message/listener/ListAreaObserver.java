package app.ring.message.listener;

import app.observer.Observer;

/**
 * 列表地区切换的观察者(OBSERVER_LIST_AREA)
 */
public interface ListAreaObserver extends Observer {
	public void onListAreaChanged(String area, String listId);
}
