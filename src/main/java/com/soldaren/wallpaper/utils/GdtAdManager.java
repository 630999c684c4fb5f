/*
 * Keeps a shared list of native ads that callers read by position or count, loaded through one
 * NativeAD requester. The instance, context, requester and list are all static. loadAds must run
 * first, because reloadAds only reuses an existing requester.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class GdtAdManager {
	private static GdtAdManager instance = null;
	private static Context context = null;
	
	private static NativeAD nativeAd = null;
	static List ads = null;
	
	// singleton
	static public GdtAdManager getInstance(Context c) {
		if (null == instance) {
			instance = new GdtAdManager(c);
		}
		return instance;
	}
	
	private GdtAdManager(Context c) {
		context = c;
	}
	
	public NativeADDataRef getAd(int position) {
		if (ads != null && ads.size() > position) {
			return (NativeADDataRef)ads.get(position);
		}
		return null;
	}
	
	public int getAdCount() {
		if (ads != null) {
			return ads.size();
		} else {
			return 0;
		}
	}

	public void loadAds() {
		// The stored context is cast to Activity, so the manager must be created with an Activity
		// or this cast throws.
		nativeAd = new NativeAD((Activity)context, "YOUR_GDT_APP_ID",
				"YOUR_GDT_POSITION_ID", new GdtAdListener(this));
		nativeAd.loadAD(2);
	}
	public void reloadAds() {
		if (nativeAd != null) {
    		nativeAd.loadAD(2);
    	}
	}
	
	public void release() {
		//资源回收
		context = null;
		instance = null; 
		nativeAd = null;
		ads = null;
	}
}
