package com.melnodex.ui.cailing;

import static com.melnodex.ui.settings.SetRingSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.ui.settings.SetRingSteps;
import com.melnodex.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import standin.CarrierServer;

/** A ring's 设彩铃 button on a China Unicom phone, against the carrier's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CailingTest {
	static final String UNICOM = "13012345678";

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
	private static void givePhone(Dialog input, String phone) {
		type(input, R.id.edit_phonenum, phone);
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
}
