package com.melnodex.cailing;

import com.melnodex.util.DownloadManager;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.PrefsUtil;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as Robolectric runs it in a test (Robolectric takes Test&lt;Application&gt; when there is one):
 * RingDDApp in a process that is new for each test. Robolectric makes a new Application for every test but
 * keeps the process, where RingDDApp's parts hold in statics what the first test's app gave them: its
 * preferences (PrefsUtil, PreferenceUtil: a value put through one test's and read through another's is lost)
 * and its download database (DownloadManager, with the players of earlier tests listening). A new process
 * has neither; they are let go before the app starts.
 */
public class TestRingDDApp extends RingDDApp {

	@Override
	public void onCreate() {
		ReflectionHelpers.setStaticField(PrefsUtil.class, "preferences", null);
		ReflectionHelpers.setStaticField(PrefsUtil.class, "editor", null);
		ReflectionHelpers.setStaticField(PreferenceUtil.class, "prefs", null);
		ReflectionHelpers.setStaticField(PreferenceUtil.class, "editor", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(com.melnodex.modules.ModuleRegistry.class, "userInfoMgr", null); // the user, logged in or not
		ReflectionHelpers.setStaticField(com.melnodex.util.DeviceInfo.class, "carrierHolder", null); // the SIM's carrier
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(), // Unicom's states of the user
				"com.melnodex.util.chinaunicom.ChinaUnicomUtils$InstanceHolder"), "INSTANCE", new com.melnodex.util.chinaunicom.ChinaUnicomUtils());
		super.onCreate();
	}
}
