/*
 * Identifiers of the device, sent with every live-room HTTP request (KURL base parameters) and in
 * the room socket's login and join lines. DEVICE_ID is the phone's IMEI when the system gives it,
 * else the ANDROID_ID; it stays empty when neither can be read (KURL then sends "0").
 */
package cn.symetix.aichang.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;

public class SystemDevice {
	private static final String TAG = "SystemDevice";
	private static SystemDevice instance = null;

	public String DEVICE_ID = "";

	private SystemDevice() {
		Context context = null;
		try {
			context = KShareApplication.getInstance().getApp();
		} catch (ACException e) {
			ULog.e(TAG, "device id without context: " + e.getMessage());
		}
		if (context != null) {
			DEVICE_ID = readDeviceId(context);
		}
	}

	public static synchronized SystemDevice getInstance() {
		if (instance == null) {
			instance = new SystemDevice();
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	private static String readDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			// 没有读取手机状态的权限，或系统不再给出IMEI
			ULog.d(TAG, "no imei: " + e.getMessage());
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/** 厂商，例如 "Xiaomi" */
	public String getSystemMachine() {
		return Build.MANUFACTURER;
	}

	/** 机型，例如 "MI 6" */
	public String getSystemModel() {
		return Build.MODEL;
	}
}
