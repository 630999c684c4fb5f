package com.melnodex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ads: the main screen's banner shows (filled by no ad SDK here) unless the user is a logged-in VIP. */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void theBannerShowsForOthers() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		assertTrue(main.findViewById(R.id.melnodex_ad_container).isShown());
	}

	@Test
	public void aLoggedInVipSeesNoAds() {
		// a VIP as the login keeps one (set here by the test: no billing here makes one)
		PrefsUtil.putInt(RingDDApp.getContext(), "user_loginStatus", 1);
		PrefsUtil.putInt(RingDDApp.getContext(), "user_vip_type", 1);
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		assertFalse(main.findViewById(R.id.melnodex_ad_container).isShown());
	}
}
