/*
 * Aggregates four ad data holders behind FeedAdSource, which ModuleRegistry creates and registers
 * as a Module. init starts loading banner, search and navigation ads and sets up feed ad types,
 * and release undoes each of those. Banner and search reads are gated on their holder's readiness,
 * while feed items pass straight through.
 */
package com.melnodex.ad.cache;

import java.util.ArrayList;

public class AdManagerImpl implements FeedAdSource {
	private BannerAdData bannerData = new BannerAdData();
	private SearchAdData searchAdData = new SearchAdData();
	private FeedAdData feedAdData = new FeedAdData();
	private NaviAdData naviAdData = new NaviAdData();
	
	@Override
	public void init() {
		bannerData.refresh();
		searchAdData.refresh();
		feedAdData.initAdType();
		naviAdData.refresh();
	}

	@Override
	public void release() {
		bannerData.clear();
		searchAdData.clear();
		feedAdData.stopRefresh();
		naviAdData.clear();
	}

	@Override
	public boolean isDataReady() {
		// Readiness reflects the banner holder alone; search has its own check.
		return bannerData.isDataReady();
	}

	@Override
	public ArrayList<BannerAdData.BannerAd> getBanners() {
		return bannerData.isDataReady()?bannerData.getBanners():null;
	}

	@Override
	public int getHeight() {
		return bannerData.isDataReady()?bannerData.getHeight():0;
	}

	@Override
	public boolean isSearchAdReady() {
		return searchAdData.isDataReady();
	}

	@Override
	public SearchAdData.SearchAdItem findAd(String keyword) {
		return searchAdData.isDataReady()? searchAdData.findAd(keyword):null;
	}

	@Override
	public void reload() {
		feedAdData.startRefresh();
	}

	@Override
	public FeedAdData.FeedAdItem pollItem() {
		return feedAdData.getNextAdItem();
	}
}
