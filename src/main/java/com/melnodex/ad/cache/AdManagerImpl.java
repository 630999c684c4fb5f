package com.melnodex.ad.cache;

import java.util.ArrayList;

public class AdManagerImpl implements FeedAdSource {
	private BannerAdData bannerData = new BannerAdData();
	private SearchAdData splashData = new SearchAdData();
	private FeedAdData screenData = new FeedAdData();
	private NaviAdData insertData = new NaviAdData();
	
	@Override
	public void init() {
		bannerData.refresh();
		splashData.refresh();
		screenData.initAdType();
		insertData.refresh();
	}

	@Override
	public void release() {
		bannerData.clear();
		splashData.clear();
		screenData.stopRefresh();
		insertData.clear();
	}

	@Override
	public boolean isDataReady() {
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
		return splashData.isDataReady();
	}

	@Override
	public SearchAdData.SearchAdItem findAd(String keyword) {
		return splashData.isDataReady()? splashData.findAd(keyword):null;
	}

	@Override
	public void reload() {
		screenData.startRefresh();
	}

	@Override
	public FeedAdData.FeedAdItem pollItem() {
		return screenData.getNextAdItem();
	}
}
