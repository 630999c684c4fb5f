package com.melnodex.ui.settings;

import static com.melnodex.ui.settings.SetRingSteps.confirm;
import static com.melnodex.ui.settings.SetRingSteps.pressSetRing;
import static com.melnodex.ui.settings.SetRingSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** 设铃声 on a played ring: the WRITE_SETTINGS check, SetRingDialog, the ring made a default sound of the phone. */
@RunWith(RobolectricTestRunner.class)
public class SetRingDialogTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	private static Uri phoneDefault(int type) {
		return RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type);
	}

	@Test
	public void setAsRingtoneTheRingIsDownloadedEnteredInTheMediaStoreAndThePhonesRingtone() {
		SetRingSteps.grantStorage();
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		RingData ring = SetRingSteps.playFirstRing(main);

		Dialog dialog = pressSetRing(main);
		assertTrue(dialog instanceof SetRingDialog);
		assertEquals(Arrays.asList("设置为", "设为来电铃声", "设为短信铃声", "设为闹钟铃声", "设为联系人铃声", "取消", "确定"),
				AppHost.texts(dialog.getWindow().getDecorView()));
		confirm(dialog, true, false, false);

		Uri ringtone = phoneDefault(RingtoneManager.TYPE_RINGTONE);
		assertEquals(ring.name, title(ringtone));
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ringtone,
				new String[] {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE}, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), ring.name + ".mp3"),
				file);
		assertTrue(file.length() > 0);
		assertEquals(file.length(), c.getLong(1));
		c.close();
		assertEquals("成功设为来电铃声 ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachTickedKindSetsItsOwnDefaultOnly() {
		SetRingSteps.grantStorage();
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		RingData ring = SetRingSteps.playFirstRing(main);
		assertEquals("Tethys", title(phoneDefault(RingtoneManager.TYPE_NOTIFICATION)));

		confirm(pressSetRing(main), false, true, false);
		assertEquals(ring.name, title(phoneDefault(RingtoneManager.TYPE_NOTIFICATION)));
		assertEquals("Atria", title(phoneDefault(RingtoneManager.TYPE_RINGTONE)));
		assertEquals("Argon", title(phoneDefault(RingtoneManager.TYPE_ALARM)));

		confirm(pressSetRing(main), false, false, true);
		assertEquals(ring.name, title(phoneDefault(RingtoneManager.TYPE_ALARM)));
		assertEquals("Atria", title(phoneDefault(RingtoneManager.TYPE_RINGTONE)));
	}

	@Test
	public void withoutWriteSettingsTheCodesDialogAsksForItAndTheSettingDialogFollowsOnceGranted() {
		Application app = RuntimeEnvironment.getApplication();
		SetRingSteps.grantStorage();
		AppOpsManager ops = app.getSystemService(AppOpsManager.class);
		shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
				AppOpsManager.MODE_ERRORED);
		// the phone's settings app, with its page for this permission
		ComponentName page = new ComponentName("com.android.settings", "com.android.settings.AppWriteSettings");
		IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("package");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, filter);
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		SetRingSteps.playFirstRing(main);

		Dialog ask = pressSetRing(main);
		assertFalse(ask instanceof SetRingDialog);
		assertEquals(Arrays.asList("铃声设置提示", "开启应用[修改系统设置]权限才能成功设置手机铃声哦", "取消", "去开启"),
				AppHost.texts(ask.getWindow().getDecorView()));

		SetRingSteps.shown(ask.getWindow().getDecorView(), "去开启").performClick();
		AppHost.settle(500);
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		assertFalse(ShadowDialog.getLatestDialog() instanceof SetRingDialog);

		// there the person allows it and comes back
		shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
				AppOpsManager.MODE_ALLOWED);
		shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
		AppHost.settle(500);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SetRingDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
