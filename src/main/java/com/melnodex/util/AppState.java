/*
 * Answers ad and VIP questions for the rest of the app. Most checks return fixed values. Feed ads
 * and the three ad-source switches read strings from ServerConfig, and VIP status comes from two
 * integers stored through PrefsUtil, which isFeedAdEnabled checks first.
 */
package com.melnodex.util;

import android.text.TextUtils;

import com.melnodex.cailing.RingDDApp;
import com.umeng.analytics.MobclickAgent;

public class AppState {
	/**
	 * 跟状态无关，认为一直是允许的
	 * */
	public static boolean isAlwaysEnabled() {
		return true;
	}

	public static boolean isAdAllowed() {
		synchronized (AppState.class) {
		}
		return true;
	}

	public static boolean shouldShowAd(boolean isManualSearch) {
		return true;
	}

	public static boolean isAdBlocked() {
		synchronized (AppState.class) {
		}
		return false;
	}

	public static boolean isVipFeedBlocked(){
		if(isVipUser()){
		}
		return false;
	}

	/**
	 * 是否有订阅feed广告
	 * */
	public static boolean isFeedAdEnabled(){
		if(isVipUser()){
		    return false;
        }

		String feedAdChannels = ServerConfig.getInstance().getString("feed_ad_channel");
		String feedAdEnable = ServerConfig.getInstance().getString("feed_ad_enable");
		boolean enable = false;
		// The channel list is matched as a substring, so any list value that contains the channel
		// name qualifies; the literal "all" turns feed ads on for every channel.
		if(feedAdChannels.contains(DeviceInfo.getChannel()) || feedAdChannels.equals("all")){
			enable = true;
		}
		return feedAdEnable.equals("true") && enable;
	}

	public static boolean isVipUser(){
		int viptype = PrefsUtil.getInt(RingDDApp.getContext(),
				"user_vip_type", 0);
		int loginStatus = PrefsUtil.getInt(RingDDApp.getContext(),
				"user_loginStatus", 0);
		// Both keys default to 0, so a user who is logged out or has no stored values is not VIP.
		if (loginStatus == 1 && viptype != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 离开广告墙页时上报一次
	 */
	public static void onAdWallClosed() {
		MobclickAgent.onEvent(RingDDApp.getContext(), "AD_WALL_CLOSED");
	}

	public static synchronized boolean isTencentAdEnabled() {
		String adEnabledString = ServerConfig.getInstance().getString("tencent_ad_duration");
		// Enabled unless the configured value is empty or "0"; for example, "30" enables it, and
		// the two methods below follow the same rule.
		return !(TextUtils.isEmpty(adEnabledString) || "0"
				.equalsIgnoreCase(adEnabledString));
	}

	/**
	 * 是否打开百度广告
	 */
	public static synchronized boolean isBaiduAdEnabled() {
		String adEnabledString = ServerConfig.getInstance().getString("baidu_ad_duration");
		return !(TextUtils.isEmpty(adEnabledString) || "0"
				.equalsIgnoreCase(adEnabledString));
	}
	/**
	 * 是否打开多多自己的广告广告
	 */
	public static synchronized boolean isMelnodexAdEnabled() {
		String adEnabledString = ServerConfig.getInstance().getString("melnodex_ad_duration");
		return !(TextUtils.isEmpty(adEnabledString) || "0"
				.equalsIgnoreCase(adEnabledString));
	}


}
