package com.melnodex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.search.SearchActivity;
import com.melnodex.util.PlayerHolder;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push message through the push receiver of the manifest, to the main screen and on to its target. */
@RunWith(RobolectricTestRunner.class)
public class MiPushReceiverTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void aSearchPushOpensTheSearchOnItsWordAPlayPushPlaysItsRingAndAnUnknownActionDoesNothing() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		push(main, "<root><msg action=\"search\" para=\"海风\"/></root>");
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("海风", search.getStringExtra("key"));

		push(main, "<root><msg action=\"play\" para=\"1003\"/></root>"); // 1003: 夏日时光
		PlayerService player = PlayerHolder.getInstance().getPlayerService();
		assertTrue(AppHost.settleUntil(() -> player.getStatus() == 2, 5000));
		assertEquals(1003, player.getCurrentRid());

		main.getApplication().sendBroadcast(message("<root><msg action=\"lottery\" para=\"1\"/></root>"));
		AppHost.settle(1500);
		assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
	}

	/** The push service's broadcast; the main screen it starts (single task) gets it as a new intent. */
	private static void push(RingToneMelnodexActivity main, String content) {
		main.getApplication().sendBroadcast(message(content));
		AppHost.settle(100);
		Intent start = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(RingToneMelnodexActivity.class.getName(), start.getComponent().getClassName());
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, start);
		AppHost.settle(1500);
	}

	private static Intent message(String content) {
		MiPushMessage message = new MiPushMessage();
		message.setContent(content);
		return new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage("com.melnodex.cailing").putExtra("key_message", message);
	}
}
