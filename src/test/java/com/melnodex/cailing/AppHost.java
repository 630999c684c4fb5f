package com.melnodex.cailing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.player.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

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

	/** Robolectric does not create services on bindService: hand the app its player service. */
	public static PlayerService bindPlayerService() {
		Application app = RuntimeEnvironment.getApplication();
		PlayerService player = Robolectric.setupService(PlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
				player.onBind(new Intent()));
		return player;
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
