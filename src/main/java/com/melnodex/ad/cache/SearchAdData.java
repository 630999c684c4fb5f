/*
 * Keeps a list of keyword-matched app ads that is loaded from an XML cache file and refreshed from
 * the network once the saved timestamp is more than an hour old. refresh() either parses the cache
 * or starts a background download. The download writes the reply to the cache file, records the
 * time and then reparses that same file through loadCache. Observers of OBSERVER_SEARCH_AD are
 * notified after a successful reparse. findAd answers only after a parse has set dataReady; adList
 * and dataReady are written by loadCache on whichever thread calls it.
 */
package com.melnodex.ad.cache;

import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.callbacks.RefreshObserver;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.util.DirManager;
import com.melnodex.util.DeviceInfo;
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

public class SearchAdData {

	/**
	 * Filled in document order and replaced wholesale by each successful loadCache; clear()
	 * empties it but leaves dataReady as it was.
	 */
	private volatile ArrayList<SearchAdItem> adList = new ArrayList<SearchAdItem>();

	private static String cacheFile = DirManager.getDir(2) + "search_ad.tmp";

	/**
	 * Becomes true only when loadCache parses the file; a background refresh whose reparse fails
	 * sets it back to false.
	 */
	private boolean dataReady;

	public void refresh() {
		refreshIfStale();
	}

	public void clear() {
		if (adList != null) {
			adList.clear();
		}
	}

	public boolean isDataReady() {
		AppLog.debug("SearchAdData", "isDataReady:" + dataReady);
		return dataReady;
	}

