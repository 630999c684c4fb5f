package com.melnodex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.util.PlayerHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Playing a ring of the home tab: downloaded from the stand-in CDN and played by the system player, its row
 * and the player's notification showing and steering it; continuous play switched in the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void aTappedRingPlaysItsRowAndNotificationShowItAndPauseResumeAndNextSteerIt() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		ListView list = main.findViewById(R.id.view_pager).findViewById(R.id.page_list_view);
		PlayerService player = PlayerHolder.getInstance().getPlayerService();

		list.performItemClick(list.getChildAt(2), 2, 2); // 夏日时光 - 王子墨, not on the phone yet
		assertEquals(1, player.getStatus()); // buffering: the row shows the download's progress
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.ringitem_download_progress).getVisibility());
		assertTrue(AppHost.settleUntil(() -> player.getStatus() == 2, 5000));
		assertTrue(player.isPlaying());
		assertTrue(PlayerManager2.getInstance().getSystemPlayer().isPlaying());
		assertEquals("夏日时光 - 王子墨", notificationText());
		assertTrue(list.getChildAt(2).findViewById(R.id.ringitem_pause).isShown());

		list.getChildAt(2).findViewById(R.id.ringitem_pause).performClick();
		AppHost.settle(100);
		assertEquals(3, player.getStatus());
		assertFalse(PlayerManager2.getInstance().getSystemPlayer().isPlaying());
		assertTrue(list.getChildAt(2).findViewById(R.id.ringitem_play).isShown());
		list.getChildAt(2).findViewById(R.id.ringitem_play).performClick();
		AppHost.settle(100);
		assertEquals(2, player.getStatus());
		assertTrue(PlayerManager2.getInstance().getSystemPlayer().isPlaying());

		View buttons = notificationButtons(main);
		buttons.findViewById(R.id.notify_playstate).performClick();
		AppHost.deliverToPlayer(player);
		assertEquals(3, player.getStatus());
		buttons.findViewById(R.id.notify_playstate).performClick();
		AppHost.deliverToPlayer(player);
		assertEquals(2, player.getStatus());

		buttons.findViewById(R.id.notify_next).performClick();
		AppHost.deliverToPlayer(player);
		assertTrue(AppHost.settleUntil(() -> player.getStatus() == 2, 5000));
		assertEquals(3, player.getCurrentIndex());
		assertEquals("花开轻吟 - 陈一帆", notificationText());
		assertTrue(list.getChildAt(3).findViewById(R.id.ringitem_pause).isShown());
		assertEquals("3", ((TextView) list.getChildAt(2).findViewById(R.id.ringitem_serial_number)).getText().toString());
	}

	@Test
	public void continuousPlaySwitchedInTheMenuDecidesWhetherARingsEndOrNextMovesOn() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		ListView list = main.findViewById(R.id.view_pager).findViewById(R.id.page_list_view);
		PlayerService player = PlayerHolder.getInstance().getPlayerService();
		list.performItemClick(list.getChildAt(0), 0, 0); // 月色小调, 35 s
		assertTrue(AppHost.settleUntil(() -> player.getStatus() == 2, 5000));

		assertEquals("关闭连续播放", chooseContinuousPlay(main));
		assertEquals("已关闭连续播放", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
		assertEquals(4, player.getStatus()); // played to its end, and stays there
		assertEquals(0, player.getCurrentIndex());
		notificationButtons(main).findViewById(R.id.notify_next).performClick();
		AppHost.deliverToPlayer(player);
		AppHost.settle(500);
		assertEquals(0, player.getCurrentIndex());

		assertEquals("开启连续播放", chooseContinuousPlay(main));
		assertEquals("已开启连续播放，播完一首自动播放下一首", ShadowToast.getTextOfLatestToast());
		notificationButtons(main).findViewById(R.id.notify_playstate).performClick();
		AppHost.deliverToPlayer(player);
		assertEquals(2, player.getStatus());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
		assertTrue(AppHost.settleUntil(() -> player.getStatus() == 2, 5000));
		assertEquals(1, player.getCurrentIndex());
		assertEquals("微光时光 - 陈一帆", notificationText());
	}

	/** Opens the menu with the MENU key and taps its continuous-play entry; the entry's title before the tap. */
	private static String chooseContinuousPlay(RingToneMelnodexActivity main) {
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = menu.getContentView().findViewById(R.id.list);
		int last = items.getAdapter().getCount() - 1;
		String title = ((TextView) items.getAdapter().getView(last, null, items).findViewById(R.id.title)).getText().toString();
		items.performItemClick(null, last, last);
		assertFalse(menu.isShowing());
		return title;
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(2001);
	}

	private static String notificationText() {
		return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The notification's expanded view, as the status bar shows it: its buttons send the player's actions. */
	private static View notificationButtons(RingToneMelnodexActivity main) {
		return notification().contentView.apply(main, (ViewGroup) main.getWindow().getDecorView());
	}
}
