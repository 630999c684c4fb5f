package com.melnodex.ui.mine.changering;

import static com.melnodex.ui.settings.SetRingSteps.shown;
import static com.melnodex.ui.settings.SetRingSteps.shownList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.ui.settings.SetRingSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** 我的铃声 › 收藏 header: the current rings named, and one changed for a ring of the phone's own. */
@RunWith(RobolectricTestRunner.class)
public class CurrentRingSettingActivityTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	private static List<String> currentRings(CurrentRingSettingActivity screen) {
		return AppHost.texts(shownList(screen.getWindow().getDecorView())).subList(0, 8);
	}

	@Test
	public void theScreenNamesTheRingJustSetAndChangesItForAPhoneRing() {
		SetRingSteps.grantStorage();
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		RingData ring = SetRingSteps.playFirstRing(main);
		SetRingSteps.confirm(SetRingSteps.pressSetRing(main), true, false, false);

		main.findViewById(R.id.my_ringtone_tab).performClick();
		AppHost.settle(1500);
		View header = main.findViewById(R.id.arrow_button);
		assertTrue(header.isShown());
		header.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		CurrentRingSettingActivity screen = Robolectric.buildActivity(CurrentRingSettingActivity.class, intent)
				.setup().get();
		AppHost.settle(1500);
		assertEquals(Arrays.asList("来电铃声", "更换", ring.name, "短信铃声", "更换", "Tethys", "时长:2秒", "闹钟铃声"),
				currentRings(screen));

		// 来电铃声's 更换: the recommended list from the server, and the phone's own rings
		shown(shownList(screen.getWindow().getDecorView()).getChildAt(0), "更换").performClick();
		AppHost.settle(1500);
		assertTrue(AppHost.texts(screen.getWindow().getDecorView()).contains(ring.name));
		screen.findViewById(R.id.btn_system).performClick();
		AppHost.settle(1500);
		View callisto = shown(screen.getWindow().getDecorView(), "Callisto");
		ViewParent parent = callisto.getParent();
		while (!(parent instanceof ListView)) {
			parent = parent.getParent();
		}
		ListView phoneRings = (ListView) parent;
		assertEquals(Arrays.asList("1", "Atria", "00:02", "2", "Callisto", "00:02", "3", "Dione", "00:02"),
				AppHost.texts(phoneRings));

		shadowOf(phoneRings).performItemClick(1);
		AppHost.settle(1500);
		shown(phoneRings, "设置").performClick();
		AppHost.settle(500);
		assertEquals("Callisto已设为来电铃声", ShadowToast.getTextOfLatestToast());
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
				RingtoneManager.TYPE_RINGTONE).getPath().endsWith("/Callisto.mp3"));

		screen.onBackPressed();
		AppHost.settle(1500);
		assertEquals(Arrays.asList("来电铃声", "更换", "Callisto", "时长:2秒", "短信铃声", "更换", "Tethys", "时长:2秒"),
				currentRings(screen));
	}
}
