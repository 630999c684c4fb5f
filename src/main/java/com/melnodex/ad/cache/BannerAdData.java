/*
 * Downloads banner ad definitions on a background task into a local XML cache file, parses that
 * file into BannerAd records plus a banner height, and notifies BANNER_AD observers when parsing
 * succeeds. The cached file is parsed whether or not the download returned anything, so a file
 * from an earlier fetch can still supply banners. The ready flag, height and banners list are
 * written on the executor thread and read by callers of the getters.
 */
package com.melnodex.ad.cache;

import android.text.TextUtils;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.BannerAdObserver;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DirManager;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.StringUtils;
import com.melnodex.util.TaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BannerAdData {
	/**
	 * Resolved once at class load; the network write and the parse both use this same file.
	 */
	private static String cachePath = DirManager.getDir(2) + "banner_ad.tmp";
	private ArrayList<BannerAd> banners = new ArrayList<BannerAd>();
	/**
	 * Set true by a successful parse and false by a failed one in fetchFromNetwork; clear leaves
	 * it unchanged.
	 */
	private boolean ready;
	private int height;

	public void refresh() {
		loadIfStale();
	}
	
	public boolean isDataReady() {
		AppLog.debug("BannerAdData", "isDataReady:" + ready);
		return ready;
	}

	/**
	 * Only empties the list; ready and height stay as they were, so getBanners can then return an
	 * empty list while ready is true.
	 */
	public void clear() {
		if (banners != null)
			banners.clear();
	}
	
	/**
	 * Returns the live list, which parseCache clears and refills on the executor thread.
	 */
	public ArrayList<BannerAd> getBanners() {
		return banners;
	}

	public int getHeight() {
		return height;
	}
	
	/**
	 * The stored update time is read and logged, but both branches fetch from the network.
	 */
	private void loadIfStale() {
		long timeLastUpdate = PreferenceUtil.getLong(RingDDApp.getContext(), "update_banner_ad_time", 0L);
		if (timeLastUpdate == 0) {
			// not cached before
			AppLog.debug("BannerAdData", "no cache, read from net");
			fetchFromNetwork();
		} else {
			AppLog.debug("BannerAdData", "timeLastUpdate = " + timeLastUpdate);
			AppLog.debug("BannerAdData", "current time = " + System.currentTimeMillis());
			fetchFromNetwork();
		}
	}
	
	/**
	 * Returns true once the file parses, even if no banner element passes the method filter; any
	 * exception is logged and yields false.
	 */
	private boolean parseCache() {
		boolean success = false;
		File file = new File(cachePath);
		if (!file.exists()) {
			// File not exist yet.
			AppLog.debug("BannerAdData", "banner_ad.tmp not exist, 不显示广告");
			return success;
		}

		FileInputStream fis = null;
		try {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				fis = new FileInputStream(cachePath);
				Document document = db.parse(fis);
				Element element = document.getDocumentElement();
				if (element == null) {
					return success;
				}

				// A missing or non-numeric height makes parseInt throw, so height falls back to
				// 100: height="120" gives 120, while an absent attribute gives "" and thus 100.
				String sheight = element.getAttribute("height");
				try {
					height = Integer.parseInt(sheight);
				} catch (Exception e) {
					e.printStackTrace();
					height = 100;
				}
				
				AppLog.debug("BannerAdData", "ad height:"+sheight);
				
				NodeList subItems = element.getElementsByTagName("banner");
				if (subItems == null) {
					return success;
				}
				// Cleared only after the document has parsed, so a file that is not valid XML
				// leaves the previous banners in place.
				banners.clear();
				for (int i = 0; i < subItems.getLength(); i++) {
					BannerAd item = new BannerAd();
					NamedNodeMap entry = subItems.item(i).getAttributes();

					item.method = DeviceInfo.getStringAttr(entry, "method");
                    // Only these four methods are kept; any other banner element is skipped before
                    // its other attributes are read.
                    if (item.method.equals("down")
                            || item.method.equals("web")
                            || item.method.equals("search")
                            || item.method.equals("list")) {
                        item.title = DeviceInfo.getStringAttr(entry, "title");
                        item.keyword = DeviceInfo.getStringAttr(entry, "keyword");
                        item.pic = DeviceInfo.getStringAttr(entry, "pic");
                        item.url = DeviceInfo.getStringAttr(entry, "url");
                        item.tips = DeviceInfo.getStringAttr(entry, "tips");
                        item.listId = DeviceInfo.getStringAttr(entry, "listid");
                        banners.add(item);
                    } else {
                        continue;
                    }
				}

				ready = true;
				success = true;
				AppLog.debug("BannerAdData", "read success, list size:"+banners.size());
			} catch (IOException e) {
				AppLog.debug("BannerAdData", "load cache exception");
				AppLog.logException(e);
			} catch (SAXException e) {
				AppLog.debug("BannerAdData", "load cache exception");
				AppLog.logException(e);
			} catch (ParserConfigurationException e) {
				AppLog.debug("BannerAdData", "load cache exception");
				AppLog.logException(e);
			} catch (DOMException e) {
				AppLog.debug("BannerAdData", "load cache exception");
				AppLog.logException(e);
			} catch (Exception e) {
				AppLog.debug("BannerAdData", "load cache exception");
				AppLog.logException(e);
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					AppLog.logException(e);
				}
			}
		}
		return success;
	}
		
	/**
	 * Runs on TaskExecutor, so refresh returns before any data is ready.
	 */
	private void fetchFromNetwork() {
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				String content = ApiUrls.getBannerAdList();
				// Only non-blank content overwrites the cache file and the stored update time, and
				// the trimmed text is what gets written.
				if (!StringUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
					FileUtils2.writeText(cachePath,content.trim());
					AppLog.debug("BannerAdData", "loadFromNetwork, write to local cache file");
					AppLog.debug("BannerAdData", "content:"+content);
					long timeLastUpdate = System.currentTimeMillis();
					PreferenceUtil.putLong(RingDDApp.getContext(), "update_banner_ad_time", timeLastUpdate);
				}
				// The cache is parsed even when nothing was downloaded, so an earlier file can
				// still supply banners.
				if (parseCache()) {
					ObserverHub.getInstance().post(ObserverType.OBSERVER_BANNER_AD, new ObserverHub.ObserverCallback<BannerAdObserver>() {

						@Override
						public void call() {
							observer.onBannerAdReady();
						}
					});
					ready = true;
				} else {
					ready = false;
				}
			}
		});
	}
	/**
	 * Non-static inner class. Each field defaults to an empty string and is filled from the
	 * attribute of the same name, with listId coming from "listid".
	 */
	public class BannerAd {
		public String method = "";
		public String title = "";
		public String tips = "";
		public String keyword = "";
		public String pic = "";
		public String url = "";
		public String listId = "";
	}
}
