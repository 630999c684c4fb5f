/*
 * Contract for a feed ad module: readiness and enable checks, item list and count, name lookup,
 * reload and polling.
 */
package com.melnodex.ad.cache;

import com.melnodex.modules.Module;

import java.util.ArrayList;

public interface FeedAdSource extends Module {
	boolean isReady();

	boolean isEnabled();

	ArrayList<BannerAdData.BannerAd> getItems();

	int getCount();

	SearchAdData.SearchAdItem findAd(String name);

	void reload();

	FeedAdData.FeedAdItem pollItem();
}
