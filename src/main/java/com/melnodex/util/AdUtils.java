/*
 * Decides whether different ad placements may show, using server config values, the stored login
 * and VIP state, and a delay counted from the first start under the current source. Most answers
 * are cached in static fields on their first computation and never read again from config.
 * isAdDelayPassed is the shared time gate behind most checks.
 */
package com.melnodex.util;

import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;

public class AdUtils {

	/**
	 * A null field means "not yet computed". Apart from adAllowedCache, which is cached only once
	 * true, each value stays fixed for the life of the process after the first call.
	 */
	private static Boolean adAllowedCache;
	private static Boolean naviAdEnabledCache;
	private static Boolean aichangEnabledCache;
	private static String adTypeCache;


	/**
	 * Only "video", "shop" and "news" are accepted. A missing or unknown config value becomes
	 * "shop", and whatever is chosen first is returned from then on.
	 */
	public static String getAdType() {
		if (adTypeCache != null) {
			return adTypeCache;
		} else {
			String value = ServerConfig.getInstance().getString("navi_ad_type");
			if ("video".equals(value)) {
				adTypeCache = "video";
			} else if ("shop".equals(value)) {
				adTypeCache = "shop";
			} else if ("news".equals(value)) {
				adTypeCache = "news";
			} else { // fail safe
				adTypeCache = "shop";
			}
			return adTypeCache;
		}
	}

	public static boolean isNaviAdEnabled() {
		if (naviAdEnabledCache != null) {
			return naviAdEnabledCache;
		} else {
			ServerConfig config = ServerConfig.getInstance();
			boolean isRemoteAllowed = config.getBoolean("navi_ad_enable");
			if (isRemoteAllowed) {
				// The navi result is cached even when it is false, so a delay that later expires
				// does not turn this flag on in the same process.
				naviAdEnabledCache = isAdDelayPassed();
			} else {
				naviAdEnabledCache = false;
			}
			return naviAdEnabledCache;
		}
	}

	public static boolean isAichangEnabled() {
		if (aichangEnabledCache != null) {
			return aichangEnabledCache;
		} else {
			ServerConfig config = ServerConfig.getInstance();
			aichangEnabledCache = config.getBoolean("aichang_enable");
			return aichangEnabledCache;
		}
	}

	public static boolean isAdFeatureAvailable() {
		return true;
	}



