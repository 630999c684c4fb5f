package com.melnodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.melnodex.cailing.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** An app's download: the installer asked once it is whole, not fetched again once kept, a failure told. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void aWholeDownloadIsInstalledAndKeptAndAFailedOneIsTold() {
		AppHost.mountFreshStorage();
		ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null); // a new process: not an earlier test's
		Context app = RuntimeEnvironment.getApplication();
		DownloadManager2 downloads = DownloadManager2.getInstance(app);
		downloads.startDownload("http://static.example/banner/ringtone.apk", "铃声");
		assertTrue(AppHost.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());

		StandInServer.stop();
		try {
			downloads.startDownload("http://static.example/banner/ringtone.apk", "铃声"); // kept: no second fetch
			assertTrue(AppHost.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
			Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, again.getAction());

			downloads.startDownload("http://static.example/banner/other.apk", "其他");
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(AppHost.settleUntil(() -> failed(notifications), 10000));
		} finally {
			AppHost.startServers();
		}
	}

	private static boolean failed(NotificationManager notifications) {
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			if ("下载失败".equals(String.valueOf(notification.tickerText))) {
				return true;
			}
		}
		return false;
	}
}
