/*
 * Static entry point for the SDK. initContext stores the Application, then creates and initialises
 * the KShareApplication singleton, which checkAndDownloadLib later uses, so initContext has to run
 * first. The other calls hand out the rooms entry fragment and hold a settable download URL.
 */
package cn.symetix.aichang.sdk;

import android.app.Application;
import android.support.v4.app.Fragment;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.entry.RoomsEntryFragment;

public class ACContext {
	private static Application mApplication = null;
	private static String APP_URL = "http://www.appstore.example/download/app.apk"; // downLoadUrl

	public static void initContext(Application application) throws ACException {
		// Set the context
		mApplication = application;
		KShareApplication.createInstance(mApplication);
		KShareApplication.getInstance().initData(true);
	}

	public static Fragment getRoomsEntryFragment() {
		return RoomsEntryFragment.newInstance();
	}

	public static void checkAndDownloadLib() throws ACException {
		KShareApplication.getInstance().checkLiveLib(null);
	}

	public static void setAppurl(String appurl) {
		APP_URL = appurl;
	}

	public static String getAppUrl() {
		return APP_URL;
	}
}
