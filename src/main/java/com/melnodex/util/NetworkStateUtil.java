/*
 * Tracks the current connection in static volatile fields that the getters read. refresh rebuilds
 * these fields from ConnectivityManager. register installs the single receiver instance for
 * connectivity broadcasts and refreshes at once, and each broadcast reruns refresh on ThreadPool.
 * unregister removes the receiver so that register can add it again.
 */
package com.melnodex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateUtil extends BroadcastReceiver {

	private static final String[] NETWORK_TYPE_NAMES = { "UNKNOWN", "2G", "3G",
			"4G" };
	// indexed by mobile subtype; first column indexes NETWORK_TYPE_NAMES
	private static final int[][] NETWORK_TYPE_TABLE = {
			// Unknown
			{ 0, 0 },
			// GPRS
			{ 1, 2 },
			// EDGE
			{ 1, 1 },
			// UMTS
			{ 2, 2 },
			// CDMA
			{ 1, 3 },
			// EVDO rev 0
			{ 2, 3 },
			// EVDO rev A
			{ 2, 3 },
			// 1xRTT
			{ 1, 0 },
			// HSDPA
			{ 2, 2 },
			// HSUPA
			{ 2, 0 },
			// HSPA
			{ 2, 0 },
			// iDen
			{ 1, 0 },
			// EVDO rev B
			{ 2, 3 }, // 12
			// LTE
			{ 3, 0 },
			// eHRPD
			{ 2, 0 },
			// HSPAP
			{ 2, 0 },
	};

	/**
	 * These defaults apply until the first refresh that succeeds.
	 */
	private volatile static String networkName = NETWORK_TYPE_NAMES[0];
	private volatile static boolean connected = false;
	private volatile static boolean wifi = false;
	private volatile static int networkType = 0; // 0:unknown, 1:2g, 2:3g, 3:4g
	
	private static boolean registered; // 是否被监听
	
	private static NetworkStateUtil instance = new NetworkStateUtil();

	public static void refresh(Context context) {
		ConnectivityManager conmgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conmgr == null)
			return;

		NetworkInfo[] infos = null;
		try {
			infos = conmgr.getAllNetworkInfo();
		} catch (Exception ex) {
		}

		// When the network list can't be read, the previous state stays as it was.
		if (infos == null)
			return;

		// Reset first, so that with no connected network everything reads as disconnected and
		// UNKNOWN.
		connected = false;
		wifi = false;
		networkType = 0;
		networkName = NETWORK_TYPE_NAMES[0];
		// Only the first connected network counts, because each branch returns.
		for (int i = 0; i < infos.length; ++i) {
			if (infos[i].isConnected()) {
				connected = true;
				String typ = infos[i].getTypeName();
				if (infos[i].getType() == ConnectivityManager.TYPE_WIFI) {
					wifi = true;
					// Wi-Fi leaves networkType at 0.
					networkName = "WIFI";
					return;
				} else if (infos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
					int subType = infos[i].getSubtype();
					// The subtype is the table row. Subtype 13 gives row {3, 0}, so networkType is
					// 3 and the name is "4G"; subtypes past the 16 rows fall back to 3G.
					if (subType < NETWORK_TYPE_TABLE.length) {
						String subTypeName = infos[i].getExtraInfo();

						networkType = NETWORK_TYPE_TABLE[subType][0];
						int type = NETWORK_TYPE_TABLE[subType][1];

						networkName = NETWORK_TYPE_NAMES[networkType];
					} else {
						networkType = 2;
						networkName = "3G";
					}
				} else {
					networkName = "UNKNOWN";
				}
				return;
			}
		}
	}

	public static String getNetworkName() {
		return networkName;
	}

	public static void register(Context context) {
		if (registered) {
			return;
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			context.registerReceiver(instance, intentFilter);
			// Set only after registration succeeds; the refresh below runs either way.
			registered = true;
		} catch (Exception e) {

		}
		refresh(context);
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void unregister(Context context) {
		if (registered) {
			try {
				context.unregisterReceiver(instance);
			} catch (Exception e) {
			}
			registered = false;
		}
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// refresh runs on the pool rather than inside the receiver callback.
		ThreadPool.execute(ThreadPool.Priority.NORMAL, new Runnable() {
			@Override
			public void run() {
				boolean connect = NetworkStateUtil.connected;
				boolean isWifi = NetworkStateUtil.wifi;
				refresh(context);
			}
		});

	}

}
