package com.soldaren.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.wallpaper.category.CacheBase;
import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.kernel.LoadState;
import com.soldaren.wallpaper.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/** The wallpaper part, started from NewMainActivity's manifest entry; the stand-in server answers. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private ActivityController<NewMainActivity> main;

	@Before
	public void start() {
		AppHost.startServers();
		AppHost.mountFreshStorage();
		ImageLoader.getInstance().clearMemoryCache();
		main = Robolectric.buildActivity(NewMainActivity.class).setup();
	}

	@After
	public void stop() {
		main.pause().stop().destroy();
	}

	@Test
	public void theHomeTabListsTheHottestWallpapers() {
		assertEquals(Arrays.asList("橘猫午睡", "9980", "海边日落", "9120", "樱花少女", "8840"), shown(main.get(), R.id.wallpaper_listview).subList(0, 6));
	}

	@Test
	public void aCategoryOpensItsListSortedHotOrNew() {
		tab(1);
		AdapterView<?> grid = main.get().findViewById(R.id.category_gridview);
		assertTrue(AppHost.settleUntil(() -> grid.getCount() == 5, 5000));
		assertEquals(Arrays.asList("美女", "更新：1", "风景", "更新：1"), AppHost.texts(grid).subList(0, 4));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity list = next(main.get());
		assertEquals(Arrays.asList("海边日落", "9120", "城市夜景", "7650"), shown(list, R.id.category_listview).subList(0, 4));
		list.findViewById(R.id.btn_sort_by_new).performClick();
		AppHost.settle(500);
		assertEquals(Arrays.asList("城市夜景", "7650", "雪山晨光", "4310"), shown(list, R.id.category_listview).subList(0, 4));
	}

	@Test
	public void theHotKeywordsLoadAndATappedOneListsItsMatches() throws IOException {
		tab(2);
		AdapterView<?> grid = main.get().findViewById(R.id.hotKeywordGrid);
		assertTrue(AppHost.settleUntil(() -> grid.getCount() > 0, 5000));
		assertEquals(Arrays.asList("1", "动漫", "2", "风景", "3", "萌宠", "4", "海"), AppHost.texts(grid).subList(0, 8));
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		Activity results = next(main.get());
		assertEquals(Arrays.asList("海边日落", "9120", "白裙花海", "7020", "海边日记", "3890"), shown(results, R.id.category_listview).subList(0, 6));

		// a start within a day reads the keywords the first one cached
		File cache = new File(AppUtils.getSoftDir() + CacheBase.cacheSubDir + "hotkey.tmp");
		Files.write(cache.toPath(), "<root num=\"1\"><key txt=\"雪山\"/></root>".getBytes(StandardCharsets.UTF_8));
		stop();
		main = Robolectric.buildActivity(NewMainActivity.class).setup();
		tab(2);
		AdapterView<?> again = main.get().findViewById(R.id.hotKeywordGrid);
		assertTrue(AppHost.settleUntil(() -> again.getCount() > 0, 5000));
		assertEquals(Arrays.asList("1", "雪山"), AppHost.texts(again));
	}

	@Test
	public void aPictureOfTheImageSearchAfterTheResultsIsSetAsWallpaper() throws IOException {
		tab(2);
		((EditText) main.get().findViewById(R.id.search_input)).setText("海");
		main.get().findViewById(R.id.search_button).performClick();
		Activity results = next(main.get());
		ListView list = results.findViewById(R.id.category_listview);
		shown(results, R.id.category_listview);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.bdimg_search_button).performClick();
		BdImgActivity search = (BdImgActivity) next(results);
		String page = shadowOf(search.webView).getLastLoadedUrl();
		assertEquals("http://image.baidu.example/bdimg/search?word=%E6%B5%B7+%E5%A3%81%E7%BA%B8", page);
		// the page as the web view gets it; a tap on its first picture downloads that picture
		String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
		String picture = html.substring(html.indexOf("href=\"") + 6, html.indexOf("\"><img"));
		shadowOf(search.webView).getDownloadListener().onDownloadStart(picture, "", "", "image/png", 0);
		LocalPaperActivity local = (LocalPaperActivity) next(search);
		assertTrue(AppHost.settleUntil(() -> local.loadState == LoadState.LOAD_FINISHED, 5000));
		local.findViewById(R.id.btn_set_wallpaper_layout).performClick();
		local.setWallpaperPopup.getContentView().findViewById(R.id.btn_set_one_screen_wallpaper).performClick();
		WallpaperManager manager = WallpaperManager.getInstance(local);
		assertTrue(AppHost.settleUntil(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null, 5000));
		assertEquals(0xFFE65100, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
	}

	@Test
	public void theSliderSetsTheWallpaper() {
		WallpaperActivity slider = openWallpaper();
		assertEquals("海边日落", ((TextView) slider.findViewById(R.id.wallpaper_title)).getText().toString());
		ImageView knob = (ImageView) slider.slider.getChildAt(1);
		Drawable normal = knob.getDrawable();
		knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNotSame(normal, knob.getDrawable());
		knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertSame(normal, knob.getDrawable());
		slider.findViewById(R.id.btn_set_wallpaper_layout).performClick();
		PopupWindow popup = slider.setWallpaperPopup;
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_set_one_screen_wallpaper).performClick();
		WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(AppHost.settleUntil(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null, 5000));
		assertEquals(0xFFE65100, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
		assertTrue(AppHost.settleUntil(() -> WallpaperDatabase.getInstance().getResourceId() == 5001, 2000));
	}

	@Test
	public void theOriginalPictureIsSharedAsItsSavedFile() {
		WallpaperActivity slider = openWallpaper();
		slider.findViewById(R.id.btn_share).performClick();
		menuItem("分享原图");
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File saved = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("5001.jpg", saved.getName());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void similarPicturesShareAKeywordAndOpenInTheSlider() {
		WallpaperActivity slider = openWallpaper();
		slider.findViewById(R.id.text_similar_pics).performClick();
		assertTrue(slider.similarPicPopup.isShowing());
		assertEquals(slider.getResources().getDisplayMetrics().heightPixels - slider.actionPanelHeight, slider.similarPicPopup.getHeight());
		ListView strip = slider.similarPicPopup.getContentView().findViewById(R.id.similar_image_listview);
		assertTrue(AppHost.settleUntil(() -> strip.getAdapter().getCount() == 3, 5000));
		View first = strip.getAdapter().getView(0, null, strip);
		assertEquals("雪山晨光", ((TextView) first.findViewById(R.id.similar_pic_title)).getText().toString());
		first.findViewById(R.id.similar_pic_imageview).performClick();
		WallpaperActivity similar = (WallpaperActivity) next(slider);
		assertEquals("雪山晨光", ((TextView) similar.findViewById(R.id.wallpaper_title)).getText().toString());
	}

	@Test
	public void aFavouriteShowsInMineAndClearingRemovesIt() {
		openWallpaper(R.id.listview_image_thumb_left).findViewById(R.id.favorate_button).performClick();
		openWallpaper(R.id.listview_image_thumb_right).findViewById(R.id.favorate_button).performClick();
		AppHost.settle(500);
		tab(3);
		ListView mine = main.get().findViewById(R.id.wallpaper_userlistview);
		assertTrue(AppHost.texts(mine).containsAll(Arrays.asList("橘猫午睡", "海边日落")));
		View clear = mine.findViewById(R.id.clear_user_list_button);
		assertEquals(View.VISIBLE, ((View) clear.getParent()).getVisibility());
		clear.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(200);
		assertFalse(AppHost.texts(mine).contains("橘猫午睡"));
		assertEquals(0, WallpaperDatabase.getInstance().size());
	}

	@Test
	public void theMenuOpensAboutAndClearsTheImageCache() {
		main.get().findViewById(R.id.btn_app_settings).performClick();
		menuItem("帮助关于");
		assertEquals(WallpaperAboutActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		shown(main.get(), R.id.wallpaper_listview);
		File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
		assertTrue(AppHost.settleUntil(() -> cache.listFiles(File::isFile).length > 0, 3000));
		main.get().findViewById(R.id.btn_app_settings).performClick();
		menuItem("清除图片缓存");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.settleUntil(() -> "缓存清理已完成。".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals(0, cache.listFiles(File::isFile).length);
	}

	@Test
	public void theBannersInstallDownloadsTheWallpaperAppForTheInstaller() throws IOException {
		assertTrue(main.get().findViewById(R.id.wallpaperdd_wallpaperduoduo_ad_view).isShown());
		main.get().findViewById(R.id.wallpaperduoduo_btn_install).performClick();
		assertTrue(AppHost.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (ZipFile apk = new ZipFile(install.getData().getPath())) {
			assertTrue(new String(apk.getInputStream(apk.getEntry("package.txt")).readAllBytes(), StandardCharsets.UTF_8)
					.contains("package=com.soldaren.wallpaper"));
		}
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("下载安装包失败"));
	}

	/** Taps the item of the open wallpaper or share menu that shows the given text. */
	private static void menuItem(String text) {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = menu.getContentView().findViewById(R.id.menu_list);
		for (int i = 0; i < items.getCount(); i++) {
			if (((java.util.Map<?, ?>) items.getItemAtPosition(i)).get("TEXT").equals(text)) {
				items.performItemClick(null, i, i);
				AppHost.settle(200);
				return;
			}
		}
		throw new AssertionError(text + " not in the menu");
	}

	/** The hottest list's second wallpaper opened in the full-screen slider, its picture loaded. */
	private WallpaperActivity openWallpaper() {
		return openWallpaper(R.id.listview_image_thumb_right);
	}

	/** The hottest list's first row's left or right wallpaper opened in the slider, its picture loaded. */
	private WallpaperActivity openWallpaper(int thumb) {
		ListView list = main.get().findViewById(R.id.wallpaper_listview);
		shown(main.get(), R.id.wallpaper_listview);
		list.getChildAt(0).findViewById(thumb).performClick();
		WallpaperActivity slider = (WallpaperActivity) next(main.get());
		assertTrue(AppHost.settleUntil(() -> slider.loadState == LoadState.LOAD_FINISHED, 5000));
		return slider;
	}

	private void tab(int index) {
		TabHost tabs = main.get().findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(index);
		AppHost.settle(300);
	}

	/** The activity the app started last, created. */
	private static Activity next(Activity from) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of a list once the stand-in's first page shows in it. */
	private static List<String> shown(Activity activity, int listId) {
		ListView list = activity.findViewById(listId);
		assertTrue(AppHost.settleUntil(() -> list.getAdapter() != null && list.getChildCount() > 1, 5000));
		return AppHost.texts(list);
	}
}
