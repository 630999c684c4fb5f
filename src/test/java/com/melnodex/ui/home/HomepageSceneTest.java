package com.melnodex.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The home tab's charts from the stand-in: paging on scrolling, the regional chart's area, a list that fails. */
@RunWith(RobolectricTestRunner.class)
public class HomepageSceneTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void theFirstChartListsTheServersRingsAndScrollingToItsEndLoadsTheNextPage() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		ListView list = AppHost.homePage(main).findViewById(R.id.page_list_view);
		assertEquals(Arrays.asList("1", "月色小调", "孙若溪", "00:35", "2", "微光时光", "陈一帆", "00:26"),
				AppHost.texts(list).subList(0, 8));
		assertEquals(25 + 1, list.getCount()); // a page, and the footer

		scrollToEnd(list);
		AppHost.settleUntil(() -> list.getCount() == 40 + 1, 5000);
		scrollToEnd(list);
		List<String> end = AppHost.texts(list);
		assertEquals(Arrays.asList("40", "远方物语", "吴知夏", "00:30", "共40首铃声"), end.subList(end.size() - 5, end.size()));
	}

	@Test
	public void choosingAnAreaRenamesTheRegionalChartListsThatAreasRingsAndIsKeptForTheNextStart() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		ViewGroup tabs = main.findViewById(R.id.view_pager_indicator);
		tabs.getChildAt(2).performClick();
		AppHost.settle(1000);
		View chart = AppHost.homePage(main);
		assertEquals("全国榜", AppHost.texts(tabs).get(2));
		assertEquals("夏日时光", AppHost.texts(chart.findViewById(R.id.page_list_view)).get(5)); // 1003, the second on 24

		chart.findViewById(R.id.city_change).performClick();
		ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.list_area);
		assertEquals("北京", areas.getAdapter().getItem(2));
		areas.performItemClick(null, 2, 2);
		AppHost.settle(1000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("北京榜", AppHost.texts(tabs).get(2));
		assertEquals(Arrays.asList("1", "月色小调", "孙若溪", "00:35", "2", "归途的歌", "王子墨", "00:16"),
				AppHost.texts(chart.findViewById(R.id.page_list_view)).subList(0, 8)); // 1001, 1007: 北京's

		main = AppHost.openMainScreen();
		tabs = main.findViewById(R.id.view_pager_indicator);
		assertEquals(Arrays.asList("热门", "新歌", "北京榜", "歌单", "歌手", "快秀"), AppHost.texts(tabs));
		tabs.getChildAt(2).performClick();
		AppHost.settle(1000);
		assertEquals("归途的歌", AppHost.texts(AppHost.homePage(main).findViewById(R.id.page_list_view)).get(5));
	}

	@Test
	public void aListTheServerFailsToGiveShowsTheFailureAndItsRetryLoadsIt() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		StandInServer.stop();
		try {
			((ViewGroup) main.findViewById(R.id.view_pager_indicator)).getChildAt(1).performClick();
			assertTrue(AppHost.settleUntil(() -> AppHost.homePage(main).findViewById(R.id.list_empty_layout).isShown(), 5000));
		} finally {
			AppHost.startServers();
		}
		View failed = AppHost.homePage(main).findViewById(R.id.list_empty_layout);
		assertEquals(Arrays.asList("加载失败，点击屏幕重试"), AppHost.texts(failed));

		failed.performClick();
		AppHost.settle(1000);
		assertFalse(failed.isShown());
		assertEquals(Arrays.asList("1", "雨后回响", "林小雨", "00:19"),
				AppHost.texts(AppHost.homePage(main).findViewById(R.id.page_list_view)).subList(0, 4)); // 1031, the first on 新歌
	}


	/** A finger drags the list up, again and again, until its last row shows, and lets go. */
	private static void scrollToEnd(ListView list) {
		for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list);
		}
		drag(list);
	}

	private static void drag(View view) {
		long downTime = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float from = view.getHeight() * 0.9f;
		float to = view.getHeight() * 0.1f;
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			AppHost.settle(0);
			view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + i * 50, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 1000, MotionEvent.ACTION_UP, x, to, 0));
		AppHost.settle(300);
	}
}
