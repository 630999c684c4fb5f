package com.melnodex.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.player.PlayerService;
import com.melnodex.util.PlayerHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Leaving the app: BACK on the main screen asks first; exit, or the player notification's close, ends it. */
@RunWith(RobolectricTestRunner.class)
public class QuitAdDialogTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void backBringsTheQuitDialogCancelStaysAndExitEndsTheApp() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		Dialog quit = back(main);
		assertFalse(quit.findViewById(R.id.layout_content).isShown()); // the ad stand-ins fill no quit ad: only its part hides
		assertEquals("取消", shown(quit, R.id.cancel_button));
		assertEquals("退出", shown(quit, R.id.exit_button));
		quit.findViewById(R.id.cancel_button).performClick();
		assertFalse(quit.isShowing());
		assertFalse(main.isFinishing());

		quit = back(main);
		quit.findViewById(R.id.exit_button).performClick();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void thePlayerNotificationsCloseEndsTheApp() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		ListView list = main.findViewById(R.id.view_pager).findViewById(R.id.page_list_view);
		PlayerService player = PlayerHolder.getInstance().getPlayerService();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(AppHost.settleUntil(() -> player.getStatus() == 2, 5000));
		Notification playing = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2001);
		playing.contentView.apply(main, (ViewGroup) main.getWindow().getDecorView()).findViewById(R.id.notify_close).performClick();
		AppHost.settle(100);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private static CharSequence shown(Dialog dialog, int id) {
		TextView view = dialog.findViewById(id);
		assertTrue(view.isShown());
		return view.getText();
	}

	private static Dialog back(RingToneMelnodexActivity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit instanceof QuitAdDialog && quit.isShowing());
		return quit;
	}
}
