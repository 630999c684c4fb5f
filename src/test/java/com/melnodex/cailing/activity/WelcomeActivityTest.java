package com.melnodex.cailing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.PrefsUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** The start: first-start dialog, splash, main screen with the server's charts; no storage, no start. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void firstStartAsksThenOpensMainScreenWithTheServersCharts() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(first.isShowing());
		AppHost.settle(2500);
		assertNull("nothing starts before the user agrees", shadowOf(welcome).getNextStartedActivity());

		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(2500);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(RingToneMelnodexActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		AppHost.bindPlayerService();
		RingToneMelnodexActivity main = Robolectric.buildActivity(RingToneMelnodexActivity.class, next).setup().get();
		AppHost.settle(3000);
		for (int tab : new int[] {R.id.home_tab, R.id.classify_tab, R.id.my_ringtone_tab, R.id.more_tab}) {
			assertTrue(main.findViewById(tab).isShown());
		}
		assertEquals("首页", ((TextView) main.findViewById(R.id.home_tab)).getText().toString());
		List<String> home = AppHost.texts(main.findViewById(R.id.view_pager_indicator));
		assertEquals(java.util.Arrays.asList("热门", "新歌", "全国榜", "歌单", "歌手", "快秀"), home);
	}

	@Test
	public void theSplashShowsThePictureChosenForItElseTheBuiltInOne() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		PrefsUtil.putInt(app, "ringtone_melnodex_first_start_app", 1); // not the first start
		Bitmap picture = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF2E7D32);
		File chosen = new File(app.getFilesDir(), "splash.png");
		try (FileOutputStream out = new FileOutputStream(chosen)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap builtIn = ((BitmapDrawable) app.getDrawable(R.drawable.welcome_image)).getBitmap();
		for (String pic : new String[] {chosen.getPath(), "default"}) { // as 启动画面 saves a picture, and its built-in one
			PreferenceUtil.putStringAndApply(app, "cur_splash_pic", pic);
			ActivityController<WelcomeActivity> start = Robolectric.buildActivity(WelcomeActivity.class).create(); // the splash shows at once
			Bitmap shown = ((BitmapDrawable) ((ImageView) start.get().findViewById(R.id.splash_img)).getDrawable()).getBitmap();
			assertTrue(pic, shown.sameAs(pic.equals(chosen.getPath()) ? picture : builtIn));
			start.destroy(); // before it loads the lists and goes on to the main screen
		}
	}

	@Test
	public void withoutExternalStorageTheSdCardMessageShowsAndTheAppCloses() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(1000);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(welcome.getString(R.string.sdcard_none_error), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(2500);
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
