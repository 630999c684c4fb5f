/*
 * Keeps a queue of native feed ads from one of three ad networks, chosen by the integer adType,
 * and hands them out one at a time. initAdType picks the network, and startRefresh then builds
 * that network's loader, reads validity and capacity settings, sends the first request and starts
 * a check timer. Each load callback appends its batch under lock and keeps requesting until the
 * list reaches listCapacity. getNextAdItem drops expired items from the front, and both it and the
 * timer ask for more through requestAds, which the requesting flag keeps from overlapping a
 * running request chain. FeedAdItem wraps each raw SDK object and routes title, description, icon,
 * exposure and click calls by its adType.
 */
package com.melnodex.ad.cache;

import android.view.View;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.callbacks.CategoryObserver;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.IBaiduNative;
import com.melnodex.mobads.IBaiduNativeNetworkListener;
import com.melnodex.mobads.INativeErrorCode;
import com.melnodex.mobads.INativeResponse;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdDataRef;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;
import com.melnodex.util.AdUtils;
import com.melnodex.util.IntParser;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.StringUtils;
import com.qhad.ads.sdk.adcore.Qhad;
import com.qhad.ads.sdk.interfaces.IQhNativeAd;
import com.qhad.ads.sdk.interfaces.IQhNativeAdListener;
import com.qhad.ads.sdk.interfaces.IQhNativeAdLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FeedAdData {
	/**
	 * Wraps one SDK ad object. adType (1, 2 or 4) decides which interface adObject is cast to, so
	 * the object and the type must match or every accessor throws ClassCastException.
	 */
	public static class FeedAdItem {
		private Object adObject;
		private long loadTime;
		/**
		 * Lifetime in ms, counted from loadTime. Only types 2 and 4 use it; type 1 asks its SDK
		 * object instead.
		 */
		private long validMillis;
		private int adType;
		private int showCount;
		private int showLimit;
		/**
		 * Leaves adType at 0, which matches no case: isValid returns false, the text getters
		 * return empty strings and the record methods do nothing.
		 */
		public FeedAdItem() {

		}

		public FeedAdItem(Object ad, long loadTimeMillis, long lifetimeMillis, int type) {
			adObject = ad;
			loadTime = loadTimeMillis;
			validMillis = lifetimeMillis;
			adType = type;
		}

		public int getAdType() {
			return adType;
		}

		/**
		 * Type 1 asks the response itself, and any exception counts as not valid. Types 2 and 4
		 * compare age with validMillis: loaded at 1,000,000 with validMillis 1,800,000, an item
		 * stays valid while the current time is below 2,800,000. Any other type is never valid.
		 */
		public boolean isValid() {
			boolean ret = false;
			switch (adType) {
			case 1: {
				try {
					ret = ((INativeResponse) adObject).isAdAvailable(RingDDApp.getContext());
				} catch (Exception e) {
					// The exception goes to MobclickAgent.reportError and is printed; ret stays
					// false.
					MobclickAgent.reportError(RingDDApp.getContext(), e);
					e.printStackTrace();
				}

			}
				break;
			case 2:
			case 4: {
				ret = System.currentTimeMillis() - loadTime < validMillis;
			}
				break;
			}
			return ret;
		}

		public void incrementShowCount() {
			showCount++;
		}

		public void setShowLimit(int limit) {
			showLimit = limit;
		}

		/**
		 * True once showCount reaches showLimit. With the default limit of 3, that happens after
		 * the third incrementShowCount. An item whose limit was never set has both values at zero,
		 * so it counts as reached.
		 */
		public boolean isLimitReached() {
			return showCount >= showLimit;
		}

		/**
		 * Type 2 reads keys from the JSON returned by getContent and falls back to an empty string
		 * when a key is missing. Types 1 and 4 use the SDK getters, and unknown types return an
		 * empty string.
		 */
		public String getTitle() {
			String title = "";
			switch (adType) {
			case 1: {
				title = ((INativeResponse) adObject).getTitle();
			}
				break;
			case 2: {
				title = ((IQhNativeAd) adObject).getContent().optString("title", "");
			}
				break;
			case 4: {
				title = ((IGdtNativeAdDataRef) adObject).getTitle();
			}
				break;
			}
			return title;
		}

		public String getDesc() {
			String desc = "";
			switch (adType) {
			case 1: {
				desc = ((INativeResponse) adObject).getDesc();
			}
				break;
			case 2: {
				desc = ((IQhNativeAd) adObject).getContent().optString("desc", "");
			}
				break;
			case 4: {
				desc = ((IGdtNativeAdDataRef) adObject).getDesc();
			}
				break;
			}
			return desc;
		}

		public String getIconUrl() {
			String iconUrl = "";
			switch (adType) {
			case 1: {
				iconUrl = ((INativeResponse) adObject).getIconUrl();
			}
				break;
			case 2: {
				// For type 2 the icon URL comes from the "contentimg" key.
				iconUrl = ((IQhNativeAd) adObject).getContent().optString("contentimg", "");
			}
				break;
			case 4: {
				iconUrl = ((IGdtNativeAdDataRef) adObject).getIconUrl();
			}
				break;
			}
			return iconUrl;
		}

		/**
		 * Calls MobclickAgent.onEvent with a per-network key, then the SDK exposure method.
		 * Types 1 and 4 pass the shown view; type 2 takes none.
		 */
		public void recordExposure(View v) {
			switch (adType) {
			case 1: {
				MobclickAgent.onEvent(RingDDApp.getContext(), "duomob_feed_ad_show");
				((INativeResponse) adObject).recordImpression(v);
			}
				break;
			case 2: {
				MobclickAgent.onEvent(RingDDApp.getContext(), "qihu_feed_ad_show");
				((IQhNativeAd) adObject).onAdShowed();
			}
				break;
			case 4: {
				MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad_show");
				((IGdtNativeAdDataRef) adObject).onExposured(v);
			}
				break;
			}
		}

		/**
		 * Same routing as recordExposure, with click keys and the SDK click handlers.
		 */
		public void recordClick(View v) {
			switch (adType) {
			case 1: {
				MobclickAgent.onEvent(RingDDApp.getContext(), "duomob_feed_ad_click");
				((INativeResponse) adObject).handleClick(v);
			}
				break;
			case 2: {
				MobclickAgent.onEvent(RingDDApp.getContext(), "qihu_feed_ad_click");
				((IQhNativeAd) adObject).onAdClicked();
			}
				break;
			case 4: {
				MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad_click");
				((IGdtNativeAdDataRef) adObject).onClicked(v);
			}
				break;
			}
		}
	}

	/**
	 * Fallback lifetime of 30 * 60 = 1800 seconds. It is also kept in seconds because the parse
	 * fallback in the init methods works in seconds.
	 */
	private static int defaultValidSeconds = 30 * 60;
	/**
	 * 1800 * 1000 = 1,800,000 ms, used when no lifetime string is set.
	 */
	private static int defaultValidMillis = defaultValidSeconds * 1000;

	/**
	 * Loaded ads in arrival order, so the head is always the oldest. Adds, polls and clears happen
	 * under lock because the timer thread, the loader callbacks and getNextAdItem all change it.
	 */
	private LinkedList<FeedAdItem> adList = new LinkedList<FeedAdItem>();
	private final byte[] lock = new byte[0];
	/**
	 * Lifetime in ms for new items and the base of the timer period. The init method of the chosen
	 * network sets it.
	 */
	private int validMillis;
	/**
	 * Makes the OBSERVER_FEED_AD event go out only after the first successful load; nothing in
	 * this class resets it.
	 */
	private volatile boolean observersNotified;
	/**
	 * The loaders are held as Object and cast to their SDK interface at each use. Only the loader
	 * for the current adType is ever created.
	 */
	private Object gdtLoader;
	private Object baiduLoader;
	private Object qihuLoader;
	// 1: baidu, 2: qihu (360), 4: gdt
	private int adType;
	private Timer refreshTimer;
	/**
	 * True while a request chain started by an init method or a load callback is running.
	 * requestAds sends nothing while it is set.
	 */
	private boolean requesting;
	/**
	 * Target list size. Load callbacks keep requesting below it, and getNextAdItem asks for a
	 * refill below half of it. Defaults to 20.
	 */
	private int listCapacity;

	public FeedAdData() {
	}

	/**
	 * Maps the "feed_ad_type" config string to adType. "baidu" is matched ignoring case and "gdt"
	 * exactly; anything else falls back to 1 with an error log. This must run before startRefresh,
	 * which otherwise sees adType 0 and returns.
	 */
	public void initAdType() {
		String strAdType = ServerConfig.getInstance().getString("feed_ad_type");
		if (strAdType.equalsIgnoreCase("baidu")) {
			adType = 1;
		} else if (strAdType.equals("gdt")) {
			adType = 4;
		} else {
			AppLog.error("FeedAdData", "not support ad type, use default value baidu");
			adType = 1;
		}

		// strType and the show limit are used only for the debug log.
		String strType = "";
		switch (adType) {
		case 1:
			strType = "baidu";
			break;
		case 4:
			strType = "gdt";
			break;
		case 2:
			strType = "qihu";
			break;
		}
		AppLog.debug("FeedAdData",
				"ad type is :" + strType + ", reuseLimit is:" + ServerConfig.getInstance().getInt("feed_ad_show_limit", 3));
	}

	/**
	 * Does nothing when feed ads are disabled or adType is unset. The init call must come before
	 * the timer because it sets validMillis, which the timer period uses.
	 */
	public void startRefresh() {
		if (!AdUtils.isFeedAdEnabled()) {
			AppLog.debug("FeedAdData", "not support feed ad");
			return;
		}
		if (adType == 2) {
			initQihuFeed();
		} else if (adType == 1) {
			initBaiduFeed();
		} else if (adType == 4) {
			initGdtFeed();
		} else {
			return;
		}

		// First run after 5 s, then every validMillis / 2; with the default 1,800,000 ms that is
		// every 900,000 ms (15 minutes). validMillis must be at least 2, because Timer.schedule
		// rejects a period that is zero or less.
		refreshTimer = new Timer();
		AppLog.debug("FeedAdData", "ad valid duration is :" + validMillis);
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				AppLog.debug("FeedAdData", "time to check ad is valid");
				synchronized (lock) {
					// Only the head, the oldest item, is checked. If it is still valid the list is
					// kept; otherwise the whole list is dropped and refetched.
					FeedAdItem item = adList.peek();
					// An empty list also triggers a refetch, but requestAds still sends nothing
					// while a chain is running.
					if (item == null || !item.isValid()) {
						AppLog.debug("FeedAdData", "the first ad is not valid, so clear ad list and refetch ad");
						adList.clear();
						requestAds();
					} else {
						AppLog.debug("FeedAdData", "ad is ok, do nothing");
					}
				}

			}
		}, 5000, validMillis / 2);

	}

	private void initBaiduFeed() {
		AppLog.debug("FeedAdData", "init Duomob Baidu Feed ad");
		String timeout = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "baidu_feed_ad_valid_time");
		if (StringUtils.isEmpty(timeout)) {
			validMillis = defaultValidMillis;
		} else {
			// The setting is read as seconds: "600" gives 600,000 ms. defaultValidSeconds is
			// passed as the parse fallback.
			validMillis = IntParser.parseInt(timeout, defaultValidSeconds) * 1000;
		}
		String capacity = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "baidu_feed_ad_list_capacity");
		if (StringUtils.isEmpty(capacity)) {
			// Capacity is read the same way and defaults to 20 when empty.
			listCapacity = 20;
		} else {
			listCapacity = IntParser.parseInt(capacity, 20);
		}
		baiduLoader = DuoMobAdUtils.Ins.BaiduIns.getNativeAdIns(RingToneMelnodexActivity.getInstance(), "YOUR_BAIDU_APP_ID", "YOUR_BAIDU_AD_PLACE_ID",
				new IBaiduNativeNetworkListener() {

					@Override
					public void onNativeLoad(List<INativeResponse> arg0) {
						AppLog.debug("FeedAdData", "Duomob feed ad load success");
						if (arg0 != null && arg0.size() > 0) {
							AppLog.debug("FeedAdData", "onNativeAdLoadSucceeded, size:" + arg0.size());
							HashMap<String, String> event = new HashMap<String, String>();
							event.put("status", "onNativeLoad");
							MobclickAgent.onEvent(RingDDApp.getContext(), "duomob_list_feed_ad", event);
							long time = System.currentTimeMillis();
							synchronized (lock) {
								for (INativeResponse rep : arg0) {
									FeedAdItem item = new FeedAdItem(rep, time, validMillis, 1);
									item.setShowLimit(getShowLimit());
									adList.add(item);
								}
							}
							// Tells observers once that feed ads exist. Later refills after a
							// clear post nothing new.
							if (!observersNotified) {
								ObserverHub.getInstance().post(ObserverType.OBSERVER_FEED_AD, new ObserverHub.ObserverCallback<CategoryObserver>() {
									@Override
									public void call() {
										observer.onCategoryLoaded();
									}
								});
								observersNotified = true;
							}
							AppLog.debug("FeedAdData", "ad list size:" + adList.size());
							if (adList.size() < listCapacity) {
								AppLog.debug("FeedAdData", "ad list size is < " + listCapacity + ", so fetch more data");
								requesting = true;
								((IBaiduNative) baiduLoader).makeRequest();
							} else {
								requesting = false;
							}
						} else {
							requesting = false;
							AppLog.debug("FeedAdData", "onNativeAdLoadSucceeded, size is 0");
						}
					}

					@Override
					public void onNativeFail(INativeErrorCode arg0) {
						requesting = false;
						if (arg0 != null) {
							HashMap<String, String> event = new HashMap<String, String>();
							event.put("status", "onNativeFail");
							event.put("errCode", "" + arg0.getErrorCode());
							MobclickAgent.onEvent(RingDDApp.getContext(), "duomob_list_feed_ad", event);
							AppLog.debug("FeedAdData", "Duomob feed ad load failed, errcode:" + arg0.getErrorCode());
						}
					}
				});

		AppLog.debug("FeedAdData",
				"Duomob feed ad confirmdown:" + "true".equals(OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "feed_ad_confirm_down")));

		// Set before the first request so a timer tick or getNextAdItem call in the meantime does
		// not start a second chain.
		requesting = true;
		if (baiduLoader != null) {
			((IBaiduNative) baiduLoader).makeRequest();
		} else {
			AppLog.debug("FeedAdData", "mBaiduAdLoader is null");
		}

	}

	/**
	 * Same setup as the Baidu path, but with the gdt_ keys and type 4 items. Requests use
	 * loadAD(10), both at start and in the refill chain.
	 */
	private void initGdtFeed() {
		AppLog.debug("FeedAdData", "init Duomob Gdt Feed ad");
		String timeout = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "gdt_feed_ad_valid_time");
		if (StringUtils.isEmpty(timeout)) {
			validMillis = defaultValidMillis;
		} else {
			validMillis = IntParser.parseInt(timeout, defaultValidSeconds) * 1000;
		}
		String capacity = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "gdt_feed_ad_list_capacity");
		if (StringUtils.isEmpty(capacity)) {
			listCapacity = 20;
		} else {
			listCapacity = IntParser.parseInt(capacity, 20);
		}
		gdtLoader = DuoMobAdUtils.Ins.GdtIns.getNativeAd(RingToneMelnodexActivity.getInstance(), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID",
				new IGdtNativeAdListener() {

					@Override
					public void onADStatusChanged(IGdtNativeAdDataRef arg0) {
						// Only logs; the list is untouched.
						AppLog.debug("FeedAdData", "onADStatusChanged");
					}

					@Override
					public void onADError(IGdtNativeAdDataRef arg0, int arg1) {
						// Passes the error code for one ad to MobclickAgent.onEvent; the list is
						// untouched.
						AppLog.debug("FeedAdData", "onADError:" + arg1);
						HashMap<String, String> event = new HashMap<String, String>();
						event.put("status", "onADError");
						event.put("errCode", "" + arg1);
						MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", event);
					}

					@Override
					public void onADLoaded(List<IGdtNativeAdDataRef> arg0) {
						AppLog.debug("FeedAdData", "gdt feed ad load success");
						if (arg0 != null && arg0.size() > 0) {
							AppLog.debug("FeedAdData", "onADLoaded, size:" + arg0.size());
							HashMap<String, String> event = new HashMap<String, String>();
							event.put("status", "onNativeLoad");
							MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", event);
							long time = System.currentTimeMillis();
							synchronized (lock) {
								for (IGdtNativeAdDataRef rep : arg0) {
									FeedAdItem item = new FeedAdItem(rep, time, validMillis, 4);
									item.setShowLimit(getShowLimit());
									adList.add(item);
								}
							}
							if (!observersNotified) {
								ObserverHub.getInstance().post(ObserverType.OBSERVER_FEED_AD, new ObserverHub.ObserverCallback<CategoryObserver>() {
									@Override
									public void call() {
										observer.onCategoryLoaded();
									}
								});
								observersNotified = true;
							}
							AppLog.debug("FeedAdData", "ad list size:" + adList.size());
							if (adList.size() < listCapacity) {
								AppLog.debug("FeedAdData", "ad list size is < " + listCapacity + ", so fetch more data");
								requesting = true;
								((IGdtNativeAd) gdtLoader).loadAD(10);
							} else {
								requesting = false;
							}
						} else {
							requesting = false;
							AppLog.debug("FeedAdData", "onADLoaded, size is 0");
						}
					}

					@Override
					public void onNoAD(int arg0) {
						// Ends the request chain and passes status "onNoAD" to
						// MobclickAgent.onEvent; the code argument is not used.
						requesting = false;
						AppLog.debug("FeedAdData", "onNoAd");
						HashMap<String, String> event = new HashMap<String, String>();
						event.put("status", "onNoAD");
						MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", event);
					}
				});

		requesting = true;
		if (gdtLoader != null) {
			((IGdtNativeAd) gdtLoader).loadAD(10);
		}

	}

	private void initQihuFeed() {
		// Same setup with the 360_ keys and type 2 items. Qhad.initNativeAdLoader takes the
		// listener and false as its last argument.
		AppLog.debug("FeedAdData", "init 360 Feed ad");
		String timeout = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "360_feed_ad_valid_time");
		if (StringUtils.isEmpty(timeout)) {
			validMillis = defaultValidMillis;
		} else {
			validMillis = IntParser.parseInt(timeout, defaultValidSeconds) * 1000;
		}

		String capacity = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "360_feed_ad_list_capacity");
		if (StringUtils.isEmpty(capacity)) {
			listCapacity = 20;
		} else {
			listCapacity = IntParser.parseInt(capacity, 20);
		}
		qihuLoader = Qhad.initNativeAdLoader(RingToneMelnodexActivity.getInstance(), "YOUR_QIHU_AD_SPACE_ID", new IQhNativeAdListener() {

			@Override
			public void onNativeAdLoadFailed() {
				// Logs and ends the request chain; the list is untouched.
				requesting = false;
				AppLog.debug("FeedAdData", "onNativeAdLoadFailed");
			}

			@Override
			public void onNativeAdLoadSucceeded(ArrayList<IQhNativeAd> arg0) {
				if (arg0 != null && arg0.size() > 0) {
					AppLog.debug("FeedAdData", "onNativeAdLoadSucceeded, size:" + arg0.size());
					long time = System.currentTimeMillis();
					synchronized (lock) {
						for (IQhNativeAd rep : arg0) {
							FeedAdItem item = new FeedAdItem(rep, time, validMillis, 2);
							item.setShowLimit(getShowLimit());
							adList.add(item);
						}
					}
					if (!observersNotified) {
						ObserverHub.getInstance().post(ObserverType.OBSERVER_FEED_AD, new ObserverHub.ObserverCallback<CategoryObserver>() {
							@Override
							public void call() {
								observer.onCategoryLoaded();
							}
						});
						observersNotified = true;
					}
					AppLog.debug("FeedAdData", "ad list size:" + adList.size());
					if (adList.size() < listCapacity) {
						AppLog.debug("FeedAdData", "ad list size is < " + listCapacity + ", so fetch more data");
						requesting = true;
						((IQhNativeAdLoader) qihuLoader).loadAds();
					} else {
						requesting = false;
					}
				} else {
					requesting = false;
					AppLog.debug("FeedAdData", "onNativeAdLoadSucceeded, size is 0");
				}
			}
		}, false);

		// On this path, requesting is set only when the loader exists.
		if (qihuLoader != null) {
			requesting = true;
			((IQhNativeAdLoader) qihuLoader).loadAds();
		}

	}

	/**
	 * After cancel, no further timer runs are scheduled; the list and loaders are kept. A null
	 * timer, when startRefresh returned early, is skipped.
	 */
	public void stopRefresh() {
		if (refreshTimer != null)
			refreshTimer.cancel();
	}

	/**
	 * Sends one request on the current network's loader unless the loader is missing or a chain is
	 * running. Whether to keep requesting after that is decided by the load callback.
	 */
	private void requestAds() {
		switch (adType) {
		case 1:
			if (baiduLoader != null && !requesting) {
				((IBaiduNative) baiduLoader).makeRequest();
			}
			break;
		case 4:
			if (gdtLoader != null && !requesting) {
				((IGdtNativeAd) gdtLoader).loadAD(10);
			}
			break;
		case 2:
			if (qihuLoader != null && !requesting) {
				((IQhNativeAdLoader) qihuLoader).loadAds();
			}
			break;
		}
	}

	/**
	 * Read again for every item, so a config change applies to the next loaded batch. Defaults to
	 * 3.
	 */
	private int getShowLimit() {
		return ServerConfig.getInstance().getInt("feed_ad_show_limit", 3);
	}

	/**
	 * 取得下一条有效的feed广告
	 */
	public FeedAdItem getNextAdItem() {
		// Polls from the front and discards items until a valid one is found, so expired ads are
		// dropped as they are reached. Returns null once the list runs empty.
		AppLog.debug("FeedAdData", "getNextAdItem");
		FeedAdItem item = null;
		synchronized (lock) {
			do {
				if (adList.size() <= 0) {
					item = null;
					break;
				}
				item = adList.poll();
				if (item != null && item.isValid()) {
					break;
				}

			} while (true);
		}

		AppLog.debug("FeedAdData", "ad list size is :" + adList.size());
		// Runs outside the lock and uses integer division: capacity 20 gives a threshold of 10,
		// and capacity 5 gives 2, so a refill starts when 0 or 1 items remain.
		if (adList.size() < listCapacity / 2) {
			AppLog.debug("FeedAdData", "current list size < " + listCapacity / 2 + ", so fetch more data");
			requestAds();
		}
		if (item == null) {
			AppLog.debug("FeedAdData", "no valid ad, return null");
		}
		return item;
	}
}
