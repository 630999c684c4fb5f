package app.ring.message.listener;

import app.observer.Observer;

/**
 * 程序退出的观察者(OBSERVER_APP)
 */
public interface AppExitListener extends Observer {
	public void onAppExit();
}
