package com.melnodex.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.adwall.UserFeedbackActivity;
import com.melnodex.util.DownloadManager;
import com.melnodex.util.PlayerHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

/** The header's menu: clear cache, feedback to the stand-in server, rate in a market. */
@RunWith(RobolectricTestRunner.class)
public class MenuPopupTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void clearCacheDeletesThePlayedRingsButTheOneLastAskedForAndSaysSo() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		ListView list = main.findViewById(R.id.view_pager).findViewById(R.id.page_list_view);
		PlayerService player = PlayerHolder.getInstance().getPlayerService();
		List<String> files = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			assertTrue(AppHost.settleUntil(() -> player.getStatus() == 2, 5000));
			files.add(DownloadManager.getInstance(main).querySongById(Integer.parseInt(((RingData) list.getItemAtPosition(i)).rid)).getPath());
			assertTrue(new File(files.get(i)).isFile());
		}
		player.stopPlayback();

		choose(main, "清除缓存");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.settleUntil(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertFalse(new File(files.get(0)).exists());
		assertTrue(new File(files.get(1)).exists()); // the ring last asked for stays
	}

	@Test
	public void feedbackReachesTheServerAndAnEmptyOneIsNotSent() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		choose(main, "意见反馈");
		Intent intent = shadowOf(main).getNextStartedActivity();
		UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class, intent).setup().get();
		int before = AppServer.received().size();

		feedback.findViewById(R.id.btn_feedback_submit).performClick();
		assertEquals(main.getString(R.string.str_feedback_content_empty), ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.edit_feedback_content)).setText("铃声很好听");
		((EditText) feedback.findViewById(R.id.edit_feedback_contact)).setText("13800000000");
		feedback.findViewById(R.id.btn_feedback_submit).performClick();
		assertTrue(AppHost.settleUntil(feedback::isFinishing, 5000));
		assertEquals(main.getString(R.string.str_submit_advice_success), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, AppServer.received().size());
		String sent = AppServer.received().get(before);
		assertTrue(sent, sent.startsWith("ACT:FEEDBACK|") && sent.endsWith("|MSG:铃声很好听|CONTACT:13800000000"));
	}

	@Test
	public void rateOpensTheAppsMarketPageAndAboutItsPage() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		choose(main, "给个好评");
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.melnodex.cailing", market.getDataString());
		choose(main, "关于");
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the menu with the MENU key and taps the entry with the given title. */
	static void choose(RingToneMelnodexActivity main, String title) {
		main.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = menu.getContentView().findViewById(R.id.list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			titles.add(((TextView) items.getAdapter().getView(i, null, items).findViewById(R.id.title)).getText().toString());
		}
		int at = titles.indexOf(title);
		assertTrue(titles.toString(), at >= 0);
		items.performItemClick(null, at, at);
		AppHost.settle(100);
	}
}
