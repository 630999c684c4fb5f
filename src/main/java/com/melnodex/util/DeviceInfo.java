/*
 * Keeps one application Context and serves device, SIM, app and network facts from static methods,
 * caching most of them in static fields behind synchronized getters. setContext must run first,
 * since nearly every lookup reads appContext through the PackageManager, TelephonyManager or
 * resources. The carrier decision goes through getCarrierType, which tries, in order, a forced
 * value, the logged-in phone number, a cached result, dual-SIM and mobile-specific checks, then
 * the IMSI prefix, and finally defaults to cm. Helpers for XML attributes, text cleanup, phone
 * validation, shortcuts, analytics events and feedback posting use the same cached values.
 */
package com.melnodex.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.cailing.activity.WelcomeActivity;
import com.melnodex.util.cmcc.DataLoader;
import com.melnodex.util.cmcc.DualSimUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.util.log.Logger;

public final class DeviceInfo {


	/**
	 * Set by setContext and read by most methods here; some return -1, null or a default while it
	 * is still null.
	 */
	private static Context appContext;
	private static String imsi;
	/**
	 * mac address placeholder
	 */
	private static String macAddress;
	/**
	 * device uid, id of device, in #loadDeviceUid()
	 */
	private static String deviceUid;
	private static String osVersion;
	private static String imei;
	/**
	 * versionCode are numbers used to determine version ordering
	 */
	private static int versionCode;
	/**
	 * versionName is the version string shown to users
	 */
	private static String versionName;
	/**
	 * channelVersion is versionName with channel info
	 */
	private static String channelVersion;
	/**
	 * channel info
	 */
	private static String channel;
	/**
	 * device info
	 */
	private static String deviceModel;

	/**
	 * The share_prompt string followed by the package versionName, built once by
	 * getAppVersionName.
	 */
	private static String appVersionName;

	/**
	 * carrier info
	 */
	private static CarrierHolder carrierHolder;
	
	
	private static final String logTag = "e";

	public static String shortcutAction = "com.melnodex.cailing.shortcut_action";
	public static int shortcutFlag = 1;

	public static enum CarrierType {
		cm,  // china mobile
		ct, // china telecom
		cu,   // china unicom
		none,     // unknown carrier
	}

	/**
	 * Mutable holder cached in carrierHolder so getCarrierType works out the SIM-based carrier
	 * only once per process.
	 */
	public static class CarrierHolder {
		public CarrierType carrier = CarrierType.none;
	}

	// 根据手机号获得运营商信息
	public static CarrierType carrierTypeOf(String phone) {
		// resolveCarrierCode yields "1", "2", "3" or "0"; any other value would also fall through
		// to none.
		String carrierCode = resolveCarrierCode(phone);
		if (carrierCode.equals("1")) {
			return CarrierType.cu;
		} else if (carrierCode.equals("2")) {
			return CarrierType.cm;
		} else if (carrierCode.equals("3")) {
			return CarrierType.ct;
		}
		return CarrierType.none;
	}

	/** 获取手机号码, 无权限时返回空串, 读取不到时可能返回 null. */
	@SuppressLint("HardwareIds")
    public static String getPhoneNumber() {
		TelephonyManager tm =
				(TelephonyManager) RingDDApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

		String phoneNumber = "";

		if (tm != null) {
			String realPhoneNumber = "";
			if (hasPhoneStatePermission(appContext)) {
				realPhoneNumber = tm.getLine1Number();
			}
			Logger.debug(logTag, "phone num:" + realPhoneNumber);
			if (!TextUtils.isEmpty(realPhoneNumber)) {
				realPhoneNumber = realPhoneNumber.trim();
				// Strips the country code and whitespace, for example "+86 138 1234 5678" becomes
				// " 138 1234 5678" and then "13812345678"; a null or empty number is returned
				// unchanged.
				phoneNumber = realPhoneNumber.replace("+86", "").replace(" ", "").replace("\t", "");
			} else {
				phoneNumber = realPhoneNumber;
			}
		}
		return phoneNumber;
	}

