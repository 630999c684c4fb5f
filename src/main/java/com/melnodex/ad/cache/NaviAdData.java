/*
 * Keeps a list of navigation ad entries, each a title and a URL, backed by an XML file plus a
 * saved update time. refresh reuses the file while it is under an hour old and readable. Otherwise
 * it fetches fresh content on a background task, writes it to the file and parses it again. Either
 * way, observers of OBSERVER_NAVI_AD are told through onNetworkChanged whether usable data is
 * present.
 */
package com.melnodex.ad.cache;

import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.callbacks.NetworkObserver;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DirManager;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.StringUtils;
import com.melnodex.util.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 存放导航广告数据，本地缓存在文件中
 * 
 */
public class NaviAdData {
	/**
	 * A non-static inner class, so each item holds a reference to its NaviAdData. Both fields
	 * start as empty strings.
	 */
	public class NaviAdItem {
		public String title = "";
		public String url = "";

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("title:" + title);
			sb.append(", url:" + url);
			return sb.toString();
		}
	}

	private ArrayList<NaviAdItem> navItems = new ArrayList<NaviAdItem>();
	/**
	 * One fixed path shared by all instances; readCache reads it and the network task writes it.
	 */
	private static String cacheFilePath = DirManager.getDir(2) + "navi_ad.tmp";
	/**
	 * Set true by a successful parse. The network path also resets it to false on failure and
	 * passes it to observers.
	 */
	private boolean cacheAvailable;
	public NaviAdData() {

	}

	public void refresh() {
		loadOrFetch();
	}

	/**
	 * Empties only the in-memory list; the file and the saved time stay, so the next refresh can
	 * still read the cache.
	 */
	public void clear() {
		if (navItems != null) {
			navItems.clear();
		}
	}

	private void loadOrFetch() {
		// A saved time of 0 means nothing was ever fetched. Example: saved at 1,000,000 with the
		// time now at 4,700,000 gives an age of 3,700,000 ms, which is over 3,600,000, so it
		// refetches. A fresh cache that fails to parse is refetched too.
		long timeLastUpdate = PreferenceUtil.getLong(RingDDApp.getContext(), "update_navi_ad_time", 0);
		if (timeLastUpdate != 0) {
			AppLog.debug("NaviAdData", "timeLastUpdate = " + timeLastUpdate);
			long curr_time = System.currentTimeMillis();
			AppLog.debug("NaviAdData", "current time = " + curr_time);
			// 如果缓存已经超过1小时，请求新数据
			if (curr_time - timeLastUpdate > 60 * 60 * 1000) {
				AppLog.debug("NaviAdData", "cache out of data, download new data");
				fetchFromNetwork();
			} else {
				boolean ok = readCache();
				if (!ok) {
					AppLog.debug("NaviAdData", "cache is available, but read failed, download new data");
					fetchFromNetwork();
				} else {
					AppLog.debug("NaviAdData", "cache is available, read success");
					ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_NAVI_AD, new ObserverHub.ObserverCallback<NetworkObserver>() {
						@Override
						public void call() {
							observer.onNetworkChanged(true);
						}
					});
				}
			}
		} else {
			AppLog.debug("NaviAdData", "no cache, read from net");
			fetchFromNetwork();
		}
	}

	/**
	 * Copies the name and url attributes of each item element into title and url. The old list is
	 * cleared only after the root and the item list are obtained, and any exception returns false.
	 */
	private boolean readCache() {
		boolean ret = false;
		File f = new File(cacheFilePath);
		if (!f.exists()) {
			AppLog.debug("NaviAdData", "caceh file not exist");
		} else {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// 缓存内容来自网络，禁止DOCTYPE以防外部实体注入
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// 解析器不支持该特性时按原方式解析
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				File file = new File(cacheFilePath);
				Document doc = builder.parse(file);
				Element root = doc.getDocumentElement();
				if (root == null)
					return ret;
				NodeList nl = root.getElementsByTagName("item");
				if (nl == null)
					return ret;
				navItems.clear();
				for (int i = 0; i < nl.getLength(); i++) {
					NaviAdItem item = new NaviAdItem();
					Node node = nl.item(i);
					NamedNodeMap nodeMap = node.getAttributes();
					item.title = DeviceInfo.getStringAttr(nodeMap, "name");
					item.url = DeviceInfo.getStringAttr(nodeMap, "url");
					navItems.add(item);
				}
				AppLog.debug("NaviAdData", "read success, list size:" + navItems.size());
			} catch (IOException e) {
				AppLog.debug("NaviAdData", "load cache exception");
				AppLog.logException(e);
				return ret;
			} catch (SAXException e) {
				AppLog.debug("NaviAdData", "load cache exception");
				AppLog.logException(e);
				return ret;
			} catch (ParserConfigurationException e) {
				AppLog.debug("NaviAdData", "load cache exception");
				AppLog.logException(e);
				return ret;
			} catch (DOMException e) {
				AppLog.debug("NaviAdData", "load cache exception");
				AppLog.logException(e);
				return ret;
			} catch (Exception e) {
				AppLog.debug("NaviAdData", "load cache exception");
				AppLog.logException(e);
				return ret;
			}
			// Reached only when parsing finished without exception. A root with no item elements
			// still counts as success, with an empty list.
			cacheAvailable = true;
			ret = true;
		}
		return ret;
	}

	/**
	 * Runs on TaskExecutor. An empty or blank response leaves the file and the saved time
	 * untouched, but the file is still parsed, so an older cache is still loaded and reported when
	 * the fetch returns nothing.
	 */
	private void fetchFromNetwork() {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				String content = ApiUrls.callServerMethod("&type=getnaviad", "");
				if (!StringUtils.isEmptyOrNull(content) && !TextUtils.isEmpty(content.trim())) {
					FileUtils2.writeText(cacheFilePath, content.trim());
					// 写缓存，并更新缓存时间
					AppLog.debug("NaviAdData", "loadFromNetwork, write to local cache file");
					AppLog.debug("NaviAdData", "content:" + content);
					long curr_time = System.currentTimeMillis();
					// Saved only after a non-empty write, so the one-hour window counts from the
					// last non-empty response.
					PreferenceUtil.putLong(RingDDApp.getContext(), "update_navi_ad_time", curr_time);
				}
				boolean ok = readCache();
				if (ok) {
					cacheAvailable = true;
				} else {
					cacheAvailable = false;
				}
				// Observers get true only when the file just parsed successfully.
				ObserverHub.getInstance().post(ObserverType.OBSERVER_NAVI_AD, new ObserverHub.ObserverCallback<NetworkObserver>() {
					@Override
					public void call() {
						observer.onNetworkChanged(cacheAvailable);
					}
				});
			}

		});
	}
}
