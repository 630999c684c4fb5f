package app.ring.message.listener;

import app.observer.Observer;

/**
 * 铃声制作完成的观察者(OBSERVER_MAKE_RING)
 */
public interface MakeRingListener extends Observer {
	public void onRingMade();
}
