package com.melnodex.cailing;

import android.os.Environment;

import com.melnodex.modules.Module;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.util.DownloadManager;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.PrefsUtil;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The app as Robolectric runs it in a test (Robolectric takes Test&lt;Application&gt; when there is one):
 * RingDDApp in a process that is new for each test. Robolectric makes a new Application for every test but
 * keeps the process, where RingDDApp's parts hold in statics what the first test's app gave them: its
 * preferences (PrefsUtil, PreferenceUtil: a value put through one test's and read through another's is lost)
 * and its download database (DownloadManager, with the players of earlier tests listening), the user's lists
 * (favourites, works) and login, and whether WelcomeActivity already started the main screen. A new process has
 * none of them; they are let go before the app starts, on a phone whose external storage is mounted.
 */
public class TestRingDDApp extends RingDDApp {

	@Override
	public void onCreate() {
		ReflectionHelpers.setStaticField(PrefsUtil.class, "preferences", null);
		ReflectionHelpers.setStaticField(PrefsUtil.class, "editor", null);
		ReflectionHelpers.setStaticField(PreferenceUtil.class, "prefs", null);
		ReflectionHelpers.setStaticField(PreferenceUtil.class, "editor", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null);
		for (String name : new String[] {"userListMgr", "userInfoMgr"}) {
			Module module = ReflectionHelpers.getStaticField(ModuleRegistry.class, name);
			if (module != null) {
				module.release();
				ReflectionHelpers.<List<?>>getStaticField(ModuleRegistry.class, "modules").remove(module);
				ReflectionHelpers.setStaticField(ModuleRegistry.class, name, null);
			}
		}
		ReflectionHelpers.setStaticField(com.melnodex.cailing.activity.WelcomeActivity.class, "mainStarted", false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as a phone starts the app (ServerConfig fixes its file's path then)
		super.onCreate();
	}
}
