package com.melnodex.cailing;

import android.os.Environment;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.utils.CommonUtil;

import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.cailing.activity.WelcomeActivity;
import com.melnodex.modules.Module;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DirManager;
import com.melnodex.util.DownloadManager;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.cache.CailingIdHelper;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.soldaren.wallpaper.category.CacheBase;
import com.soldaren.wallpaper.utils.AppUtils;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.observer.Observer;
import app.observer.ObserverHub;
import app.observer.ObserverType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as Robolectric runs it in a test (Robolectric takes Test&lt;Application&gt; when there is one):
 * RingDDApp in a process that is new for each test. Robolectric makes a new Application for every test but
 * keeps the process, where RingDDApp's parts hold in statics what the first test's app gave them: its
 * preferences (PrefsUtil, PreferenceUtil: a value put through one test's and read through another's is lost)
 * and its download database (DownloadManager, with the players of earlier tests listening), the user's lists
 * (favourites, works) and login, the observers of its screens, whether the main screen has started (WelcomeActivity) and has checked for an
 * update, the live rooms' app (KShareApplication). A new process has none of them; they are let go before the
 * app starts, on a phone whose external storage is mounted.
 */
public class TestRingDDApp extends RingDDApp {
	private boolean started;

	@Override
	public void onCreate() {
		ReflectionHelpers.setStaticField(PrefsUtil.class, "preferences", null);
		ReflectionHelpers.setStaticField(PrefsUtil.class, "editor", null);
		ReflectionHelpers.setStaticField(PreferenceUtil.class, "prefs", null);
		ReflectionHelpers.setStaticField(PreferenceUtil.class, "editor", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(CailingIdHelper.class, "instance", null); // on this start's database
		for (String name : new String[] {"userListMgr", "userInfoMgr"}) {
			Module module = ReflectionHelpers.getStaticField(ModuleRegistry.class, name);
			if (module != null) {
				module.release();
				ReflectionHelpers.<List<?>>getStaticField(ModuleRegistry.class, "modules").remove(module);
				ReflectionHelpers.setStaticField(ModuleRegistry.class, name, null);
			}
		}
		// the app fixes its folders once per process (DirManager): the lists an earlier test saved there (favourites,
		// made and collected rings) go, as a new install has none; a restart within a test (onCreate again) keeps them
		File[] saved = started || DirManager.sdcardDir == null ? null : new File(DirManager.sdcardDir + "ringbox/ringdata/").listFiles();
		for (int i = 0; saved != null && i < saved.length; i++) {
			saved[i].delete();
		}
		started = true;
		ReflectionHelpers.setStaticField(WelcomeActivity.class, "mainStarted", false);
		// the screens of earlier tests stay alive and would still hear every notification
		List<List<Observer>> observers = ReflectionHelpers.getField(ObserverHub.getInstance(), "observers");
		for (ObserverType type : ObserverType.values()) {
			for (Observer observer : new ArrayList<Observer>(observers.get(type.ordinal()))) {
				ObserverHub.getInstance().detach(type, observer);
			}
		}
		// as a phone starts the app: ServerConfig fixes its file's path then, and the live rooms fix their folders
		// (KShareApplication's, when first loaded) and make them, and the wallpaper part its folder and cache folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReflectionHelpers.setStaticField(AppUtils.class, "storageDir", null);
		ReflectionHelpers.setStaticField(CacheBase.class, "cacheDir", AppUtils.getSoftDir() + CacheBase.cacheSubDir);
		ReflectionHelpers.setStaticField(KShareApplication.class, "instance", null);
		CommonUtil.initKsharePath();
		ReflectionHelpers.setStaticField(DeviceInfo.class, "carrierHolder", null); // the SIM's carrier
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(), // Unicom's states of the user
				"com.melnodex.util.chinaunicom.ChinaUnicomUtils$InstanceHolder"), "INSTANCE", new com.melnodex.util.chinaunicom.ChinaUnicomUtils());
		super.onCreate();
		// after super.onCreate: the main screen's class reads DeviceInfo, whose context RingDDApp sets
		ReflectionHelpers.setStaticField(RingToneMelnodexActivity.class, "updateChecked", false);
		// China Mobile's utils, made once with the context of the first app this process made: this one's
		ReflectionHelpers.setField(ChinaMobileUtils.getInstance(), "context", this);
	}
}
