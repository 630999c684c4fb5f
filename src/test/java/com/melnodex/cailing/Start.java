package com.melnodex.cailing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.cailing.activity.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in Robolectric, its host (README: "Start the program"): the stand-in server up,
 * RingDDApp created from the manifest, WelcomeActivity launched as the launcher would, carried on to the
 * main screen, and what each screen shows printed. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone is used by touch: lists start at their top
		AppHost.registerDeviceProviders();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		print("splash", AppHost.texts(welcome.getWindow().getDecorView()));
		AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (first != null && first.isShowing()) { // a first start asks first; a person agrees
			print("first-start dialog", AppHost.texts(first.getWindow().getDecorView()));
			first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		AppHost.settle(3000);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		if (next == null) {
			System.out.println("== the splash did not go on to the main screen ==");
			return;
		}
		AppHost.bindPlayerService();
		Activity main = Robolectric.buildActivity(RingToneMelnodexActivity.class, next).setup().get();
		AppHost.settle(3000);
		print("main screen", AppHost.texts(main.getWindow().getDecorView()));
	}

	private static void print(String screen, java.util.List<String> texts) {
		System.out.println("== " + screen + " ==");
		for (String text : texts) {
			System.out.println(text);
		}
	}
}