	public static synchronized CarrierType getCarrierType() {
		// A carrier forced through Logger overrides everything else, including the logged-in
		// number.
		if (Logger.forcedCarrierType != CarrierType.none) {
			return Logger.forcedCarrierType;
		}

		// The logged-in number is checked before the cache and is not stored, so logging in or out
		// changes the answer on the next call.
		String userPhoneNum = PrefsUtil.getStringWithDefault(RingDDApp.getInstance(),
				"user_phone_num", "");
		int loginStatus = PrefsUtil.getInt(RingDDApp.getInstance(),
				"user_loginStatus", 0);

		// if logged in with a phone number, use the carrier of that number.
		if (!TextUtils.isEmpty(userPhoneNum) && (loginStatus != 0)) {
			// An unrecognised login number falls through to the SIM-based detection below instead
			// of returning none.
			CarrierType carrierType = carrierTypeOf(userPhoneNum);
			if (carrierType != CarrierType.none) {
				return carrierType;
			}
		}

		// From here on the first result is kept for the rest of the process, even if the SIM or
		// permissions change later.
		if (carrierHolder != null) {
			return carrierHolder.carrier;
		}

		carrierHolder = new CarrierHolder();

		// in case appContext is null for any situation
		if (appContext == null) {
			// Without a context the cached value stays none, and later calls return it from the
			// holder.
			carrierHolder.carrier = CarrierType.none;
			return carrierHolder.carrier;
		}

		// 双卡判断是否为中国移动
		boolean isCnCmccSim = DualSimUtils.getInstance().isDualSim() &&
							  DualSimUtils.getInstance().isChinaMobileSim();
		if (isCnCmccSim) {
			Logger.debug(logTag, "多多判断：双卡平台，并且安装了中国移动sim卡");
		}

		// A China Mobile card in a dual-SIM phone wins over the IMSI check, and the match is
		// reported as an analytics event.
		if (isCnCmccSim) {
			MobclickAgent.onEvent(appContext, "DUAL_SIM_CARD_CMCC");
			carrierHolder.carrier = CarrierType.cm;
			return carrierHolder.carrier;
		}

		// 中国移动专用接口判断
		if (DataLoader.getInstance().isChinaMobile()) {
			// The mobile-specific loader is asked before the IMSI, so its positive answer needs no
			// phone-state permission.
			carrierHolder.carrier = CarrierType.cm;
			return carrierHolder.carrier;
		}

		final TelephonyManager telephonyManager =
				(TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager == null) {
			carrierHolder.carrier = CarrierType.none;
			return carrierHolder.carrier;
		}

		String imsi = null;

		// Without READ_PHONE_STATE the IMSI stays null, and the result falls to the cm default
		// below.
		if (hasPhoneStatePermission(appContext)) {
			try {
				imsi = telephonyManager.getSubscriberId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (imsi != null) {
			Logger.debug(logTag, "imsi:" + imsi);
			// Prefix match on the IMSI, for example "46001..." gives cu and "46003..." gives ct;
			// "46020" and any unlisted prefix leave carrier at none.
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007") ||
				imsi.startsWith("46008")) {
				Logger.debug(logTag, "cm");
				carrierHolder.carrier = CarrierType.cm;
			} else if (imsi.startsWith("46001") || imsi.startsWith("46006") ||
					imsi.startsWith("46009")) {
				Logger.debug(logTag, "cu");
				carrierHolder.carrier = CarrierType.cu;
			} else if (imsi.startsWith("46003") || imsi.startsWith("46005") ||
					imsi.startsWith("46011")) {
				Logger.debug(logTag, "ct");
				carrierHolder.carrier = CarrierType.ct;
			} else if (imsi.startsWith("46020")) {
				// no carrier is assigned for this prefix
			}
		} else {
			Logger.debug(logTag, "imsi is null");
		}

		// Any unresolved case, including a null IMSI, is counted as cm, so the method only returns
		// none from the no-context branch or a forced value.
		if (carrierHolder.carrier == CarrierType.none) {
			// 其他情况按照中国移动计算
			carrierHolder.carrier = CarrierType.cm;
		}

		return carrierHolder.carrier;
	}

	public static String getTimestamp() {
		return formatOnlineTime("yyyyMMddHHmmss");
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatOnlineTime(String format) {
		try {
			// The time server URL comes from online config and falls back to the built-in address
			// when the parameter is empty.
			String url = OnlineConfigAgent.getInstance().getConfigParams(
					RingDDApp.getInstance(), "timestamp_url");
			if (TextUtils.isEmpty(url)) {
				url = "http://www.timestamp-source.example";
			}
			URL requestUrl = new URL(url);
			URLConnection conn = requestUrl.openConnection();
			conn.connect();
			// The time is read from the response Date header; when the header is missing getDate
			// gives 0.
			long timestamp = conn.getDate();
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
			Date date = new Date(timestamp);
			String dateStr = new SimpleDateFormat(format).format(date);
			Logger.debug(logTag, "online time:" + dateStr);
			// A zero time formats to a 1970 date, which is taken as "no server time", so the
			// device clock is used instead.
			if (dateStr.startsWith("1970")) {
				String localTime = new SimpleDateFormat(format).format(new Date());
				Logger.debug(logTag, "user local time:" + localTime);
				return localTime;
			} else {
				return dateStr;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure to connect or parse also ends here, so callers always get a string in the
		// requested format.
		String localTime = new SimpleDateFormat(format).format(new Date());
		Logger.debug(logTag, "user local time:" + localTime);
		return localTime;
	}

	public synchronized static String getChannel() {
		// The channel comes from the UMENG_CHANNEL manifest meta-data and is cached after the
		// first successful lookup.
		if (channel == null) {
			String value = "unknown";
			try {
				ApplicationInfo appInfo = appContext.getPackageManager()
						.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					value = appInfo.metaData.getString("UMENG_CHANNEL");
					Logger.debug(logTag, "channel = " + value);
				}
				channel = value;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// On a missing package, "unknown" is returned without being cached, so the next
				// call tries again.
				return value;
			}

			// A missing meta-data key gives null, which is replaced by "unknown" before caching.
			if (TextUtils.isEmpty(value)) {
				channel = "unknown";
			}
		}

		return channel;
	}

	/**
	 * @return return uid to identify a unique device.
	 */
	public synchronized static String getUid() {
		// Order of sources: IMEI, then the CPU serial from /proc/cpuinfo, then the Android ID;
		// exceptions from the first two are swallowed.
		if (deviceUid == null) {
			try {
				loadDeviceUid();
			} catch (Exception ignored) {
			}

			// An empty IMEI also lands here because loadDeviceUid copies any non-null IMEI.
			if (TextUtils.isEmpty(deviceUid)) {
				deviceUid = getAndroidId();
			}
		}
		return deviceUid;
	}

	public synchronized static String getAppVersionName() {
		if (appVersionName == null) {
			try {
				PackageInfo pkInfo = appContext.getPackageManager()
						.getPackageInfo(appContext.getPackageName(), 0);

				// The result is the share_prompt text directly followed by versionName, with no
				// separator added.
				appVersionName =
						appContext.getResources().getString(R.string.share_prompt)
								+ pkInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return appContext.getResources().getString(R.string.share_prompt) + "0.0.0.0";
			}

			if (TextUtils.isEmpty(appVersionName)) {
				appVersionName = "unknown";
			}
		}
		return appVersionName;
	}

	/**
	 * @return versionCode
	 */
	public static synchronized int getVersionCode() {
		// Zero means not yet loaded, so a package whose real versionCode is 0 is looked up again
		// on every call.
		if (versionCode == 0) {
			try {
				PackageInfo pkInfo = appContext.getPackageManager()
						.getPackageInfo(appContext.getPackageName(), 0);
				if (pkInfo != null) {
					versionCode = pkInfo.versionCode;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		return versionCode;
	}

	/**
	 * @return versionName to show to users
	 */
	public static synchronized String getVersionName() {
		if (versionName == null) {
			try {
				PackageInfo pkInfo = appContext.getPackageManager()
						.getPackageInfo(appContext.getPackageName(), 0);
				if (pkInfo != null) {
					versionName = pkInfo.versionName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(versionName)) {
				versionName = "unknown";
			}

		}

		return versionName;
	}

	/**
	 * Returns defValue only for a missing attribute or null value; any other text is parsed, so
	 * "TRUE" gives true and "yes" gives false rather than defValue.
	 */
	public static boolean getBooleanAttr(NamedNodeMap attrs, String attrName, boolean defValue) {

		Node item = attrs.getNamedItem(attrName);

		if (item == null) {

			return defValue;

		}

		String value = item.getNodeValue();

		if (value == null) {

			return defValue;

		}

		try {

			return Boolean.parseBoolean(value);

		} catch (Throwable t) {

			t.printStackTrace();

		}

		return defValue;

	}

	public static int getIntAttr(NamedNodeMap attrs, String attrName, int defValue) {

		Node item = attrs.getNamedItem(attrName);

		if (item == null) {

			return defValue;

		}

		String value = item.getNodeValue();

		if (TextUtils.isEmpty(value)) {

			return defValue;

		}

		try {

			// For example "12" gives 12, while "abc" or "1.5" are logged and give defValue.
			return Integer.parseInt(value);

		} catch (NumberFormatException e) {

			e.printStackTrace();

		}

		return defValue;

	}

	/**
	 * Missing attributes and null values both give the empty string, so callers cannot tell them
	 * apart from an empty attribute.
	 */
	public static String getStringAttr(NamedNodeMap attrs, String attrName) {

		Node item = attrs.getNamedItem(attrName);

		if (item == null) {

			return "";

		}

		String value = item.getNodeValue();

		if (value == null) {

			return "";

		}

		return value;

	}

	/**
	 * Unlike getIntAttr, an empty value is returned as is; only a missing attribute or null value
	 * gives defaultValue.
	 */
	public static String getStringAttrOrDefault(NamedNodeMap attrs, String attrName,
			String defaultValue) {

		Node item = attrs.getNamedItem(attrName);

		if (item == null) {

			return defaultValue;

		}

		String value = item.getNodeValue();

		if (value == null) {

			return defaultValue;

		}

		return value;

	}

	/**
	 *
	 * @param filePath apk path
	 */
	public static void installApk(String filePath) {
		Uri uri = getApkUri(filePath);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);


		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The Uri comes from getFileUri, and this flag lets the installer activity read it.
		installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		appContext.startActivity(installIntent);
	}

	public static boolean isPackageInstalled(String packageName) {
		if (TextUtils.isEmpty(packageName)) { return false; }

		PackageInfo info = null;

		try {
			// NameNotFoundException leaves info null, which becomes false.
			info = appContext.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return info != null;
	}

	/**
	 * @return state of continuous playing preference
	 */
	public static boolean isContinuousPlay() {
		boolean isContinuous = true;
		// -1 marks "never set"; the first call stores 1, so the default is on, and later calls
		// read 1 or 0.
		int flag = PrefsUtil.getInt(appContext, "preference_continuous_play", -1);
		if (flag < 0) {
			// not set yet, default value is on
			isContinuous = true;
			PrefsUtil.putInt(appContext, "preference_continuous_play", isContinuous ? 1 : 0);
		} else if (flag == 1) {
			isContinuous = true;
		} else {
			isContinuous = false;
		}
		return isContinuous;
	}


	public static boolean hasSmartBar() {
		try {
			// 反射检查 Build.hasSmartBar() 是否存在
			Method method = Build.class.getMethod("hasSmartBar");
			// True only means Build declares a public hasSmartBar method; the method is not
			// invoked, so its own answer is ignored.
			return method != null;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Check if current process is main process.
	 */
	public static boolean isMainProcess(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
			if (processInfos != null) {
				String mainProcessName = context.getPackageName();
				int myPid = android.os.Process.myPid();
				for (ActivityManager.RunningAppProcessInfo info : processInfos) {
					// Both the pid and the name must match, so a secondary process named
					// "package:suffix" returns false.
					if (info.pid == myPid && mainProcessName.equals(info.processName)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/***
	 * 判断夜间模式
	 */
	@SuppressLint("NewApi")
    public static boolean isNightMode() {
		// only the night bits of uiMode are checked
		int currentMode = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

		// Reads the system resources configuration, not this app's, so an app-level night mode
		// override is not seen.
		return currentMode == Configuration.UI_MODE_NIGHT_YES;
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static NetworkInfo getActiveNetworkInfo() {
		// A null result also makes isNetworkConnected and isWifiConnected return false.
		if (appContext == null) {
			return null;
		}
		ConnectivityManager connectivityManager =
				(ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		return connectivityManager.getActiveNetworkInfo();
	}

	public static void setContext(Context ctx) {
		appContext = ctx;
	}

	public static void onEventWithDuration(Context context,
			String event, HashMap<String, String> map, long duration) {
		// The caller's map is changed in place: the duration is added under "__ct__" before the
		// event is sent.
		map.put("__ct__", String.valueOf(duration));
		MobclickAgent.onEvent(context, event, map);
	}

	public static boolean isValidPhoneNumber(String phonenumber) {
		if (TextUtils.isEmpty(phonenumber)) {
			return false;
		}

		// Only "+86" is removed, for example "+8613812345678" becomes "13812345678", which
		// matches: a 1, a digit from 3 to 9, then nine digits; inner spaces are kept and make the
		// match fail.
		phonenumber = phonenumber.trim();
		phonenumber = phonenumber.replace("+86", "");

		Pattern pattern = Pattern.compile("^[1][3-9][0-9]{9}$");
		return pattern.matcher(phonenumber).matches();
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		// Only a connected active network of the Wi-Fi type counts.
		if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}

		return false;
	}
	
	public static boolean launchApp(Context context, String packageName) {
		if (StringUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent resolveIntent = new Intent();
			
			// A package without a launcher activity gives a null intent, and any exception while
			// starting it is turned into false.
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			context.startActivity(intent);

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void createShortcut(Context context, final String title, final int drawableId) {
		// Builds a legacy launcher broadcast whose shortcut opens WelcomeActivity; whether it is
		// honoured depends on the launcher.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClass(context, WelcomeActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		// The icon is passed as a resource reference taken from this context's package, not as a
		// bitmap.
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context, drawableId);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		context.sendBroadcast(shortcut);
	}

	/**
	 * 获取设备 id；无权限或为空时，使用保存在 .id 文件中的 UUID，没有则新建并保存。
	 */
	@SuppressLint("HardwareIds")
    public static String getDeviceId2(Context context) {
		
		// The IMEI is used whenever permission is granted and it is non-empty; nothing is written
		// to the .id file in that case.
		if (hasPhoneStatePermission(context)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice = tm.getDeviceId();
			if (!TextUtils.isEmpty(tmDevice)) {
				return tmDevice;
			}
		}

		String uuid = null;

		// The file sits in directory 1 from DirManager and keeps a generated UUID so the id
		// survives restarts.
		final File idFile = new File(DirManager.getDir(1) + ".id");
		if (idFile.exists()) {
			byte[] uuidData = new byte[1024];
			StringBuilder sb = new StringBuilder();
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(idFile);
				int len;
				// Reads in 1024-byte chunks and decodes each with the default charset.
				while ((len = inputStream.read(uuidData)) > 0) {
					sb.append(new String(uuidData, 0, len));
				}
				uuid = sb.toString();
			} catch (Exception ignored) {
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			try {
				idFile.createNewFile();
			} catch (IOException ignored) {
			}
		}

		// Only a null uuid triggers generation, so an existing but empty file yields an empty
		// string.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			writeFile(idFile, uuid);
		}

		return uuid;
	}

	/**
	 * 判断展现入口
	 */
	public synchronized static boolean isCmccEnabled() {
		// Only the exact text "false" from online config turns the entry off; a missing parameter
		// leaves it to the carrier check.
		if ("false".equals(OnlineConfigAgent.getInstance().
				getConfigParams(appContext, "cmcc_cailing_switch"))) {
			return false;
		}

		// The local app config block applies to the mobile entry only; the telecom and unicom
		// checks have no such step.
		if (RingDDApp.getAppConfig().isCmccBlocked()) {
			return false;
		}

		// getCarrierType may return cm by default when the SIM is unknown, which enables this
		// entry.
		if (getCarrierType().equals(CarrierType.cm)) {
			return true;
		}
		return false;
	}

	public synchronized static boolean isCtccEnabled() {
		if ("false".equals(OnlineConfigAgent.getInstance()
				.getConfigParams(appContext, "ctcc_cailing_switch"))) {
			return false;
		}

		if (getCarrierType().equals(CarrierType.ct)) {
			return true;
		}
		return false;
	}

	public synchronized static boolean isCuccEnabled() {
		if ("false".equals(OnlineConfigAgent.getInstance()
				.getConfigParams(appContext, "cucc_cailing_switch"))) {
			return false;
		}
		if (getCarrierType().equals(CarrierType.cu)) {
			return true;
		}
		return false;
	}

	public static void setContinuousPlay(boolean isOpen) {
		if (appContext == null) {
			return;
		}
		PrefsUtil.putInt(appContext, "preference_continuous_play", isOpen ? 1 : 0);
	}

	public static boolean reportError(String exceptionMsg) {
		if (appContext == null || exceptionMsg == null || exceptionMsg.length() == 0) {
			return false;
		}
		MobclickAgent.reportError(appContext, exceptionMsg);
		return true;
	}
	
	public static boolean canWriteSettings(Context context) {
		if (context == null) {
			return false;
		}
		// From API 23 the user-granted write-settings permission decides the result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.System.canWrite(context)) {
				return true;
			} else {
				return false;
			}
		}
		// Below API 23 the permission is granted at install time, so true is returned.
		return true;
	}
	/**
	 * 发送反馈内容
	 * 
	 * @param contact
	 *            联系方式
	 * @param msg
	 *            消息内容
	 */
	public static void sendFeedback(String msg, String contact) {
		DeviceInfo.postFeedback(msg, contact, false);
	}

	private static boolean hasPhoneStatePermission(Context context) {
		int permissionRes = ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_PHONE_STATE);

		return permissionRes == PackageManager.PERMISSION_GRANTED;
	}

	public static void postFeedback(final String msg, final String contact, final boolean isLockScreen) {
		String prefix = "";
		if (isLockScreen) {
			prefix = "call show : ";
		}

		final String urlString = "http://log.feedback-host.example/logs/log.php";
		// The body is built on the calling thread, so getCarrierType, getUid and the other getters
		// run there; only the HTTP post runs on the pool.
		final String body = "{"
				+ "\"AppId\":YOUR_APP_ID,"
				+ "\"SVer\":\"" + getVersionName() + "\","
				+ "\"Ver\":" + getVersionCode() + ","
				+ "\"OSVer\":\"" + android.os.Build.VERSION.RELEASE + "\","
				+ "\"Manufacturer\":\"" + android.os.Build.MANUFACTURER + "\","
				+ "\"Brand\":\"" + android.os.Build.BRAND + "\","
				+ "\"Uchannel\":\"" + getChannel() + "\","
				+ "\"Network\":\"" + NetworkStateUtil.getNetworkName() + "\","
				+ "\"YYS\":\"" + getCarrierType().toString() + "\","
				+ "\"Msg\":\"" + escapeJson(prefix + msg) + "\","
				+ "\"Contact\":\"" + escapeJson(contact) + "\","
				+ "\"Device\":\"" + Build.MODEL + "\","
				+ "\"Uid\":\"" + getUid()+ "\""
								+ "}";

		Logger.debug(logTag, "contact:" + contact + ", msg:" + (prefix + msg));

		// The post runs without a callback, so the caller never learns whether it succeeded.
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				pairs.add(new BasicNameValuePair("data", body));
				pairs.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
				pairs.add(new BasicNameValuePair("act", "fb"));
				pairs.add(new BasicNameValuePair("pl", "ar"));

				HttpUtil.httpPostForm(urlString, pairs);
			}
		});
	}

	/** Escapes user text placed inside a JSON string value. */
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes are not doubled again;
		// for example a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Removes one char at a time, recursing until the UTF-8 length fits, for example "ab中" is 5
	 * bytes and with bytes 4 becomes "ab"; a null input is caught and returned as null.
	 */
	public static String truncateUtf8(String str, final int bytes) {
		try {
			String utf8NumStr = "UTF-8";
			if (str.getBytes(utf8NumStr).length > bytes) {
				str = str.substring(0, str.length() - 1);

				str = truncateUtf8(str, bytes);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	private static boolean writeFile(File file, String contents) {
		boolean succeed = false;
		OutputStreamWriter writer = null;
		try {
			// Uses the default charset and overwrites any existing content.
			writer = new OutputStreamWriter(new FileOutputStream(file));
			writer.write(contents);
			succeed = true;
		} catch (IOException e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
		return succeed;
	}

	/**
	 * convert dp to px
	 */
	public static int dpToPx(float dp) {
		if (appContext == null) {
			return -1;
		}
		final float scale = appContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest, for example density 2.0 and 10.3dp give 21.1, truncated to
		// 21.
		return (int) (dp * scale + 0.5f);
	}

	public static String removeInvalidChars(String oriStr) {
		if (TextUtils.isEmpty(oriStr)) {
			return oriStr;
		}
		StringBuilder newStr = new StringBuilder();
		// Each UTF-16 char is tested alone, so both halves of surrogate pairs are dropped, which
		// removes characters such as emoji.
		for (int index = 0; index < oriStr.length(); index++) {
			if (!DeviceInfo.isInvalidXmlChar(oriStr.charAt(index))) {
				newStr.append(oriStr.charAt(index));
			}
		}

		return newStr.toString();
	}

	/**
	 * 铃声名只保留汉字、字母和数字, 如 "我的 铃声-01!" 得到 "我的铃声01"; null 得到 "".
	 */
	public static String filterRingName(String name) {
		if (name == null) {
			return "";
		}
		return name.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5]", "");
	}

	/** Check whether a character is invalid in an xml string. */
	public static boolean isInvalidXmlChar(char c) {
		// 0x9 (9) Tab
		// 0xA (10) Line feed \n
		// 0xD (13) Carriage return \r
		return (c >= 0x0000 && c <= 0x0008)
				|| (c >= 0x000B && c <= 0x000C) // ignore 0x000A(10) and 0x000D(13)
				|| (c >= 0x000E && c <= 0x001F) || (c >= 0xD800 && c <= 0xDFFF) || c == 0xFFFE
				|| c == 0xFFFF;
	}

	public static String randomDigits(int count) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();

		// A do-while, so a count of 0 or less still yields one digit.
		do {
			int i = random.nextInt();
			// Math.abs(Integer.MIN_VALUE) is still negative, so that value is skipped and the loop
			// draws again.
			if (i == Integer.MIN_VALUE) {
				continue;
			}

			// Each pass adds one digit from 0 to 9, so the result has exactly count digits when
			// count is positive.
			i = Math.abs(i);
			sb.append(i % 10);
		} while (sb.length() < count);

		return sb.toString();
	}

	private static void loadDeviceUid() {
		if (appContext == null) {
			return;
		}

		String imei = getImei();
		if (imei == null) {
			String cpuSerial = readCpuSerial();
			// An empty serial leaves deviceUid null so getUid falls back to the Android ID.
			if (!cpuSerial.equals("")) {
				deviceUid = cpuSerial;
			}
		} else {
			deviceUid = imei;
		}
	}

	/**
	 * Android ID of the device.
	 */
	public static String getAndroidId() {
		if (appContext != null) {
			return Settings.System.getString(appContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} else {
			return null;
		}
	}


	public synchronized static String getOsVersion() {
		if (osVersion == null) {
			// API level and release joined by ">", for example "28>9".
			osVersion = android.os.Build.VERSION.SDK_INT + ">" + android.os.Build.VERSION.RELEASE;
		}
		return osVersion;
	}

	/**
	 * 读取 AndroidManifest.xml 中的<mate-data> 数据
	 */
	public static String getMetaData(Context context, String key) {
		// Returns null for a null context, an empty key, a missing key or any lookup failure.
		String value = null;
		if (context == null || TextUtils.isEmpty(key)) {
			return null;
		}
		try {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (appInfo != null) {
					Bundle meta = appInfo.metaData;
					if (meta != null) {
						value = meta.getString(key);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private static String readCpuSerial() {
		String str = "", strCPU = "", cpuAddress = "";
		Process process = null;
		LineNumberReader input = null;
		try {
			// read CPU info
			process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			input = new LineNumberReader(ir);
			// find line
			for (int i = 1; i < 100; i++) {
				// Reads at most 99 lines; a null line means end of output and returns the empty
				// string.
				str = input.readLine();
				if (str != null) {
					// success
					if (str.indexOf("Serial") > -1) {
						// Takes the text after the first colon on the first line containing
						// "Serial", for example "Serial : X1" gives "X1".
						strCPU = str.substring(str.indexOf(":") + 1, str.length());
						cpuAddress = strCPU.trim();
						return cpuAddress;
					}
				} else {
					// failed
					return cpuAddress;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed and the cat process destroyed whether the serial was found or
			// not.
			FileUtils2.closeQuietly(input);
			if (process != null) {
				process.destroy();
			}
		}
		return "";
	}

	public synchronized static String getDeviceModel() {
		if (deviceModel == null) {
			// Brand, product and model joined by ">", cached after the first call.
			deviceModel = "" + android.os.Build.BRAND + ">"
					+ android.os.Build.PRODUCT + ">" + android.os.Build.MODEL;
		}
		return deviceModel;
	}

	public static String getAppName() {
		return appContext.getResources().getString(R.string.app_name);
	}

	public static Uri getFileUri(File file) {
		return AndPermission.getFileUri(appContext, file);
	}

	public static Uri getApkUri(String path) {
		return getFileUri(new File(path));
	}

	@SuppressLint("HardwareIds")
    public synchronized static String getImei() {
		// A null IMEI is not cached, so the lookup is retried on each call until it succeeds.
		if (imei == null) {
			if (appContext != null) {
				TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					if (hasPhoneStatePermission(appContext)) {
						imei = tm.getDeviceId();
					}
				}
			}
		}
		return imei;
	}

	@SuppressLint("HardwareIds")
    public synchronized static String getImsi() {
		if (imsi == null) {
			if (appContext != null) {
				TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					if (hasPhoneStatePermission(appContext)) {

						try {
							imsi = tm.getSubscriberId();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Unlike getImei, a missing IMSI is replaced and cached as "default_imsi", so later
			// calls never retry.
			if (TextUtils.isEmpty(imsi)) {
				imsi = "default_imsi";
			}
		}
		return imsi;
	}

	/**
	 * get the version string including channel info
	 * 
	 * @return version string including channel info
	 */
	public synchronized static String getChannelVersion() {
		if (channelVersion == null) {
			try {
				PackageInfo pkInfo = appContext.getPackageManager().getPackageInfo(
						appContext.getPackageName(), 0);
				String channel = "unknown";
				ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(
						appContext.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					channel = appInfo.metaData.getString("UMENG_CHANNEL");
					Logger.debug(logTag, "channel = " + channel);
				}
				// Combines share_prompt, versionName, "_", the channel and brand_suffix; a missing
				// channel meta-data key appears as "null" in the text.
				channelVersion = appContext.getResources().getString(R.string.share_prompt)
						+ pkInfo.versionName + "_" + channel
						+ appContext.getResources().getString(R.string.brand_suffix);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return appContext.getResources().getString(R.string.share_prompt)
						+ "0.0.0.0" + appContext.getResources().getString(R.string.brand_suffix);
			}

			if (TextUtils.isEmpty(channelVersion)) {
				channelVersion = "unknown";
			}
		}
		return channelVersion;
	}

	public synchronized static String getMacAddress() {
		if (macAddress == null) {
			// Always the same placeholder text; no hardware address is read.
			macAddress = "MAC_ADDR_UNAVAILABLE";
		}
		return macAddress;
	}


	public static int getNetworkType() {
		if (appContext == null) {
			return -1;
		}
		TelephonyManager teleManager = (TelephonyManager)appContext.getSystemService(
				Context.TELEPHONY_SERVICE);
		if (teleManager == null) {
			return -1;
		}
		// Returns the TelephonyManager network type constant, or -1 when no context or service is
		// available.
		return teleManager.getNetworkType();
	}

	private static String resolveCarrierCode(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return "0";
		}

		phone = phone.trim();
		// A leading "0" or "+860" is cut through its first '0', for example "+8601381..." becomes
		// "1381..."; plain "+86" loses three characters.
		if (phone.startsWith("0") || phone.startsWith("+860")) {
			phone = phone.substring(phone.indexOf("0") + 1);
		} else if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		}

		// Numbers shorter than 11 digits after stripping are unknown and are not reported.
		if (phone.length() < 11) {
			return "0";
		}
		// Each list can be replaced by online config; the built-in slash-separated prefixes are
		// used when the parameter is empty.
		String cmccStr = OnlineConfigAgent.getInstance()
				.getConfigParams(RingDDApp.getInstance(), "cmcc_num_list");
		if (TextUtils.isEmpty(cmccStr)) {
			cmccStr = "134/135/136/137/138/139/147/150/151/152/157/158/" +
					  "159/182/183/184/187/188/178";
		}

		String cuccStr = OnlineConfigAgent.getInstance()
				.getConfigParams(RingDDApp.getInstance(), "cucc_num_list");
		if (TextUtils.isEmpty(cuccStr)) {
			cuccStr = "130/131/132/145/155/156/185/186/175/176";
		}

		String cctStr = OnlineConfigAgent.getInstance()
				.getConfigParams(RingDDApp.getInstance(), "ctcc_num_list");
		if (TextUtils.isEmpty(cctStr)) {
			cctStr = "133/153/180/181/189/177/170/173/199";
		}

		// The first three digits are looked up in the lists in order, for example "13812345678"
		// gives "138", found in the mobile list, so "2".
		if (cmccStr.contains(phone.substring(0, 3))) {
			return "2";
		} else if (cuccStr.contains(phone.substring(0, 3))) {
			return "1";
		} else if (cctStr.contains(phone.substring(0, 3))) {
			return "3";
		} else {
			//report unknown numbers
			HashMap<String, String> map = new HashMap<String,String>();
			// An unmatched number is sent to analytics with its prefix and the full number, then
			// "0" is returned.
			map.put("num", phone.substring(0, 3));
			map.put("detail", phone);
			MobclickAgent.onEvent(RingDDApp.getInstance(), "unknown_phone_type", map);
		}
		return "0";
	}
}
