package com.melnodex.ui.cailing;

import static com.melnodex.ui.settings.SetRingSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.ui.mine.changering.CurrentRingSettingActivity;
import com.melnodex.ui.settings.SetRingSteps;
import com.melnodex.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.CarrierServer;

/** A ring's 设彩铃 button and the cailing box on a China Mobile phone, against the carrier's and the SDK's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CmccCailingTest {
	static final String MOBILE = "13812345678";

	@Before
	public void servers() {
		AppHost.startServers();
		CarrierServer.reset();
		SetRingSteps.grantStorage();
	}

	/** A China Mobile phone whose SIM has this number, which the app may read. */
	private static void sim(String number) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId("460000000000001");
		shadowOf(phone).setLine1Number(number);
		ReflectionHelpers.setStaticField(DeviceInfo.class, "carrierHolder", null); // read again
	}

	@Test
	public void theTapAsksForThePhoneThenChecksTheUserWhoseMembershipStaysUnknown() {
		CurrentRingSettingActivity setting = coloring(); // its first page: China Mobile's hot cailing
		AppHost.settleUntil(() -> SetRingSteps.shownList(setting.getWindow().getDecorView()).getCount() > 1, 5000);
		SetRingSteps.playFirstRing(setting);
		shown(setting.getWindow().getDecorView(), "设彩铃").performClick();
		AppHost.settle(2000);
		Dialog input = ShadowDialog.getLatestDialog();
		assertTrue(input instanceof InputPhoneNumDialog);

		CailingTest.givePhone(input, MOBILE);
		Dialog check = ShadowDialog.getLatestDialog();
		assertTrue(check instanceof ProgressDialog && check.isShowing());
		assertEquals(MOBILE, ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum());

		// the membership comes only from China Mobile's page script, which Robolectric does not run: its 30 s timeout (settle sleeps half the time it lets pass)
		assertTrue(AppHost.settleUntil(() -> "检查用户信息失败".equals(ShadowToast.getTextOfLatestToast()), 80000));
		assertTrue(!check.isShowing());
		assertTrue(!ModuleRegistry.getUserInfoMgr().isVip());
	}

	@Test
	public void paidMembersBoxListsTheTonesAndSetDefaultAndDeleteChangeThem() {
		CarrierServer.Member member = CarrierServer.member(MOBILE);
		member.cailingOpen = true; // paid, by the test
		member.vip = true;
		ListView box = CailingTest.box(manage(coloring()).getWindow().getDecorView());
		assertTrue(AppHost.settleUntil(() -> CailingTest.tones(box).size() == 3, 5000));
		assertEquals(Arrays.asList("竹林清风", "月下小河", "远山来客"), CailingTest.tones(box));

		CailingTest.setSecondDefaultAndDeleteIt(box, member, "8300000000000000000000000000000", Arrays.asList("竹林清风", "远山来客"));
	}

	@Test
	public void theTestScreensStatusQueryShowsAnOpenVipMemberAsOpen() {
		TestCmcc cmcc = testScreenOfAnOpenVipMember();
		cmcc.findViewById(R.id.query_caililng_and_vip).performClick(); // 查询彩铃与会员
		assertTrue(AppHost.settleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				.endsWith("cailing is open:true, is vip open:true"), 5000));
	}

	@Test
	public void theTestScreensDefaultQueryShowsTheMembersDefaultTone() {
		TestCmcc cmcc = testScreenOfAnOpenVipMember();
		assertTrue(CarrierServer.setDefault(CarrierServer.member(MOBILE), "83000000000000000000000000000002"));
		cmcc.findViewById(R.id.query_default_ring).performClick(); // 查询默认铃音
		assertTrue(AppHost.settleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				.contains("彩铃id:83000000000000000000000000000002 \r\n ringname:月下小河"), 5000));
	}

	/** TestCmcc on a China Mobile phone of number MOBILE, which a test made open and VIP, with that number typed in. */
	private static TestCmcc testScreenOfAnOpenVipMember() {
		sim(MOBILE);
		CarrierServer.Member member = CarrierServer.member(MOBILE);
		member.cailingOpen = true; // paid, by the test
		member.vip = true;
		AppHost.openMainScreen();
		TestCmcc cmcc = Robolectric.buildActivity(TestCmcc.class).setup().get();
		((EditText) cmcc.findViewById(R.id.phone_num)).setText(MOBILE);
		return cmcc;
	}

	/** The 设置彩铃 screen on a China Mobile phone of number MOBILE: its pages are 热门彩铃 and 管理彩铃 (the box). */
	private static CurrentRingSettingActivity coloring() {
		sim(MOBILE);
		AppHost.openMainScreen();
		CurrentRingSettingActivity setting = Robolectric.buildActivity(CurrentRingSettingActivity.class).setup().get();
		// what RingSettingFragment does for China Mobile once the page script has checked the user
		setting.onRingOptionSelected(3);
		AppHost.settle(1000);
		return setting;
	}

	private static CurrentRingSettingActivity manage(CurrentRingSettingActivity setting) {
		((ViewPager) setting.findViewById(R.id.vp_myring_setting_pager)).setCurrentItem(1);
		AppHost.settle(1000);
		return setting;
	}
}