	/**
	 * should show or not
	 *
	 * @param checkInstantShow:
	 *            true to evaluate the ad delay; false to rely on the cached
	 *            config's ad_delay_time when it belongs to the current source
	 * @return true for a show, false for a delay
	 */
	public static boolean shouldShowAd(boolean checkInstantShow) {
		boolean isAllowedWithDelay = false;
		// Without the delay check, ads are allowed only when the stored config belongs to the
		// current source and its ad_delay_time is exactly "0". Every other case returns false.
		if (!checkInstantShow) {
			String curSrc = DeviceInfo.getChannelVersion();
			String configSrc = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(),
					"pref_config_src", "");
			AppLog.debug("AdUtils", "curSrc:" + curSrc);
			AppLog.debug("AdUtils", "configSrc:" + configSrc);
			if (curSrc.equalsIgnoreCase(configSrc)) {
				String adDelay = ServerConfig.getInstance().getString("ad_delay_time");
				AppLog.debug("AdUtils", "同版本的配置文件，使用缓存即可, ad_delay:" + adDelay);
				if ("0".equals(adDelay)) {
					isAllowedWithDelay = true;
				}
			}
		} else {
			isAllowedWithDelay = isAdDelayPassed();
		}
		return isAllowedWithDelay;
	}

	public static boolean shouldShowSplashAd() {
		if (isVip()) { // vip都不要广告
			return false;
		} else {
			return isAdDelayPassed();
		}
	}


	public static boolean isFeedAdEnabled() {
		if (isVip()) {
			return false;
		} else {
			ServerConfig config = ServerConfig.getInstance();
			String feedChannel = config.getString("feed_ad_channel");
			String feedEnable = config.getString("feed_ad_enable");
			boolean isChannelEnabled = false;
			// The channel test is a substring match on feed_ad_channel, and "all" turns the feed
			// on for every channel.
			if (feedChannel.contains(DeviceInfo.getChannel()) || feedChannel.equals("all")) {
				isChannelEnabled = true;
			}

			if (feedEnable.equals("true") && isChannelEnabled) {
				return isAdDelayPassed();
			} else {
				return false;
			}
		}
	}


	private static boolean isVip() {
		int userType = PreferenceUtil.getInt(RingDDApp.getContext(),
				"user_vip_type", 0);
		int loginStatus = PreferenceUtil.getInt(RingDDApp.getContext(),
				"user_loginStatus", 0);
		// A user counts as VIP only when logged in (status 1) and the stored VIP type is non-zero.
		if (loginStatus == 1 && userType != 0) {
			// logined user is a vip
			return true;
		} else {
			return false;
		}
	}


	public static synchronized boolean isAdBlocked() {
		return false;
	}

	public static synchronized boolean canShowAdNow() {
		return isAdDelayPassed();
	}

	/**
	 * checks if the configuration time is passed
	 *
	 * @return true if passed
	 */
	private static synchronized boolean isAdDelayPassed() {
		// Only a true result short-circuits. A false result is worked out again on every call, so
		// the delay can expire while the app is running.
		if (adAllowedCache != null && adAllowedCache) {
			return true;
		} else {
			// The first start time is stored per source and written on the first call when none is
			// saved, which makes the delay start at that call.
			long firstStartMillis = PreferenceUtil.getLong(null, "first_start_time:" + DeviceInfo.getChannelVersion(),
					0);
			long now = System.currentTimeMillis();
			if (firstStartMillis == 0) {
				PreferenceUtil.putLong(null, "first_start_time:" + DeviceInfo.getChannelVersion(), now);
				firstStartMillis = now;
			}

			String adDelay = ServerConfig.getInstance().getString("ad_delay_time");

			long deltaMillis = 0;
			if (adDelay.equals("0")) {
				deltaMillis = 0;
			} else {
				// ad_delay_time is in minutes. For example, "30" gives 30 × 60 × 1000 = 1,800,000
				// ms. A value that cannot be parsed becomes 0, which allows ads at once.
				deltaMillis = IntParser.parseInt(adDelay, 0) * 60L * 1000L;
			}

			// With a 30-minute delay and a first start 40 minutes ago, 2,400,000 ≥ 1,800,000
			// holds, so the result is true and cached.
			if (deltaMillis == 0 || (now - firstStartMillis) >= (deltaMillis)) {
				// 超过黑名单时间
				adAllowedCache = true;
				return true;
			} else { // 在黑名单时间内，则不显示广告
				adAllowedCache = false;
				return false;
			}
		}
	}


	/**
	 * enabled unless the server config value is empty or "0"
	 */
	public static synchronized boolean isTencentAdEnabled() {
		ServerConfig config = ServerConfig.getInstance();
		String duration = config.getString("tencent_ad_duration");
		// These three checks read their duration keys on every call without caching, so a config
		// change takes effect on the next call.
		if (!TextUtils.isEmpty(duration) && !"0".equalsIgnoreCase(duration)) {
			return true;
		}
		return false;
	}

	/**
	 * enabled unless the server config value is empty or "0"
	 */
	public static synchronized boolean isBaiduAdEnabled() {
		ServerConfig config = ServerConfig.getInstance();
		String duration = config.getString("baidu_ad_duration");
		if (!TextUtils.isEmpty(duration) && !"0".equalsIgnoreCase(duration)) {
			return true;
		}
		return false;
	}

	/**
	 * enabled unless the server config value is empty or "0"
	 */
	public static synchronized boolean isMelnodexAdEnabled() {
		ServerConfig config = ServerConfig.getInstance();
		String duration = config.getString("melnodex_ad_duration");
		if (!TextUtils.isEmpty(duration) && !"0".equalsIgnoreCase(duration)) {
			return true;
		}
		return false;
	}
}
