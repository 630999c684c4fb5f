package com.melnodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The update after the start: the stand-in's version against the installed one, the download, the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTaskTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@After
	public void forgetVersion() {
		ReflectionHelpers.setStaticField(DeviceInfo.class, "versionName", null);
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedDownloadedAndInstalled() {
		install("0.9");
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		Dialog update = ShadowDialog.getLatestDialog();
		List<String> texts = AppHost.texts(update.getWindow().getDecorView());
		assertEquals(Arrays.asList("版本更新", "发现新版本，是否立即更新？", "取消", "确定"), texts);
		new File(BaseCache.getCacheDir() + "ringbox.apk").delete();

		button(update, "确定").performClick();
		assertEquals("新版本已开始下载", ShadowToast.getTextOfLatestToast());
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(AppHost.settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new File(BaseCache.getCacheDir() + "ringbox.apk").length() > 0);
	}

	@Test
	public void theSameVersionAsInstalledOffersNothing() {
		install("1.0");
		AppHost.openMainScreen();
		assertFalse(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("版本更新"));
	}

	private static View button(Dialog dialog, String text) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		ArrayList<View> found = new ArrayList<View>();
		content.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static void install(String version) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.melnodex.cailing").versionName = version;
		ReflectionHelpers.setStaticField(DeviceInfo.class, "versionName", null);
	}
}
