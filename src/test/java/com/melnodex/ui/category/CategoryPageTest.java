package com.melnodex.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.ui.search.SearchActivity;
import com.melnodex.util.widget.WebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/** The 分类 tab: the category grid from the stand-in, a category's rings and back, the banners' four kinds. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPageTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Before
	public void newProcess() { // the category and banner data an earlier test's app left in the process go
		ReflectionHelpers.setStaticField(ModuleRegistry.class, "categoryMgr", null);
		ReflectionHelpers.setStaticField(ModuleRegistry.class, "adMgr", null);
	}

	@Test
	public void theGridShowsTheServersCategoriesFromTheNextStartAndACategoryListsItsRingsUntilBack() {
		RingToneMelnodexActivity main = categoryTab(AppHost.openMainScreen());
		// the first start: the built-in categories, 美女陪唱 (online switch on) once at its place, 3
		List<String> grid = AppHost.texts(main.findViewById(R.id.categoryGridView));
		assertEquals(Arrays.asList("流行金曲", "影视广告", "动漫游戏", "美女陪唱", "信息短信"), grid.subList(0, 5));
		assertEquals(13, grid.size());
		File cache = new File(ReflectionHelpers.getStaticField(com.melnodex.category.CategoryData.class, "cacheFile").toString());
		assertTrue(AppHost.settleUntil(cache::exists, 5000)); // the server's list, kept for the next start

		ReflectionHelpers.setStaticField(ModuleRegistry.class, "categoryMgr", null); // a new process
		main = categoryTab(Robolectric.buildActivity(RingToneMelnodexActivity.class, main.getIntent()).setup().get());
		AbsListView categories = main.findViewById(R.id.categoryGridView);
		grid = AppHost.texts(categories);
		assertEquals(Arrays.asList("流行金曲", "网络热歌", "影视广告", "美女陪唱", "动漫游戏"), grid.subList(0, 5));
		assertEquals(14, grid.size());

		categories.performItemClick(null, 1, 1);
		ListView list = main.findViewById(R.id.ringlist_frag).findViewById(R.id.page_list_view);
		assertTrue(AppHost.settleUntil(() -> AppHost.texts(list).contains("热门单曲"), 5000));
		assertEquals("网络热歌", ((TextView) main.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("热门单曲", "网红旋律", "爆款副歌"), Arrays.asList(AppHost.texts(list).get(1),
				AppHost.texts(list).get(5), AppHost.texts(list).get(9))); // list 10's rings
		assertFalse(categories.isShown());

		main.findViewById(R.id.back_btn).performClick();
		AppHost.settle(300);
		assertTrue(categories.isShown());
		assertFalse(list.isShown());
		assertFalse(main.findViewById(R.id.back_btn).isShown());
	}

	@Test
	public void eachBannerKindDoesItsAction() throws Exception {
		RingToneMelnodexActivity main = categoryTab(AppHost.openMainScreen());
		AdapterView<?> banners = main.findViewById(R.id.recommend_adv);
		assertTrue(AppHost.settleUntil(banners::isShown, 5000));
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the start opened before
		}

		// down: asks, then DownloadManager2 fetches the app and the installer is asked to install it
		banners.performItemClick(null, 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains("下载高清壁纸，海量手机壁纸一键设置？"));
		click(ask.getWindow().getDecorView(), "确定");
		assertTrue(AppHost.settleUntil(() -> peekStarted() != null, 10000));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (ZipFile apk = new ZipFile(new File(com.melnodex.util.BaseCache.getCacheDir(), "wallpaper.apk"))) {
			assertTrue(apk.getEntry("app.txt") != null);
		}

		// web: the banner's page in WebViewActivity
		banners.performItemClick(null, 1, 1);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.ringapp.example/topic/contest.html", web.getStringExtra("url"));

		// search: the search screen on the banner's word
		banners.performItemClick(null, 2, 2);
		AppHost.settle(300);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("bannerad", search.getStringExtra("from"));
		assertEquals("孙若溪", search.getStringExtra("key"));

		// list: the banner's ring list, under its title, on this page (position 7: the gallery goes round)
		banners.performItemClick(null, 7, 7);
		ListView list = main.findViewById(R.id.ringlist_frag).findViewById(R.id.page_list_view);
		assertTrue(AppHost.settleUntil(() -> list.isShown() && list.getCount() > 25, 5000));
		assertEquals("新歌速递", ((TextView) main.findViewById(R.id.title)).getText().toString());
		assertEquals("雨后回响", AppHost.texts(list).get(1));
	}

	private static RingToneMelnodexActivity categoryTab(RingToneMelnodexActivity main) {
		main.findViewById(R.id.classify_tab).performClick();
		AppHost.settle(500);
		return main;
	}

	private static Intent peekStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** Taps the view showing the text. */
	private static void click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				click(((android.view.ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
