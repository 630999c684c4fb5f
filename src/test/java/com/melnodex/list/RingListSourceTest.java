package com.melnodex.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.observer.ObserverHub;
import app.observer.ObserverType;

import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.ListTypes.ListType;
import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.AppHost;
import com.melnodex.callbacks.RingItemObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The rules the ring lists rest on, against the stand-in's data (list 24: the odd rids 1001-1079; 上海's rings). */
@RunWith(RobolectricTestRunner.class)
public class RingListSourceTest {
	private final List<Integer> codes = new ArrayList<Integer>();
	private final RingItemObserver observer = new RingItemObserver() {
		@Override
		public void onItemChanged(ListSource source, int code) {
			codes.add(code);
		}
	};

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Before
	public void listen() {
		AppHost.mountFreshStorage();
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, observer);
	}

	@After
	public void stopListening() {
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, observer);
	}

	@Test
	public void pagesJoinInTheServersOrderUntilItHasNoMoreThenNothingIsAsked() {
		RingListSource list = new RingListSource(ListType.list_ring_recommon, "24", false, "");
		list.retrieveData();
		AppHost.settleUntil(() -> codes.size() == 1, 5000);
		assertEquals(25, list.size());
		assertTrue(list.hasMoreData());

		list.retrieveData();
		AppHost.settleUntil(() -> codes.size() == 2, 5000);
		assertEquals(Arrays.asList(0, 0), codes);
		assertEquals(40, list.size());
		assertFalse(list.hasMoreData());
		for (int i = 0; i < 40; i++) {
			assertEquals("" + (1001 + 2 * i), list.getRing(i).rid);
		}

		list.retrieveData();
		assertFalse(list.isLoading());
		AppHost.settle(500);
		assertEquals(2, codes.size());
	}

	@Test
	public void anotherBatchIsTheSameListInAnotherOrderKeptFromPageToPage() {
		List<String> plain = rids(loadAll(new RingListSource(ListType.list_ring_recommon, "24", false, "")));
		List<String> batch = rids(loadAll(new RingListSource(ListType.list_ring_recommon, "24", true, "")));
		assertEquals(40, batch.size());
		assertEquals(new HashSet<String>(plain), new HashSet<String>(batch));
		assertNotEquals(plain, batch);
	}

	@Test
	public void theRegionalChartListsTheAreasRingsAndAnAreaWithoutRingsIsEmptyNotFailed() {
		RingListSource shanghai = loadAll(new RingListSource(ListType.list_ring_recommon, "25", false, "上海"));
		assertEquals(Arrays.asList("1002", "1008", "1014", "1020", "1026", "1032", "1038", "1044", "1050", "1056",
				"1062", "1068", "1074", "1080"), rids(shanghai));

		codes.clear();
		RingListSource tibet = new RingListSource(ListType.list_ring_recommon, "25", false, "西藏");
		tibet.retrieveData();
		AppHost.settleUntil(() -> codes.size() == 1, 5000);
		assertEquals(Arrays.asList(0), codes);
		assertEquals(0, tibet.size());
	}

	@Test
	public void aListTheServerDoesNotKnowFailsAndEachRetryAsksAgain() {
		RingListSource list = new RingListSource(ListType.list_ring_recommon, "99", false, "");
		list.retrieveData();
		AppHost.settleUntil(() -> codes.size() == 1, 5000);
		assertEquals(Arrays.asList(1), codes);
		assertFalse(list.isLoading());
		assertEquals(0, list.size());

		list.retrieveData();
		assertTrue(list.isLoading());
		AppHost.settleUntil(() -> codes.size() == 2, 5000);
		assertEquals(Arrays.asList(1, 1), codes);
	}

	private RingListSource loadAll(RingListSource list) {
		for (int page = 0; page < 4 && list.hasMoreData(); page++) {
			int answers = codes.size();
			list.retrieveData();
			AppHost.settleUntil(() -> codes.size() > answers, 5000);
		}
		return list;
	}

	private static List<String> rids(RingListSource list) {
		List<String> rids = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			rids.add(((RingData) list.get(i)).rid);
		}
		return rids;
	}
}
