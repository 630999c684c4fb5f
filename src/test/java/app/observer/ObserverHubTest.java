package app.observer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ring.message.listener.ListAreaObserver;

/** Notifications reach the observers attached for their type, also while observers detach during one. */
@RunWith(RobolectricTestRunner.class)
public class ObserverHubTest {
	private final List<String> calls = new ArrayList<String>();
	private final List<Recorder> attached = new ArrayList<Recorder>();

	private class Recorder implements ListAreaObserver {
		final String name;
		Recorder detachOnCall;

		Recorder(String name) {
			this.name = name;
		}

		@Override
		public void onListAreaChanged(String area, String title) {
			calls.add(name);
			if (detachOnCall != null) {
				ObserverHub.getInstance().detach(ObserverType.OBSERVER_LIST_AREA, detachOnCall);
			}
		}
	}

	private Recorder attach(String name) {
		Recorder recorder = new Recorder(name);
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_LIST_AREA, recorder);
		attached.add(recorder);
		return recorder;
	}

	private void notifyArea() {
		ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_AREA,
				new ObserverHub.ObserverCallback<ListAreaObserver>() {
					@Override
					public void call() {
						observer.onListAreaChanged("北京", "北京榜");
					}
				});
	}

	@After
	public void detachAll() {
		for (Recorder recorder : attached) {
			ObserverHub.getInstance().detach(ObserverType.OBSERVER_LIST_AREA, recorder);
		}
	}

	@Test
	public void reachesAttachedObserversOnly() {
		attach("a");
		Recorder b = attach("b");
		attach("c");
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_LIST_AREA, b);
		notifyArea();
		ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
				new ObserverHub.ObserverCallback<Observer>() {
					@Override
					public void call() {
						calls.add("vip");
					}
				});
		assertEquals(Arrays.asList("a", "c"), calls);
	}

	@Test
	public void observersDetachingThemselvesOrOthersWhileNotified() {
		Recorder a = attach("a");
		Recorder b = attach("b");
		Recorder c = attach("c");
		attach("d");
		a.detachOnCall = a;   // detaches itself
		b.detachOnCall = c;   // detaches one not yet notified
		notifyArea();
		assertEquals(Arrays.asList("a", "b", "d"), calls);

		calls.clear();
		b.detachOnCall = null;
		notifyArea();
		assertEquals(Arrays.asList("b", "d"), calls);
	}
}
