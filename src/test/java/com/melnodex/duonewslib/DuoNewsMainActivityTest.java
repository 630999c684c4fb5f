package com.melnodex.duonewslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.duonewslib.ui.DuoNewsMainActivity;
import com.melnodex.duonewslib.ui.activity.NewsDetailActivity;
import com.melnodex.duonewslib.ui.activity.SearchActivity;
import com.melnodex.duonewslib.ui.fragment.NewsFragment;
import com.melnodex.util.PrefsUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import news.lib.core.NewsConfig;
import news.lib.core.NewsManager;
import news.lib.core.data.NewsParams;
import standin.StandInServer;

/** The news module from its manifest entry; the stand-in news server (standin.NewsServer) answers. */
@RunWith(RobolectricTestRunner.class)
public class DuoNewsMainActivityTest {
	private static final String SUBWAY = "城市地铁新线今日开通 沿线居民出行更方便";

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	/** The news core keeps its state in statics, which outlive a test in Robolectric's one process. */
	@Before
	public void freshNewsCore() {
		ReflectionHelpers.setStaticField(NewsConfig.class, "instance", null);
		ReflectionHelpers.setStaticField(NewsManager.class, "instance", null);
		ReflectionHelpers.setStaticField(NewsParams.class, "instance", null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@Test
	public void theNewsScreenShowsTheChannelsAndEachChannelItsOwnArticles() {
		DuoNewsMainActivity main = openNews();
		TabLayout tabs = main.findViewById(R.id.duo_news_tab);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			names.add(tabs.getTabAt(i).getText().toString());
		}
		assertEquals(Arrays.asList("推荐", "热点", "社会", "娱乐", "科技", "视频"), names);
		assertEquals(Arrays.asList(SUBWAY, "三分钟看懂地铁新线"), titles(list(main, "__all__")).subList(0, 2));

		tabs.getTabAt(2).select();
		AppHost.settle(500);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.duo_news_view_pager)).getCurrentItem());
		assertEquals(Arrays.asList("小区外卖柜试点 取餐更安全", "社区食堂开张 老人吃饭有了好去处", "志愿者寒冬送暖 为环卫工人送去热饭"),
				titles(list(main, "news_society")));
	}

	@Test
	public void pullingPutsTheNextArticlesOnTopScrollingDownAddsMoreAndAnArticleOpens() {
		DuoNewsMainActivity main = openNews();
		RecyclerView list = list(main, "__all__");
		SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
		pullDown(pull);
		assertTrue(pull.isRefreshing());
		// the layout tells its listener at the end of the spinner's animation, which Robolectric does not run
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
		assertTrue(AppHost.settleUntil(() -> titles(list).get(0).equals("图书馆延长开放时间 夜读成为新风尚"), 5000));
		assertEquals("更新了8条数据", ShadowToast.getTextOfLatestToast());
		assertEquals(16, list.getAdapter().getItemCount() - 1);

		list.scrollToPosition(16);
		assertTrue(AppHost.settleUntil(() -> list.getAdapter().getItemCount() - 1 == 22, 5000)); // the last 6 of 22

		list.scrollToPosition(0);
		AppHost.settle(300);
		list.getChildAt(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		ShadowWebView page = shadowOf((WebView) detail.findViewById(R.id.news_detail_web));
		assertEquals("http://open.snssdk.com/article/6105/", page.getLastLoadedUrl());

		// a download link in the page goes to the system's download manager
		page.getDownloadListener().onDownloadStart("http://open.snssdk.com/app/reader.apk", "", "attachment; filename=reader.apk",
				"application/vnd.android.package-archive", 100);
		Cursor downloads = ((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
		assertTrue(downloads.moveToFirst());
		assertEquals("reader.apk", downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_TITLE)));
		assertEquals("http://open.snssdk.com/app/reader.apk", downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_URI)));
	}

	@Test
	public void aSearchListsTheArticlesThatHoldTheWord() {
		DuoNewsMainActivity main = openNews();
		main.findViewById(R.id.news_search_bar).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AppHost.settle(500);
		RecyclerView hot = search.findViewById(R.id.hot_word_recycler_view);
		assertEquals(Arrays.asList("1", "地铁", "2", "降温", "3", "春运", "4", "芯片", "5", "贺岁档", "6", "滑雪"), AppHost.texts(hot));

		hot.getChildAt(0).performClick(); // 地铁
		RecyclerView results = search.findViewById(R.id.search_result_recycler_view);
		assertTrue(AppHost.settleUntil(() -> titles(results).size() == 2, 5000));
		assertEquals(Arrays.asList(SUBWAY, "三分钟看懂地铁新线"), titles(results));

		search.findViewById(R.id.search_clear).performClick();
		((EditText) search.findViewById(R.id.search_input)).setText("芯片");
		search.findViewById(R.id.search_button).performClick();
		assertTrue(AppHost.settleUntil(() -> titles(results).equals(Arrays.asList("国产手机芯片发布 性能提升四成")), 5000));
	}

	@Test
	public void aChannelRefreshedLessThanTenMinutesAgoShowsItsCacheAndAnOlderOneRefreshes() {
		openNews();
		DuoNewsMainActivity again = Robolectric.buildActivity(DuoNewsMainActivity.class).setup().get();
		AppHost.settle(1500);
		assertEquals(SUBWAY, titles(list(again, "__all__")).get(0));
		assertEquals(8, list(again, "__all__").getAdapter().getItemCount() - 1); // the cached page, the server not asked

		PrefsUtil.putLong(again, "__all___refresh_time", System.currentTimeMillis() - 11 * 60 * 1000);
		DuoNewsMainActivity later = Robolectric.buildActivity(DuoNewsMainActivity.class).setup().get();
		assertTrue(AppHost.settleUntil(() -> list(later, "__all__").getAdapter().getItemCount() - 1 == 16, 5000));
		assertEquals("图书馆延长开放时间 夜读成为新风尚", titles(list(later, "__all__")).get(0));
	}

	@Test
	public void aFeedTheServerDoesNotAnswerShowsTheErrorPageWhoseTapLoadsItAgain() {
		StandInServer.stop();
		DuoNewsMainActivity main;
		try {
			main = Robolectric.buildActivity(DuoNewsMainActivity.class).setup().get();
			AppHost.settle(2000);
		} finally {
			AppHost.startServers();
		}
		View error = ((View) list(main, "news_hot").getParent().getParent()).findViewById(R.id.news_error_layout);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("数据加载失败，请稍后重试", ((TextView) error.findViewById(R.id.news_error_text)).getText().toString());

		error.performClick();
		// the stream gives the next batch to each request: the one that failed had the first
		assertTrue(AppHost.settleUntil(() -> titles(list(main, "news_hot")).contains("冰雪旅游持续升温 北方景区迎来客流高峰"), 5000));
		assertEquals(View.GONE, error.getVisibility());
	}

	private static DuoNewsMainActivity openNews() {
		DuoNewsMainActivity main = Robolectric.buildActivity(DuoNewsMainActivity.class).setup().get();
		assertTrue(AppHost.settleUntil(() -> titles(list(main, "__all__")).contains(SUBWAY), 5000));
		return main;
	}

	/** A finger pulling the view down from its top by half the screen. */
	private static void pullDown(View view) {
		long downTime = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 400; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 420, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** The feed of one channel. */
	private static RecyclerView list(AppCompatActivity main, String category) {
		for (Fragment host : main.getSupportFragmentManager().getFragments()) {
			for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
				if (fragment instanceof NewsFragment && category.equals(fragment.getArguments().getString("category"))) {
					return fragment.getView().findViewById(R.id.news_recycler_view);
				}
			}
		}
		throw new AssertionError("no channel " + category);
	}

	/** The titles a list shows, top down. */
	private static List<String> titles(RecyclerView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView title = row.findViewById(R.id.news_item_title);
			title = title != null ? title : row.findViewById(R.id.news_title);
			if (title != null && row.isShown()) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}
}
