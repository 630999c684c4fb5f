/*
 * Contract for the ad module: banner readiness, the banners and their height, search-ad readiness
 * and keyword lookup, feed-ad reload and polling.
 */
package com.melnodex.ad.cache;

import com.melnodex.modules.Module;

import java.util.ArrayList;

public interface FeedAdSource extends Module {
	boolean isDataReady();

	boolean isSearchAdReady();

	ArrayList<BannerAdData.BannerAd> getBanners();

	int getHeight();

	SearchAdData.SearchAdItem findAd(String name);

	void reload();

	FeedAdData.FeedAdItem pollItem();
}
