/*
 * Static helpers that share one application Context, set through setAppContext, so that call must
 * come first. Most getters compute a value once and cache it in a static field. Identity values
 * have fallbacks: getUserId uses the telephony device id, then the CPU serial read from
 * /proc/cpuinfo, then a fixed default. Resource ids are found by reflection over the package's
 * generated R class. Version and install-source strings are built from package info plus string
 * resources. Two gating checks combine the install source, the first-start time from
 * PreferenceUtil and version lists read through MobclickAgent online config.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.umeng.analytics.MobclickAgent;
import com.soldaren.wallpaper.kernel.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AppUtil {
	private static final String logTag = "f";
	private static String softDir = null;
	private static String deviceId = null;
	private static String macAddress = null;
	private static String versionString = null;
	private static String installSource = null;
	private static String deviceModel = null;
	/**
	 * Copied from the context in setAppContext; getResourceId prefers it to asking the context
	 * again.
	 */
	private static String packageName = null;
	private static String userId = null;
	/**
	 * 0 means not yet read, so getVersionCode keeps retrying the lookup while it stays 0.
	 */
	private static int versionCode = 0;
	
	/**
	 * Used by nearly every method and null until setAppContext runs.
	 */
	private static Context appContext = null;
	
	/**
	 * Turns a content URI into a file on disk by reading the media store's DATA column for its
	 * path. Returns null when the query has no row, the path is null, or the path does not name an
	 * existing regular file.
	 */
	public static File getFileFromUri(String uri, Activity activity)
	{
		// 获取图片的路径
		String[] proj = { MediaStore.Images.Media.DATA };
		// 好像是android多媒体数据库的封装接口，具体的看Android文档
		Cursor cursor = activity.managedQuery(Uri.parse(uri), proj, null,
				null, null);
		// 按我个人理解 这个是获得用户选择的图片的索引值
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		// 最后根据索引值获取图片路径
		String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
		
		// Below Ice Cream Sandwich the cursor is closed here; on later platforms it is left to the
		// activity that manages it through managedQuery.
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			cursor.close();
		}
		
		if (path == null)
		{
			return null;
		}
		
		File file = new File(path);
		
		if (file.isFile() && file.exists())
		{
			return file;
		}
		else
		{
			return null;
		}
	}
		
	/**
	 * Fills userId from the telephony device id, or from the CPU serial when the device id is
	 * null. userId is left unchanged when there is no context or neither source gives a value.
	 */
	public static void initUserId()
	{
		if (appContext == null)
		{
			return;
		}
		
		String deviceId = getDeviceId();
		if (null == deviceId)
		{

			String cpuId = readCpuSerial();
			// An empty serial counts the same as no serial.
			if (cpuId != null && !cpuId.equals(""))
			{
				userId = cpuId;
			}
		}
		else
		{
			userId = deviceId;
		}
	}
	
	public static Context getAppContext()
	{
		return appContext;
	}
	
	/**
	 * Builds and caches "brand>product>model"; for example brand A, product B and model C give
	 * "A>B>C".
	 */
	public static String getDeviceModel()
	{
		if (null == deviceModel)
		{
			deviceModel = Build.BRAND + ">" + Build.PRODUCT + ">" + Build.MODEL;
			
			if (null == deviceModel)
			{
				deviceModel = "Unknown_Model";
			}
		}
		
		return deviceModel;
	}
	
	public static String getAppEnglishName()
	{
		// Relies on the named string resource existing, because getResourceIdByName returns 0 when
		// it is absent.
		int id = AppUtil.getResourceIdByName(appContext.getPackageName(), "string", "wallpaperdd_english_name");
		return appContext.getResources().getString(id);
	}

	/**
	 * @return 当前版本的软件根目录
	 */
	public static String getSoftDir() {
		// The path is cached only once the directory exists or has been created. While external
		// storage is not mounted, or mkdirs fails, this returns null and the next call tries
		// again.
		if (null == softDir) {

			// 得到当前的目录状态
			String dirState = Environment.getExternalStorageState();

			// 在SDCard存在的情况下
			if (dirState.equals(Environment.MEDIA_MOUNTED)) {
				// 构造新目录
				File sdRoot = Environment.getExternalStorageDirectory();
				// Callers append subfolder names straight onto this path, such as "share/", so the
				// trailing slash is required.
				String dirName = sdRoot.toString() + "/soldaren/Ring/wallpaper/";

				AppLog.logDebug(logTag, logTag + ": soft dir = " + dirName);

				// 目录不存在时创建
				File softDirectory = new File(dirName);
				boolean isDirectory = softDirectory.isDirectory();
				AppLog.logDebug(logTag, logTag + ": b1 = " + Boolean.toString(isDirectory));
				if (!isDirectory) {
					boolean created = softDirectory.mkdirs();
					AppLog.logDebug(logTag, logTag + ": b2 = " + Boolean.toString(created));
					if (created)
						softDir = dirName;
				} else {
					softDir = dirName;
				}

			}
		}

		return softDir;
	}

	/**
	 * 获取设备id号
	 */
	public synchronized static String getDeviceId() {
		// A null result is not cached, so it is retried on the next call. That happens when there
		// is no context, no telephony service, or the permission is denied.
		if (null == appContext)
			return null;

		if (null == deviceId) {
			TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (null == tm) {
				return null;
			}

			try {
				deviceId = tm.getDeviceId();
			} catch (SecurityException e) {
				// without READ_PHONE_STATE the id stays null
				e.printStackTrace();
			}
		}

		return deviceId;
	}

	public static String getInstallSource() {
		// Builds prefix + versionName + "_" + channel + suffix; for example prefix "p", version
		// "2.1", channel "x" and suffix "s" give "p2.1_xs". The channel stays "unknown" when the
		// manifest has no meta-data bundle. A bundle without the UMENG_CHANNEL key produces the
		// text "null".
		if (null == installSource) {
			PackageInfo packageInfo;
			String channel = "unknown";
			try {
				packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
				
				ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
		                PackageManager.GET_META_DATA);
				if (info != null && info.metaData != null)
				{
					Bundle bundle = info.metaData;
					channel = bundle.getString("UMENG_CHANNEL");
					AppLog.logDebug(logTag, "channel = " + channel);
				}
				
				
				String prefix = appContext.getResources().getString(
						getResourceIdByName(appContext.getPackageName(), "string",
								"wallpaperdd_app_version_prefix"));
				String suffix = appContext.getResources().getString(
						getResourceIdByName(appContext.getPackageName(), "string",
								"wallpaperdd_install_source_suffix"));

				installSource = prefix + packageInfo.versionName + "_" + channel + suffix;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				String prefix = appContext.getResources().getString(
						getResourceIdByName(appContext.getPackageName(), "string",
								"wallpaperdd_app_version_prefix"));
				String suffix = appContext.getResources().getString(
						getResourceIdByName(appContext.getPackageName(), "string",
								"wallpaperdd_install_source_suffix"));
				return prefix + "0.0.0.0" + suffix;
			}
		}

		AppLog.logDebug(logTag, "mInstallSrc = " + installSource);
		return installSource;
	}

	public static String getMacAddress() {
		// A null or empty cached value is read again from Wi-Fi. Once the placeholder is stored it
		// is non-empty, so no later call reads Wi-Fi again.
		if (null == macAddress || macAddress.length() == 0) {
			if (null != appContext) {
				WifiManager wmgr = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
				if (null != wmgr) {
					WifiInfo wifi = wmgr.getConnectionInfo();
					macAddress = wifi.getMacAddress();
				}
			}
		}

		if (null == macAddress || macAddress.length() == 0) {
			macAddress = "MAC_ADDR_UNAVAILABLE";
		}

		return macAddress;
	}

	/*
	 * 获取当前的活动的网络信息
	 * @return android.net.NetworkInfo
	 * @see android.net.NetworkInfo
	 */
	public static NetworkInfo getActiveNetworkInfo() {
		// Returns null without a context; otherwise it returns the connectivity service's current
		// network, which may itself be null when offline.
		if (null == appContext)
			return null;

		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 根据styleable的名字，从R$styleable中取得对应的int数组，找不到时返回null
	 */
	public static final int[] getStyleableArray(Context context, String styleableName) {
		// Scans the public fields of the package's R$styleable class for an exact name match. It
		// returns null when there is no match or when any reflection step throws.
		int[] res = null;
		Class<?> cls = null;
		try {
			cls = Class.forName(context.getPackageName() + ".R$styleable");
			Field fields[] = cls.getFields();

			for (Field field : fields) {
				String fieldname = field.getName();
				if (fieldname.equals(styleableName)) {
					Object object = field.get(null);
					res = (int[]) object;
					break;
				}
			}
		} catch (Throwable t) {
			res = null;
		}
		return res;
	}

	/**
	 * 根据一个资源名字来得到资源的id， 名字中的资源类型通过"."来进行分隔, 比如"R.layout.mylayout" 如果获取失败，返回0
	 */
	public static int getResourceId(String name) {
		// Accepts exactly three dot-separated parts: "R", one of the eight listed types, and a
		// name. For example "R.layout.main" splits into {"R","layout","main"} and is resolved
		// through getResourceIdByName, while "R.id.a.b" has four parts and gives 0. Every rejected
		// input is logged and returns 0.
		String logMsg = "";

		if (null == appContext) {
			logMsg = "mAppContext = null.";
		} else {
			String[] parts = name.split("\\.");
			if (parts.length != 3) {
				logMsg = "res.length = " + parts.length;
			} else if (!parts[0].equals("R")) {
				logMsg = "res[0] = " + parts[0];
			} else if (parts[1].equals("id") || parts[1].equals("drawable") || parts[1].equals("layout")
					|| parts[1].equals("style") || parts[1].equals("anim") || parts[1].equals("string")
					|| parts[1].equals("styleable") || parts[1].equals("menu")) {
				AppLog.logDebug("getResouceId", "res[1] = " + parts[1]);
				return getResourceIdByName(
						(null == packageName) ? appContext.getPackageName() : packageName, parts[1], parts[2]);
			} else {
				logMsg = "failed, res[1] = " + parts[1];
			}
		}

		AppLog.logDebug("getResouceId", logMsg);
		return 0;
	}

	/**
	 * 根据资源的类型以及名称来获取资源的id，获取失败时返回0
	 */
	public static int getResourceIdByName(String packageName, String className, String name) {
		// Finds the nested class of packageName.R whose binary name after "$" equals className;
		// for example "com.x.R$string" splits into {"com.x.R","string"}. It then reads the static
		// int field called name. Any reflection failure is printed and leaves the result at 0.
		Class rClass = null;
		int id = 0;
		try {
			rClass = Class.forName(packageName + ".R");
			Class[] classes = rClass.getClasses();
			Class desireClass = null;
			for (int i = 0; i < classes.length; ++i) {
				String[] nameParts = classes[i].getName().split("\\$");
				if (nameParts[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}

			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return id;
	}

	public static String getUserId() {
		// Runs initUserId lazily and ignores any exception it throws. If no id results,
		// "DEFAULT_USER" is stored, and that value stays even if a context is set later.
		if (userId == null) {
			try {
				initUserId();
			} catch (Exception e) {

			}

			if (userId == null) {
				userId = "DEFAULT_USER";
			}
		}

		return userId;
	}
	
	public static String getAppVersionName()
	{
		if (null == versionString)
		{
			PackageInfo packageInfo;
			try {
				packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
				String prefix = appContext.getResources().getString(
						getResourceIdByName(appContext.getPackageName(), "string",
								"wallpaperdd_app_version_prefix"));
				versionString = prefix + packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				String prefix = appContext.getResources().getString(
						getResourceIdByName(appContext.getPackageName(), "string",
								"wallpaperdd_app_version_prefix"));

				return prefix + "0.0.0.0";
			}
		}
		
		return versionString;
	}
	
	public static int getVersionCode()
	{
		// Because 0 marks "not loaded", an app whose version code really is 0 is looked up again
		// on every call.
		if (versionCode == 0)
		{
			try
			{
				PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
				if (packageInfo != null)
				{
					versionCode = packageInfo.versionCode;
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		
		return versionCode;
	}
	
	public static String getNodeAttribute(NamedNodeMap map, String name)
    {
    	// Both a missing attribute and a null value become the empty string, so callers never
    	// receive null.
    	Node theNode = map.getNamedItem(name);
    	if (null == theNode)
    	{
    		return "";
    	}
    	
    	String attValue = theNode.getNodeValue();
    	if (null == attValue)
    	{
    		return "";
    	}
    	
    	return attValue;
    }
	
	/**
	 * 判断某个包是否已安装
	 */
	synchronized public static boolean isPackageInstalled(String packageName)
	{
		// The not-found exception is the normal path to false; only a package the package manager
		// finds gives true.
		PackageInfo pi = null;
		try {
			pi = appContext.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return pi != null;
	}
	
	private static String readCpuSerial() {
		
        // Runs cat on /proc/cpuinfo and returns the trimmed text after the first colon on the
        // first line containing "Serial"; for example "Serial : 00ab" gives "00ab". It returns
        // null at end of stream, on an I/O error, or when none of the first 99 lines match.
        String currentLine = "";
        String cpuId = null;
        String line = "";
        Process process = null;
        LineNumberReader input = null;
        try {
            process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            for (int i = 1; i < 100; i++) {
                currentLine = input.readLine();
                if (currentLine == null) {
                    return cpuId;
                }
 
                if (currentLine.indexOf("Serial") >= 0) {
                    line = currentLine.substring(currentLine.indexOf(":") + 1, currentLine.length());
                    return line.trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return cpuId;
    }
	
	public static boolean isNoBeautyVersion()
	{
		// Returns true only when all of these hold: the install source contains one of three
		// channel markers, the context is set, the first-start window is still open, and the
		// current versionName is listed in the "no_beauty" config value.
		synchronized (AppUtil.class)
		{
			String installSrc = AppUtil.getInstallSource();
			if (installSrc != null && (installSrc.contains("_anzhuo") || installSrc.contains("_baidu") || installSrc.contains("_91ch")) && AppUtil.appContext != null)
			{
				long nowTime = System.currentTimeMillis();
				// With no stored first-start time the current time is used, so the difference is 0
				// and the window counts as open.
				long firstStartTime = PreferenceUtil.getLong2(AppUtil.appContext, "pref_first_start_time", nowTime);
				// 120 * 60 * 1000 = 7,200,000 ms.
				if (nowTime - firstStartTime > 120 * 60 * 1000)
				{
					// 超过两小时
					return false;
				}
				
				String versionName = null;
				
				try 
				{
					PackageManager pm = AppUtil.appContext.getPackageManager();
					PackageInfo packageInfo = pm.getPackageInfo(AppUtil.appContext.getPackageName(), 0);
					versionName = packageInfo.versionName;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					return false;
				}
				
				String versions = MobclickAgent.getConfigParams(AppUtil.appContext, "no_beauty");

				// The list is ';'-separated and matched exactly; for example "1.2;1.3" matches
				// version "1.2" but not "1.2.0".
				String[] noBeautyVersions = versions.split(";");
				for (int i = 0; i < noBeautyVersions.length; ++i)
				{
					if (versionName.equals(noBeautyVersions[i]))
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}

	public static boolean shouldShowAlertWhenClickAd()
	{
		// Uses the same checks as isNoBeautyVersion, with the "show_alert_when_click_ad" config
		// key instead.
		synchronized (AppUtil.class)
		{
			String installSrc = AppUtil.getInstallSource();
			if (installSrc != null && (installSrc.contains("_anzhuo") || installSrc.contains("_baidu") || installSrc.contains("_91ch")) && AppUtil.appContext != null)
			{
				long nowTime = System.currentTimeMillis();
				long firstStartTime = PreferenceUtil.getLong2(AppUtil.appContext, "pref_first_start_time", nowTime);
				if (nowTime - firstStartTime > 120 * 60 * 1000)
				{
					// 超过两小时
					return false;
				}
				
				String versionName = null;
				
				try 
				{
					PackageManager pm = AppUtil.appContext.getPackageManager();
					PackageInfo packageInfo = pm.getPackageInfo(AppUtil.appContext.getPackageName(), 0);
					versionName = packageInfo.versionName;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					return false;
				}
				
				String versions = MobclickAgent.getConfigParams(AppUtil.appContext, "show_alert_when_click_ad");

				String[] candVersions = versions.split(";");
				for (int i = 0; i < candVersions.length; ++i)
				{
					if (versionName.equals(candVersions[i]))
					{
						return true;
					}
				}
			}
		}		
		return false;
	}
	
	public static void setAppContext(Context ctx)
	{
		// A null context clears appContext but keeps the previous packageName.
		appContext = ctx;
		if (ctx != null)
		{
			packageName = ctx.getPackageName();
		}
	}
	
	synchronized public static boolean setWallpaper(Bitmap bmp, boolean fullScreen)
	{
		// Returns true only when setBitmap returns without throwing. A failure of
		// suggestDesiredDimensions is printed and does not stop the attempt.
		if (appContext == null || bmp == null)
		{
			return false;
		}
		
		WallpaperManager manager = WallpaperManager.getInstance(appContext);
		
		if(fullScreen)
		{
			try
			{
				// In full-screen mode the desired wallpaper size is set to the bitmap's own size,
				// e.g. 1080x1920.
				manager.suggestDesiredDimensions(bmp.getWidth(), bmp.getHeight());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		boolean result = false;
		try 
		{
			manager.setBitmap(bmp);
			// On devices of one brand the same bitmap is set a second time.
			if("xiaomi".equalsIgnoreCase(android.os.Build.BRAND))
			{
				manager.setBitmap(bmp);
			}
			result = true;
			
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
				
		return result;
    }
	
	public static boolean reportError(String errorMsg)
	{
		// Returns false without sending anything when there is no context or the message is null
		// or empty.
		if(appContext == null || errorMsg == null || errorMsg.length() == 0)
		{
			return false;
		}
		
		MobclickAgent.reportError(appContext, errorMsg);
		return true;
	}
	
}
