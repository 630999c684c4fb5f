package com.melnodex.ui.cailing;

import static com.melnodex.ui.settings.SetRingSteps.shown;
import static com.melnodex.ui.settings.SetRingSteps.shownList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.base.bean.RingData;
import com.melnodex.ui.mine.changering.CurrentRingSettingActivity;
import com.melnodex.ui.settings.SetRingSteps;
import com.melnodex.ui.user.UserLoginTest;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CarrierServer;

/** A ring's 设彩铃 button and the cailing box on China Unicom and China Telecom phones, against the carriers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CailingTest {
	static final String UNICOM = "13012345678";
	static final String TELECOM = "18912345678";

	@Before
	public void servers() {
		AppHost.startServers();
		CarrierServer.reset();
		SetRingSteps.grantStorage();
	}

	/** A phone whose SIM has this IMSI, which the app may read. */
	private static void sim(String imsi) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		ReflectionHelpers.setStaticField(DeviceInfo.class, "carrierHolder", null); // read again
	}

	/** Plays the first ring of the home list and presses its 设彩铃 button: the dialog that comes. */
	private static Dialog pressCailing(RingToneMelnodexActivity main) {
		SetRingSteps.playFirstRing(main);
		shown(main.getWindow().getDecorView(), "设彩铃").performClick();
		AppHost.settle(2000);
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	private static String sms(String phone) {
		AppHost.settleUntil(() -> CarrierServer.sms.containsKey(phone), 5000);
		return CarrierServer.sms.remove(phone).replaceAll("\\D", "");
	}

	private static List<String> texts(Dialog dialog) {
		return AppHost.texts(dialog.getWindow().getDecorView());
	}

	/** InputPhoneNumDialog: the number, the code that comes by SMS, 确定. */
	static void givePhone(Dialog input, String phone) {
		type(input, R.id.edit_phonenum, phone);
		CarrierServer.sms.remove(phone); // a text of the login before
		input.findViewById(R.id.bt_resend_verify).performClick();
		type(input, R.id.edit_authcode, sms(phone));
		input.findViewById(R.id.bt_confirm).performClick();
		AppHost.settle(3000);
	}

	@Test
	public void unicomTheTapAsksForThePhoneThenOffersToOpenAndTheStandInRefusesUnpaid() {
		sim("460010000000001");
		Dialog input = pressCailing(AppHost.openMainScreen());
		assertTrue(input instanceof InputPhoneNumDialog);
		givePhone(input, UNICOM);
		Dialog open = ShadowDialog.getLatestDialog();
		assertTrue(open instanceof RingtoneOpenDialog);
		open.findViewById(2131296933).performClick();
		AppHost.settle(2000);
		assertEquals(Arrays.asList("开通彩铃", "账户余额不足，订购失败", "确认"), texts(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void unicomLoggedOutStartSavesTheNumberOfTheConnectionAndChecksItsVip() {
		CarrierServer.connectionNumber = UNICOM;
		sim("460010000000001");
		AppHost.openMainScreen();
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(AppHost.settleUntil(() -> UNICOM.equals(PreferenceUtil.getStringOrDefault(app, "user_phone_num", "")), 5000));
		// the VIP check's first step: the number's province, which the app keeps
		assertTrue(AppHost.settleUntil(() -> "11".equals(PreferenceUtil.getStringOrDefault(app, UNICOM + "_provinceId", "")), 5000));
	}

	@Test
	public void unicomVipOfferIsOrderedWithSecondConfirmAndTheStandInRefusesUnpaid() {
		CarrierServer.member(UNICOM).cailingOpen = true; // the base service, not the VIP membership
		sim("460010000000001");
		givePhone(pressCailing(AppHost.openMainScreen()), UNICOM);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof VipOpenDialog);
		offer.findViewById(2131296928).performClick(); // 开通
		UserLoginTest.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认开通");
		AppHost.settle(2000);
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("未成功开通会员. 原因:账户余额不足，订购失败"));
	}

	@Test
	public void unicomPaidMembersSetCailingOnARingOfTheCailingListPutsItsToneInTheBox() {
		orderAsPaidMember(UNICOM, "460010000000001");
	}

	@Test
	public void telecomPaidMembersSetCailingOnARingOfTheCailingListPutsItsToneInTheBox() {
		orderAsPaidMember(TELECOM, "460030000000001");
	}

	/**
	 * A paid member logs in, opens 我的铃声 › 设置 › 彩铃, whose first page is the carrier's cailing list, presses
	 * 设彩铃 on its first ring and 确定: the ring is set, and its tone is listed in 我的铃声 › 彩铃.
	 */
	private static void orderAsPaidMember(String phone, String imsi) {
		CarrierServer.Member member = CarrierServer.member(phone);
		member.cailingOpen = true; // paid, by the test
		member.vip = true;
		sim(imsi);
		RingToneMelnodexActivity main = UserLoginTest.loggedIn(phone);
		main.findViewById(R.id.my_ringtone_tab).performClick();
		AppHost.settle(1500);
		main.findViewById(R.id.arrow_button).performClick();
		CurrentRingSettingActivity setting = Robolectric.buildActivity(CurrentRingSettingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		AppHost.settle(2000); // the current cailing, from the carrier
		shownList(setting.getWindow().getDecorView()).getChildAt(3).findViewById(R.id.tv_setting_user).performClick();
		AppHost.settle(1000);
		AppHost.settleUntil(() -> shownList(setting.getWindow().getDecorView()).getCount() > 1, 5000);
		RingData ring = SetRingSteps.playFirstRing(setting);
		assertTrue(AppHost.settleUntil(() -> PlayerHolder.getInstance().getPlayerService().isPlaying(), 5000)); // the carrier's tone
		shown(setting.getWindow().getDecorView(), "设彩铃").performClick();
		AppHost.settle(2000);
		UserLoginTest.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		AppHost.settle(2000);
		assertEquals(Arrays.asList("设置彩铃", "已成功设置为您的当前彩铃.赶快试试吧！", "确定"), texts(ShadowDialog.getLatestDialog()));
		ListView box = cailingTab(main);
		assertTrue(AppHost.settleUntil(() -> tones(box).contains(ring.name), 5000));
	}

	@Test
	public void telecomTheTapOffersToOpenAndTheStandInRefusesTheNumberAndCodeUnpaid() {
		sim("460030000000001");
		Dialog open = pressCailing(AppHost.openMainScreen());
		assertTrue(open instanceof RingtoneOpenDialog);
		type(open, 2131296648, TELECOM);
		open.findViewById(2131296411).performClick(); // the code by SMS
		type(open, 2131296647, sms(TELECOM));
		open.findViewById(2131296933).performClick();
		AppHost.settle(2000);
		assertEquals(Arrays.asList("开通彩铃", "账户余额不足，订购失败", "确认"), texts(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void unicomPaidMembersCailingTabListsTheBoxAndSetDefaultAndDeleteChangeIt() {
		CarrierServer.Member member = CarrierServer.member(UNICOM);
		member.cailingOpen = true; // paid, by the test
		member.vip = true;
		ListView box = openBox(UNICOM);
		assertTrue(AppHost.settleUntil(() -> tones(box).size() == 3, 5000));
		assertEquals(Arrays.asList("晨光序曲", "海风来信", "山间小路"), tones(box));

		setSecondDefaultAndDeleteIt(box, member, "81000", Arrays.asList("晨光序曲", "山间小路"));
	}

	/**
	 * Plays the box's second tone (its row then shows 设为默认 and 删除, and its audio plays),
	 * sets it as the default and deletes it with 确认: the member's record at the stand-in (tones PREFIX1..3)
	 * changes, and the box then lists the other two.
	 */
	static void setSecondDefaultAndDeleteIt(ListView box, CarrierServer.Member member, String prefix, List<String> kept) {
		shadowOf(box).performItemClick(1);
		AppHost.settle(1000);
		assertTrue(AppHost.settleUntil(() -> PlayerHolder.getInstance().getPlayerService().isPlaying(), 5000));
		shown(box, "设为默认").performClick();
		AppHost.settle(2000);
		assertEquals(prefix + "2", member.defaultTone);

		shown(box, "删除").performClick();
		UserLoginTest.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
		AppHost.settle(2000);
		assertEquals(Arrays.asList(prefix + "1", prefix + "3"), Arrays.asList(member.tones.get(0)[0], member.tones.get(1)[0]));
		assertTrue(AppHost.settleUntil(() -> tones(box).equals(kept), 5000));
	}

	@Test
	public void telecomPaidMembersCailingTabListsTheBoxAndSetDefaultAndDeleteWithACodeChangeIt() {
		CarrierServer.Member member = CarrierServer.member(TELECOM);
		member.cailingOpen = true; // paid, by the test
		member.vip = true;
		sim("460030000000001");
		ListView box = openBox(TELECOM);
		assertTrue(AppHost.settleUntil(() -> tones(box).size() == 3, 5000));
		assertEquals(Arrays.asList("夏夜晚风", "雨后彩虹", "城南旧事"), tones(box));

		shadowOf(box).performItemClick(1);
		AppHost.settle(1000);
		assertTrue(AppHost.settleUntil(() -> PlayerHolder.getInstance().getPlayerService().isPlaying(), 5000)); // the tone's audio
		shown(box, "设为默认").performClick();
		AppHost.settle(2000);
		assertEquals("820002", member.defaultTone);

		shown(box, "删除").performClick(); // asks for the number and a code
		givePhone(ShadowDialog.getLatestDialog(), TELECOM);
		assertEquals(Arrays.asList("820001", "820003"), Arrays.asList(member.tones.get(0)[0], member.tones.get(1)[0]));
		assertTrue(AppHost.settleUntil(() -> tones(box).equals(Arrays.asList("夏夜晚风", "城南旧事")), 5000));
	}

	/** Logs the member in and opens the 彩铃 tab of 我的铃声: its list. */
	private static ListView openBox(String phone) {
		return cailingTab(UserLoginTest.loggedIn(phone));
	}

	private static ListView cailingTab(RingToneMelnodexActivity main) {
		AppHost.settleUntil(() -> AppHost.texts(main.findViewById(R.id.indicator)).contains("彩铃"), 5000);
		UserLoginTest.press(main.findViewById(R.id.indicator), "彩铃");
		AppHost.settle(1000);
		return box(main.getWindow().getDecorView());
	}

	/** The list that CailingListAdapter fills. */
	static ListView box(View view) {
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) ((ListView) view).getAdapter()).getWrappedAdapter() instanceof CailingListAdapter) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = box(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	public static List<String> tones(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof RingData) {
				names.add(((RingData) list.getItemAtPosition(i)).name);
			}
		}
		return names;
	}
}
