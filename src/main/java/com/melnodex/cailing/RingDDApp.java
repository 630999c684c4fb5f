package com.melnodex.cailing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melnodex.util.DeviceInfo;
import com.melnodex.util.FileUtils;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.InitHelper;
import com.melnodex.util.MiPushUtil;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.PrefsUtil;
import com.soldaren.wallpaper.kernel.App;

import java.util.HashMap;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import app.ring.message.listener.AppExitListener;
import app.util.log.Logger;
import cn.symetix.aichang.sdk.ACContext;
import cn.symetix.aichang.sdk.ACException;

/**
 * 应用入口: 保存全局 Context 与主线程 id, 启动时初始化各模块(友盟, 壁纸, 爱唱, 小米推送)
 */
public class RingDDApp extends Application {
	private static final String TAG = "RingDDApp";

	private static RingDDApp instance;
	private static long mainThreadId;

	// 页面之间传递的大对象(如歌单、歌手), 以 key 存取
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	// 彩铃 SDK 的 JNI 库上次加载失败(或进程在加载中崩溃)时为 true
	private boolean cmccBlocked;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainThreadId = Thread.currentThread().getId();
		PrefsUtil.setAppContext(this);
		PreferenceUtil.setAppContext(this);
		DeviceInfo.setContext(this);
		FileUtils.init(this);
		FileUtils2.setContext(this);

		cmccBlocked = "1".equals(PreferenceUtil.getStringOrDefault(this, "pref_load_cmcc_sunshine_sdk_start", "0"))
				&& "0".equals(PreferenceUtil.getStringOrDefault(this, "pref_load_cmcc_sunshine_sdk_end", "1"));

		InitHelper.preInitUmeng();
		// 首次启动时, 用户在 FirstStartDialog 中同意后再初始化(InitHelper.onFirstStartConfirmed)
		if (!InitHelper.isFirstStart(this)) {
			InitHelper.initAll();
		}
		App.init(this);
		try {
			ACContext.initContext(this);
		} catch (ACException e) {
			Logger.logException(e);
		}
		MiPushUtil.initPush();
		// 播放通知的关闭按钮发出的退出广播
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				exitApp();
			}
		}, new IntentFilter("com.melnodex.cailing.exitapp"));
	}

	public static RingDDApp getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}

	public static Application getApp() {
		return instance;
	}

	public static long getMainThreadId() {
		return mainThreadId;
	}

	public static RingDDApp getAppConfig() {
		return instance;
	}

	public boolean isCmccBlocked() {
		return cmccBlocked;
	}

	public void setSunshineSdkLoaded(boolean blocked) {
		cmccBlocked = blocked;
	}

	public void putParam(String key, Object value) {
		params.put(key, value);
	}

	public Object getParam(String key) {
		return params.get(key);
	}

	/** 通知各模块退出, 然后结束进程 */
	public static void exitApp() {
		ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_APP,
				new ObserverHub.ObserverCallback<AppExitListener>() {
					@Override
					public void call() {
						observer.onAppExit();
					}
				});
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
