package com.melnodex.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.ui.cailing.CailingTest;
import com.melnodex.ui.cailing.VipOpenDialog;
import com.melnodex.ui.settings.ChangeSkinActivity;
import com.melnodex.ui.settings.SetRingSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.CarrierServer;

/** 我的铃声's header: phone login through the carrier's code, the user centre, logout, the VIP-only entries. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
	static final String UNICOM = "13012345678";

	@Before
	public void servers() {
		AppHost.startServers();
		CarrierServer.reset();
	}

	/** 我的铃声's header: the login button opens the login screen. */
	public static UserLoginActivity openLogin(RingToneMelnodexActivity main) {
		main.findViewById(R.id.my_ringtone_tab).performClick();
		AppHost.settle(500);
		main.findViewById(R.id.btn_login).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
	}

	/** Types the number, asks for a code and types the one given (null: the one the carrier sent by SMS). */
	public static void login(UserLoginActivity login, String phone, String code) {
		((TextView) login.findViewById(R.id.user_login_phone)).setText(phone);
		login.findViewById(R.id.user_clear_phone).performClick();
		AppHost.settleUntil(() -> CarrierServer.sms.containsKey(phone), 5000);
		AppHost.settleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码"), 5000); // sent, says the app
		String sent = CarrierServer.sms.get(phone).replaceAll("\\D", "");
		((TextView) login.findViewById(R.id.pay_confirm_input)).setText(code != null ? code : sent);
		login.findViewById(R.id.user_cmcc_code_btn).performClick();
		AppHost.settle(1500);
	}

	public static RingToneMelnodexActivity loggedIn(String phone) {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		UserLoginActivity login = openLogin(main);
		login(login, phone, null);
		assertTrue(login.isFinishing());
		return main;
	}

	private static UserCenterActivity openUserCentre(RingToneMelnodexActivity main) {
		main.findViewById(R.id.user_center_header_container).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
	}

	/** Clicks the shown view with this text. */
	public static void press(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				press(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	@Test
	public void aPhoneLoginShowsTheUserWhoseHeaderOpensTheUserCentreAndLogoutBringsBackLogin() {
		RingToneMelnodexActivity main = loggedIn(UNICOM);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(UNICOM, ((TextView) main.findViewById(R.id.tvw_nickname)).getText().toString());

		UserCenterActivity centre = openUserCentre(main);
		assertTrue(AppHost.texts(centre.getWindow().getDecorView()).contains(UNICOM));
		centre.findViewById(2131297698).performClick(); // 注销
		press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出");
		AppHost.settle(500);
		assertTrue(centre.isFinishing());
		assertTrue(main.findViewById(R.id.btn_login).isShown());
	}

	@Test
	public void theTestAccountLogsInWithItsFixedCodeAndItsHeaderLogsOut() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		UserLoginActivity login = openLogin(main);
		login(login, "13800000000", "000000");
		assertTrue(login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// a China Mobile user who is not VIP: the header names the user and has its own 注销
		assertEquals("13800000000", ((TextView) main.findViewById(R.id.tvw_nickname)).getText().toString());
		main.findViewById(R.id.btn_logout).performClick();
		AppHost.settle(500);
		assertTrue(main.findViewById(R.id.btn_login).isShown());
	}

	@Test
	public void aPaidMemberIsShownAsVipGetsTheCailingTabAndEntersTheVipScreens() {
		CarrierServer.Member member = CarrierServer.member(UNICOM);
		member.cailingOpen = true; // paid, by the test
		member.vip = true;
		RingToneMelnodexActivity main = loggedIn(UNICOM);
		assertTrue(AppHost.settleUntil(() -> AppHost.texts(main.findViewById(R.id.indicator)).contains("彩铃"), 5000));
		assertTrue(main.findViewById(R.id.btn_buy_vip) == null || !main.findViewById(R.id.btn_buy_vip).isShown());
		UserCenterActivity centre = openUserCentre(main);
		((ListView) centre.findViewById(2131297008)).getChildAt(2).findViewById(2131296395).performClick();
		Intent skins = shadowOf(centre).getNextStartedActivity();
		assertEquals(ChangeSkinActivity.class.getName(), skins.getComponent().getClassName());
		GridView grid = Robolectric.buildActivity(ChangeSkinActivity.class, skins).setup().get().findViewById(R.id.skin_gridview);
		assertTrue(AppHost.settleUntil(() -> grid.getAdapter() != null && grid.getCount() == 4, 5000)); // the default and the server's three

		((ListView) centre.findViewById(2131297008)).getChildAt(0).findViewById(2131296395).performClick(); // 彩铃免费换's 换一首
		View cailing = Robolectric.buildActivity(VipCailingAcitvity.class, shadowOf(centre).getNextStartedActivity()).setup().get()
				.getWindow().getDecorView();
		List<String> rings = Arrays.asList("夏日恋曲", "梦境时光", "旋律物语", "梦境物语", "流年时光", "花开之约", "海风恋曲", "星河序曲", "微光恋曲");
		assertTrue(AppHost.settleUntil(() -> SetRingSteps.shownList(cailing) != null // the three carriers' cailing lists
				&& rings.equals(CailingTest.tones(SetRingSteps.shownList(cailing))), 5000));
	}

	@Test
	public void aWrongCodeGivesTheCodesErrorAndNoLogin() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		UserLoginActivity login = openLogin(main);
		login(login, UNICOM, "000001");
		assertEquals("登录失败，验证码不对或失效，请重新获取验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertTrue(main.findViewById(R.id.btn_login).isShown());
	}

	@Test
	public void aUserWhoIsNotVipIsKeptOutOfTheVipScreensAndOfferedTheMembership() {
		UserCenterActivity centre = openUserCentre(loggedIn(UNICOM));
		ListView privileges = centre.findViewById(2131297008);
		for (int item : new int[] {0, 2}) { // 彩铃免费换 → VipCailingAcitvity, 启动画面 → ChangeSkinActivity
			privileges.getChildAt(item).findViewById(2131296395).performClick();
			AppHost.settle(1500);
			assertNull(shadowOf(centre).getNextStartedActivity());
			Dialog offer = ShadowDialog.getLatestDialog();
			assertTrue(offer instanceof VipOpenDialog && offer.isShowing());
			offer.dismiss();
		}
	}
}
