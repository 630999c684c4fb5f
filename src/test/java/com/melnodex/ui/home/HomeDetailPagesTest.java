package com.melnodex.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.util.widget.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The home tab's 歌单, 歌手 and 快秀 (web) tabs and the header's 音乐相册: the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class HomeDetailPagesTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void aCollectionAndAnArtistOpenTheirRings() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();

		Activity collect = open(main, 3, "雨天听的歌", CollectRingActivity.class);
		assertEquals("雨天听的歌", ((TextView) collect.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("1", "雨后回响", "林小雨", "00:19", "2", "雨后时光"), rings(collect).subList(0, 6));

		Activity artist = open(main, 4, "吴知夏", ArtistRingActivity.class);
		assertEquals("吴知夏", ((TextView) artist.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("1", "鸟鸣的歌", "吴知夏", "00:39"), rings(artist).subList(0, 4)); // most played first
	}

	@Test
	public void aLinkOnTheWebTabAndTheMusicAlbumButtonOpenTheirPages() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		((ViewGroup) main.findViewById(R.id.view_pager_indicator)).getChildAt(5).performClick();
		AppHost.settle(500);
		WebView tab = AppHost.homePage(main).findViewById(R.id.webview_content);
		assertTrue(shadowOf(tab).getLastLoadedUrl().startsWith(
				"http://album-service.example/malbum/serv/billboard.php?create=1&ddsrc=ring_gzh&needstory=1&isrc="));

		String link = "http://album-service.example/malbum/story.php?id=7";
		shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, link);
		Activity web = started(main, WebViewActivity.class);
		assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webview_window)).getLastLoadedUrl());

		main.findViewById(R.id.music_album_btn).performClick();
		Activity album = started(main, MusicAlbumActivity.class);
		assertEquals("音乐相册", ((TextView) album.findViewById(R.id.textWebActivityTitle)).getText().toString());
		assertTrue(shadowOf((WebView) album.findViewById(R.id.webview_window)).getLastLoadedUrl().startsWith(
				"http://album-service.example/malbum/serv/billboard.php?ddsrc=ring_ar&type=my_album&isrc="));
	}

	/** Shows the home tab's page at the index, taps its row showing the text and returns the page that opens. */
	private static Activity open(RingToneMelnodexActivity main, int tab, String text, Class<?> expected) {
		((ViewGroup) main.findViewById(R.id.view_pager_indicator)).getChildAt(tab).performClick();
		AppHost.settle(300);
		ListView list = AppHost.homePage(main).findViewById(R.id.page_list_view);
		assertTrue(AppHost.settleUntil(() -> AppHost.texts(list).contains(text), 5000));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains(text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
			}
		}
		return started(main, expected);
	}

	private static Activity started(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup().get();
		AppHost.settle(300);
		return page;
	}

	/** The texts of the ring list a page shows, once it has loaded. */
	private static java.util.List<String> rings(Activity page) {
		ListView list = page.findViewById(R.id.page_list_view);
		assertTrue(AppHost.settleUntil(() -> list.getCount() > 1, 5000));
		return AppHost.texts(list);
	}
}
