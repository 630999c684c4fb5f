package com.melnodex.util.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.melnodex.cailing.R;
import com.melnodex.ui.home.MusicAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where a page's links go, and the album service page each kind of music album asks for. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void aPageKeepsWebLinksGivesOtherSchemesToTheSystemAndDdipCallsToTheApp() {
		WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("url", "http://www.ringapp.example/a.html"));
		WebView web = page.findViewById(R.id.webview_window);
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.ringapp.example/b.html"));

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
		Intent system = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, system.getAction());
		assertEquals("tel:10086", system.getDataString());

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"ddip://app/w2c_open_webview?data=%7B%22link%22%3A%22http%3A%2F%2Fwww.ringapp.example%2Fc.html%22%2C%22title%22%3A%22%E6%B4%BB%E5%8A%A8%22%7D"));
		Intent opened = shadowOf(page).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://www.ringapp.example/c.html", opened.getStringExtra("url"));
		assertEquals("活动", opened.getStringExtra("title"));

		assertTrue(open(WebViewActivity.class, new Intent()).isFinishing()); // no address: nothing to show
	}

	@Test
	public void eachMusicAlbumKindAsksTheAlbumServiceForItsPage() {
		String story = loaded(open(MusicAlbumActivity.class, new Intent().putExtra("musicid", "1031").putExtra("desc", "雨后回响")
				.putExtra("type", MusicAlbumActivity.AlbumType.create_ring_story)));
		assertTrue(story, story.startsWith("http://album-service.example/malbum/serv/billboard.php?ddsrc=ring_ar"
				+ "&type=create_ring_story&create=1&needstory=1&musicid=1031&desc=%E9%9B%A8%E5%90%8E%E5%9B%9E%E5%93%8D&isrc="));

		String pushed = loaded(open(MusicAlbumActivity.class, new Intent().putExtra("url", "http://album-service.example/s/9")
				.putExtra("type", MusicAlbumActivity.AlbumType.create_album)));
		assertTrue(pushed, pushed.startsWith("http://album-service.example/s/9?isrc="));
	}

	private static <T extends WebViewActivity> T open(Class<T> page, Intent intent) {
		return Robolectric.buildActivity(page, intent.setClass(RuntimeEnvironment.getApplication(), page)).setup().get();
	}

	private static String loaded(WebViewActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview_window)).getLastLoadedUrl();
	}
}
