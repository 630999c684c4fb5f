package com.melnodex.cailing;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.cailing.activity.WelcomeActivity;
import com.melnodex.player.PlayerService;
import com.melnodex.util.BaseCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.device.ContactsProvider;
import standin.device.MediaProvider;

import static org.robolectric.Shadows.shadowOf;

/** What a phone does around the app, for the start and the tests: the servers, the player service, time passing. */
public final class AppHost {
	private AppHost() {
	}

	public static void startServers() {
		try {
			StandInServer.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The phone's media store and contacts, which Robolectric lacks: the stand-ins of stubs/ (standin.device). */
	public static void registerDeviceProviders() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/**
	 * Robolectric does not create services on bindService: hand the app its player service. Its system
	 * player plays what a phone's decoder would: files made of MP3 frames (by path or media store uri), for as
	 * long as they last.
	 */
	public static PlayerService bindPlayerService() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			int ms = mp3Millis(file((String) ReflectionHelpers.getField(source, "dataSource")));
			return ms > 0 ? new ShadowMediaPlayer.MediaInfo(ms, 0) : null;
		});
		Application app = RuntimeEnvironment.getApplication();
		PlayerService player = Robolectric.setupService(PlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
				player.onBind(new Intent()));
		return player;
	}

	/** A data source's file: a path, or a content uri of the media store (the file it names). */
	private static File file(String source) {
		if (!source.startsWith("content:")) {
			return new File(source);
		}
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(source),
				new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
		try {
			return new File(c != null && c.moveToFirst() ? c.getString(0) : "");
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** The length of an MP3 file (after an ID3v2 tag, a run of layer III frames) in ms; 0 if it holds none. */
	public static int mp3Millis(File file) {
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return 0;
		}
		int pos = bytes.length > 10 && bytes[0] == 'I' && bytes[1] == 'D' && bytes[2] == '3'
				? 10 + ((bytes[6] & 0x7f) << 21 | (bytes[7] & 0x7f) << 14 | (bytes[8] & 0x7f) << 7 | (bytes[9] & 0x7f)) : 0;
		long samples = 0;
		int rate = 0;
		while (pos + 4 <= bytes.length && (bytes[pos] & 0xff) == 0xff && (bytes[pos + 1] & 0xe6) == 0xe2) {
			int version = (bytes[pos + 1] >> 3) & 3; // 3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5
			int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[(bytes[pos + 2] >> 4) & 15];
			int rateIndex = (bytes[pos + 2] >> 2) & 3;
			if (version == 1 || kbps == 0 || rateIndex == 3) {
				break;
			}
			rate = new int[][] {{11025, 12000, 8000}, {}, {22050, 24000, 16000}, {44100, 48000, 32000}}[version][rateIndex];
			int perFrame = version == 3 ? 1152 : 576;
			pos += perFrame / 8 * kbps * 1000 / rate + ((bytes[pos + 2] >> 1) & 1);
			samples += perFrame;
		}
		return rate == 0 ? 0 : (int) (samples * 1000 / rate);
	}

	private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
	private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};

	/**
	 * The start as a person makes it on a touch screen of a phone with its media store and contacts:
	 * WelcomeActivity from the launcher, the first-start dialog agreed to, the splash carried on to the main
	 * screen (with its player service), whose home tab has then loaded its first list.
	 */
	public static RingToneMelnodexActivity openMainScreen() {
		registerDeviceProviders();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		mountFreshStorage();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		if (first != null && first.isShowing()) {
			first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		settle(2500);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		bindPlayerService();
		RingToneMelnodexActivity main = Robolectric.buildActivity(RingToneMelnodexActivity.class, next).setup().get();
		settle(3000);
		return main;
	}

	/** Robolectric only records the intents started for a service: hand those for the player to it, as the system would. */
	public static void deliverToPlayer(PlayerService player) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
				player.onStartCommand(intent, 0, 1);
			}
		}
	}

	/**
	 * External storage mounted, as a fresh install finds it: without the lists and rings earlier tests cached in
	 * the app's cache directory (the app fixes that directory once per process, in BaseCache, and Robolectric
	 * runs all tests in one process).
	 */
	public static void mountFreshStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File[] files = new File(BaseCache.getCacheDir()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	/** Lets time pass as settle does until the condition holds, for at most the given time; whether it held. */
	public static boolean settleUntil(BooleanSupplier condition, long millis) {
		for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 100) {
			settle(100);
		}
		return condition.getAsBoolean();
	}

	/** Lets the main looper and the app's worker threads (network) run for about the given time. */
	public static void settle(long millis) {
		for (long waited = 0; waited < millis; waited += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page the home tab shows: the view of the fragment the pager has made visible. */
	public static View homePage(RingToneMelnodexActivity main) {
		View pager = main.findViewById(R.id.view_pager);
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment.getUserVisibleHint() && fragment.getView() != null && fragment.getView().getParent() == pager) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no page shown");
	}

	/** The texts a person sees in a view tree, in tree order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
