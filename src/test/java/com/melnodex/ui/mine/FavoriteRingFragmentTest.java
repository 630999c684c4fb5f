package com.melnodex.ui.mine;

import static com.melnodex.ui.settings.SetRingSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.ui.settings.SetRingSteps;
import com.melnodex.ui.user.UserLoginTest;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** 我的铃声 › 收藏: the rings favoured from a list's row, kept in the app's file, deleted one by one or ticked. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteRingFragmentTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	private static ListView favorites(RingToneMelnodexActivity main) {
		main.findViewById(R.id.my_ringtone_tab).performClick();
		AppHost.settle(1500);
		return shown(main.getWindow().getDecorView(), "登录后可同步收藏").getRootView().findViewById(R.id.listview);
	}

	@Test
	public void aFavouredRingIsListedKeptAfterARestartAndDeleted() {
		SetRingSteps.grantStorage();
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		RingData ring = SetRingSteps.playFirstRing(main);
		shown(main.getWindow().getDecorView(), "收藏").performClick();
		AppHost.settle(1000);
		assertEquals("已添加到收藏", ShadowToast.getTextOfLatestToast());
		ListView list = favorites(main);
		assertEquals(Arrays.asList("1", ring.name, ring.artist), AppHost.texts(list).subList(4, 7));

		// a restart: the screen goes, and a new process starts the app again
		main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		RuntimeEnvironment.getApplication().onCreate();
		main = AppHost.openMainScreen();
		list = favorites(main);
		assertEquals(Arrays.asList("1", ring.name, ring.artist), AppHost.texts(list).subList(4, 7));
		shadowOf(list).performItemClick(1);
		AppHost.settle(3000);
		shown(list, "删除").performClick();
		AppHost.settle(500);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(1000);
		assertEquals(Arrays.asList("设置", "Atria", "Tethys", "Argon"), AppHost.texts(list));
		assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("还没有收藏的铃声"));
	}

	@Test
	public void theEditModeDeletesTheTickedRings() {
		SetRingSteps.grantStorage();
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		ListView home = SetRingSteps.shownList(main.getWindow().getDecorView());
		for (int i = 0; i < 2; i++) {
			shadowOf(home).performItemClick(home.getFirstVisiblePosition() + i);
			AppHost.settle(2000);
			shown(home, "收藏").performClick();
			AppHost.settle(500);
		}
		ListView list = favorites(main);
		main.findViewById(R.id.edit_remove_btn).performClick();
		AppHost.settle(500);
		Button delete = main.findViewById(R.id.delete);
		assertTrue(delete.isShown());
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		assertEquals("删除(2)", delete.getText().toString());
		delete.performClick();
		AppHost.settle(500);
		shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication()
				.getString(R.string.dialog_btn_ok)).performClick();
		AppHost.settle(1000);
		assertEquals("已删除2首铃声", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("设置", "Atria", "Tethys", "Argon"), AppHost.texts(list));
	}

	@Test
	public void aLoggedInUserSeesTheFavouritesTheServerHoldsAndARingFavouredIsHeldThere() {
		SetRingSteps.grantStorage();
		// another phone of the number favours two rings at the server
		PreferenceUtil.putStringAndApply(RuntimeEnvironment.getApplication(), "user_uid", "phone_13011112222");
		ApiUrls.addUserFavorite("1003|1005");
		PreferenceUtil.putStringAndApply(RuntimeEnvironment.getApplication(), "user_uid", "");

		RingToneMelnodexActivity main = UserLoginTest.loggedIn("13011112222"); // on 我的铃声
		ListView list = main.findViewById(R.id.listview);
		assertTrue(AppHost.settleUntil(() -> AppHost.texts(list).containsAll(Arrays.asList("夏日时光", "旋律轻吟")), 5000));

		main.findViewById(R.id.home_tab).performClick();
		AppHost.settle(1000);
		RingData ring = SetRingSteps.playFirstRing(main);
		shown(main.getWindow().getDecorView(), "收藏").performClick();
		AppHost.settle(1000);
		String held = ApiUrls.getUserFavoriteList("");
		for (String rid : Arrays.asList("1003", "1005", ring.rid)) {
			assertTrue(held, held.contains("rid=\"" + rid + "\""));
		}
	}
}