	/**
	 * Items are checked in list order, and each item's keys are split on ';'. A key of "all" ends
	 * the search at that item: it is returned unless its package is installed, in which case the
	 * result is null and later items are not checked. Example: key "ring;all", search "Ring", app
	 * not installed, returns the item at "ring"; if it is installed, "ring" is skipped, "all" is
	 * reached and the result is null.
	 */
	public SearchAdItem findAd(String searchKey) {
		if (!dataReady) {
			return null;
		}
		// A null searchKey throws on the first key that is not "all"; that and any other failure
		// is printed and ends in null.
		try {
			for (SearchAdItem item : adList) {
				String[] keys = item.key.split(";");
				for (String key : keys) {
					if (key.equalsIgnoreCase("all")) {
						if (DeviceInfo.isPackageInstalled(item.packageName)) {
							return null;
						}
						return item;
					} else if (searchKey.equalsIgnoreCase(key)) {
						if (DeviceInfo.isPackageInstalled(item.packageName)) {
							continue;
						}
						return item;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The timestamp is written only after a non-blank download, so 0 means no download has ever
	 * been stored. Example: last update 30 minutes ago is under 3,600,000 ms, so the cache is
	 * parsed and the network is used only if that parse fails.
	 */
	private void refreshIfStale() {
		long timeLastUpdated = PreferenceUtil.getLong(RingDDApp.getContext(), "update_search_ad_time",
				0L);

		if (timeLastUpdated != 0) {
			AppLog.debug("SearchAdData", "timeLastUpdate = " + timeLastUpdated);
			AppLog.debug("SearchAdData", "current time = " + System.currentTimeMillis());

			if (System.currentTimeMillis() - timeLastUpdated > 60 * 60 * 1000) {
				AppLog.debug("SearchAdData", "cache out of data, download new data");
				downloadFromNetwork();
			} else {
				// has cache, load cache
				if (!loadCache()) {
					AppLog.debug("SearchAdData", "cache is available, but read failed, download new data");
					downloadFromNetwork();
				}
			}
		} else {
			AppLog.debug("SearchAdData", "no cache, read from net");
			downloadFromNetwork();
		}
	}

	/**
	 * Returns false when the file is missing or anything in parsing throws. Each <item> element's
	 * app, packagename, des, icon, key and download attributes fill one SearchAdItem.
	 */
	private boolean loadCache() {
		boolean succ = false;
		File cacheFileObject = new File(cacheFile);
		if (!cacheFileObject.exists()) {
			AppLog.debug("SearchAdData", "banner_ad.tmp not exist, 不显示广告");
			return succ;
		}

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止 DOCTYPE，防止外部实体注入
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性
			}
			DocumentBuilder builder = factory.newDocumentBuilder();

			FileInputStream fis = new FileInputStream(cacheFile);
			Document dom;
			try {
				dom = builder.parse(fis);
			} finally {
				fis.close();
			}
			Element root = dom.getDocumentElement();
			if (root == null) {
				return succ;
			}
			NodeList bannerNodes = root.getElementsByTagName("item");
			if (bannerNodes == null) {
				return succ;
			}

			// The list is replaced only after the document and its items are read, so a file
			// that fails to parse leaves the previous ads in place.
			ArrayList<SearchAdItem> newList = new ArrayList<SearchAdItem>();
			for (int i = 0; i < bannerNodes.getLength(); ++i) {
				SearchAdItem item = new SearchAdItem();
				NamedNodeMap attributeList = bannerNodes.item(i).getAttributes();

				item.appName = DeviceInfo.getStringAttr(attributeList, "app");
				item.packageName = DeviceInfo.getStringAttr(attributeList, "packagename");
				item.description = DeviceInfo.getStringAttr(attributeList, "des");
				item.iconUrl = DeviceInfo.getStringAttr(attributeList, "icon");
				item.key = DeviceInfo.getStringAttr(attributeList, "key");
				item.downloadUrl = DeviceInfo.getStringAttr(attributeList, "download");

				newList.add(item);
			}
			adList = newList;

			AppLog.debug("SearchAdData", "read success, list size:" + adList.size());
			dataReady = true;
			succ = true;
		} catch (IOException e) {
			AppLog.debug("SearchAdData", "load cache exception");
			AppLog.logException(e);
			return succ;
		} catch (SAXException e) {
			AppLog.debug("SearchAdData", "load cache exception");
			AppLog.logException(e);
			return succ;
		} catch (ParserConfigurationException e) {
			AppLog.debug("SearchAdData", "load cache exception");
			AppLog.logException(e);
			return succ;
		} catch (DOMException e) {
			AppLog.debug("SearchAdData", "load cache exception");
			AppLog.logException(e);
			return succ;
		} catch (Exception e) {
			AppLog.debug("SearchAdData", "load cache exception");
			AppLog.logException(e);
			return succ;
		}

		return succ;
	}

	/**
	 * Runs on TaskExecutor. loadCache is called whether or not a reply arrived, so a failed fetch
	 * still falls back to any file already on disk.
	 */
	private void downloadFromNetwork() {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String reply = ApiUrls.getKeywordAd();

				// Rejects both empty and whitespace-only replies, and only the trimmed text is
				// stored.
				if (!StringUtils.isEmpty(reply) && !TextUtils.isEmpty(reply.trim())) {
					FileUtils2.writeText(cacheFile, reply.trim());
					AppLog.debug("SearchAdData", "loadFromNetwork, write to local cache file");

					AppLog.debug("SearchAdData", "content:" + reply);
					long timeLastUpdated = System.currentTimeMillis();
					PreferenceUtil.putLong(RingDDApp.getContext(),
							"update_search_ad_time", timeLastUpdated);
				}
				if (loadCache()) {
					// 通知观察者搜索广告数据已更新
					ObserverHub.getInstance().post(ObserverType.OBSERVER_SEARCH_AD,
							new ObserverHub.ObserverCallback<RefreshObserver>() {

								@Override
								public void call() {
									observer.onRefresh();
								}
							});
					dataReady = true;
				} else {
					dataReady = false;
				}
			}
		});
	}

	/**
	 * Inner class, so each instance is tied to an enclosing SearchAdData. A new item starts with
	 * empty strings rather than null.
	 */
	public class SearchAdItem {
		public String appName;
		public String packageName;
		public String description;
		public String iconUrl;
		public String key;
		public String downloadUrl;

		public SearchAdItem() {
			this.appName = "";
			this.packageName = "";
			this.description = "";
			this.iconUrl = "";
			this.key = "";
			this.downloadUrl = "";
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("app:" + appName);
			sb.append(", packagename:" + packageName);
			sb.append(", des:" + description);
			sb.append(", icon:" + iconUrl);
			sb.append(", key:" + key);
			sb.append(", download:" + downloadUrl);
			return sb.toString();
		}
	}
}
