package app.observer;

import android.os.Handler;
import android.os.Looper;

import app.util.log.Logger;

import java.util.ArrayList;

/**
 * 观察者中心: 按 ObserverType 登记观察者, 在主线程同步通知它们。
 * 通知过程中观察者可以登记或注销(包括注销自己), 嵌套通知的位置由 MessageManager 维护。
 */
public final class ObserverHub {
	private static final ObserverHub instance = new ObserverHub();

	private final ArrayList<ArrayList<Observer>> observers = new ArrayList<ArrayList<Observer>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** 通知时对每个观察者调用一次 call(), 当前观察者在 observer 中 */
	public static abstract class ObserverCallback<T extends Observer> {
		public T observer;

		public abstract void call();
	}

	/** 要在主线程执行的操作 */
	public static abstract class EventAction {
		public abstract void run();
	}

	private ObserverHub() {
		for (int i = 0; i < ObserverType.values().length; i++) {
			observers.add(new ArrayList<Observer>());
		}
	}

	public static ObserverHub getInstance() {
		return instance;
	}

	public void attach(ObserverType type, Observer observer) {
		Logger.checkMainThread();
		Logger.checkInstance(type.getObserverClass(), observer);
		ArrayList<Observer> list = observers.get(type.ordinal());
		if (list.contains(observer)) {
			return;
		}
		list.add(observer);
		MessageManager.incrementCount(type.ordinal());
	}

	public void detach(ObserverType type, Observer observer) {
		Logger.checkMainThread();
		ArrayList<Observer> list = observers.get(type.ordinal());
		int index = list.indexOf(observer);
		if (index < 0) {
			return;
		}
		list.remove(index);
		MessageManager.decrementCount(type.ordinal(), index);
	}

	/** 同步通知 type 的全部观察者 */
	@SuppressWarnings("unchecked")
	public void notifyObservers(ObserverType type, ObserverCallback<?> callback) {
		Logger.checkMainThread();
		int key = type.ordinal();
		ArrayList<Observer> list = observers.get(key);
		MessageManager.MessageNode node = MessageManager.pushLevel(key, list.size());
		try {
			for (; node.position < node.refCount; node.position++) {
				((ObserverCallback<Observer>) callback).observer = list.get(node.position);
				callback.call();
			}
		} finally {
			MessageManager.popLevel();
		}
	}

	/** 稍后在主线程通知 type 的全部观察者 */
	public void post(final ObserverType type, final ObserverCallback<?> callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyObservers(type, callback);
			}
		});
	}

	/** 在主线程执行 action */
	public void post(EventAction action) {
		post(0, action);
	}

	/** delayMillis 毫秒后在主线程执行 action */
	public void post(int delayMillis, final EventAction action) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				action.run();
			}
		}, delayMillis);
	}
}
