package com.melnodex.ui.adwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.observer.Observer;
import app.observer.ObserverHub;
import app.observer.ObserverType;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.util.BaseCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/** The 更多 tab: the family's software list from the stand-in, a download with its notification and the installer. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareStorePanelTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void theFamilyListsTheServersAppsAndATappedOneIsDownloadedAndHandedToTheInstaller() throws Exception {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		main.findViewById(R.id.more_tab).performClick();
		((View) main.findViewById(R.id.lay_more_options).getParent()).findViewById(R.id.progress_bar).performClick(); // 多多家族
		ListView list = main.findViewById(R.id.lv_melnodex_soft_list);
		assertTrue(AppHost.settleUntil(list::isShown, 5000));
		assertEquals(Arrays.asList("壁纸盒子", "高清壁纸，每日更新", "资讯盒子", "热点新闻，一手掌握"), AppHost.texts(list));

		File apk = new File(BaseCache.getCacheDir() + "newsbox.apk");
		apk.delete();
		list.performItemClick(list.getChildAt(1), 1, 1);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(1001));
		assertTrue(AppHost.settleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (ZipFile zip = new ZipFile(apk)) { // the app file the server sent
			assertNotNull(zip.getEntry("package.txt"));
		}

		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_BACK)); // back on the list returns to the options
		assertTrue(main.findViewById(R.id.lv_menu_options).isShown());
	}

	@Test
	public void closingTheMainScreenAfterTheMoreTabWasOpenedLeavesNoneOfItsObservers() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		main.findViewById(R.id.more_tab).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		List<List<Observer>> observers = ReflectionHelpers.getField(ObserverHub.getInstance(), "observers");
		for (Observer observer : observers.get(ObserverType.OBSERVER_USER_CENTER.ordinal())) {
			assertFalse(observer.getClass().getName().startsWith(SoftwareStorePanel.class.getName()));
		}
	}
}
