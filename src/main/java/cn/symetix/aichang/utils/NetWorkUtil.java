/*
 * Network state for the live rooms. isNetworkState reads the active connection and remembers its
 * type in networkType (ConnectivityManager types: 0 mobile, 1 wifi; -1 when there is none), which
 * the album views read to show fewer pictures on a mobile connection. is3GNetwork tells whether
 * the active connection is a mobile one.
 */
package cn.symetix.aichang.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
	private static final String TAG = "NetWorkUtil";

	/** 当前网络类型：ConnectivityManager.TYPE_MOBILE(0)、TYPE_WIFI(1) 等，无网络为 -1 */
	public static int networkType = -1;

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		try {
			return cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			ULog.e(TAG, "no network permission: " + e.getMessage());
			return null;
		}
	}

	/** 检查网络是否可用，并记下网络类型 */
	public static boolean isNetworkState(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info != null && info.isConnected()) {
			networkType = info.getType();
			return true;
		}
		networkType = -1;
		return false;
	}

	/** 当前是否为手机网络（2G/3G/4G） */
	public static boolean is3GNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
