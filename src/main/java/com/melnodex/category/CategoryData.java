/*
 * Holds the list of categories parsed from an XML cache file, falling back to a built-in XML
 * string when the cache cannot be read. parseXml is the single parse path for both sources, and it
 * notifies OBSERVER_CATEGORY observers whenever it yields at least one category. refreshCategories
 * first loads data synchronously, then decides from a day-old timestamp whether to download. The
 * download only rewrites the cache file and timestamp; the new content is parsed on a later
 * refresh().
 */
package com.melnodex.category;

import com.melnodex.util.DeviceInfo;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.callbacks.SearchObserver;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.util.DirManager;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.StringUtils;
import com.melnodex.util.TaskExecutor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CategoryData {
	/**
	 * getCategories returns this same list object, so callers see it cleared and refilled by each
	 * parse.
	 */
	private ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();

	private static String cacheFile = DirManager.getDir(2) + "category.tmp";

	/**
	 * True only when the most recent successful parse produced at least one category.
	 */
	private boolean dataReady;

	public void refresh() {
		refreshCategories();
	}

	public void clear() {
		if (categories != null) {
			categories.clear();
		}
	}

	public boolean isDataReady() {
		return dataReady;
	}

	public ArrayList<CategoryItem> getCategories() {
		return categories;
	}

	/**
	 * Local data is loaded first so a list exists immediately. The download decision comes
	 * afterwards and never parses what it fetches.
	 */
	private void refreshCategories() {
		// 如果失败就加载默认的
		boolean succ = parseXml(null);
		if (!succ) {
			AppLog.debug("CategoryData", "no cache or cache read filed, load default");
			loadDefaultCategories();
		} else {
			AppLog.debug("CategoryData", "has cache, load cache success");
		}

		long timeLastUpdated = PreferenceUtil.getLong(RingDDApp.getContext(),
				"update_category_time", 0L);

		if (timeLastUpdated != 0) {
			AppLog.debug("CategoryData", "timeLastUpdate = " + timeLastUpdated);
			AppLog.debug("CategoryData", "current time = " + System.currentTimeMillis());

			// 24*60*60*1000 is 86,400,000 ms. Example: a cache written 25 hours ago is parsed and
			// still triggers a download; one written 2 hours ago that parsed triggers nothing.
			if (System.currentTimeMillis() - timeLastUpdated > 24 * 60 * 60 * 1000) {
				AppLog.debug("CategoryData", "cache out of data, download new data");
				downloadFromNetwork();
			} else {
				if (succ) {
					// do nothing
				} else {
					AppLog.debug("CategoryData", "read cache failed, current data is default, so download new data");
					downloadFromNetwork();
				}
			}
		} else {
			AppLog.debug("CategoryData", "no cache, read from net");
			downloadFromNetwork();
		}
	}

	/**
	 * Null or empty content means reading the cache file; any other text is parsed as the document
	 * itself. Every exception is swallowed without logging and gives false. The observer
	 * notification runs synchronously on the calling thread.
	 */
	private boolean parseXml(String xmlContent) {
		boolean succ = false;
		StringReader sr;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止 DOCTYPE，防止外部实体注入
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = null;
			if (TextUtils.isEmpty(xmlContent)) {
				FileInputStream fis = new FileInputStream(cacheFile);
				try {
					dom = builder.parse(fis);
				} finally {
					fis.close();
				}
			} else {
				sr = new StringReader(xmlContent);
				dom = builder.parse(new InputSource(sr));
			}
			Element root = dom.getDocumentElement();
			if (root == null) {
				return succ;
			}
			NodeList listNodes = root.getElementsByTagName("list");
			if (listNodes == null) {
				return succ;
			}

			// Cleared only once parsing has produced a root and a list node set, so a failed parse
			// keeps the old categories.
			categories.clear();
			for (int i = 0; i < listNodes.getLength(); ++i) {
				CategoryItem item = new CategoryItem();
				NamedNodeMap attributeList = listNodes.item(i).getAttributes();

				item.categoryId = DeviceInfo.getStringAttr(attributeList, "id");
				item.name = DeviceInfo.getStringAttr(attributeList, "name");
				// Both icon URLs come from the same picprefix: a prefix "p" gives "p_normal.png"
				// and "p_pressed.png".
				item.normalIconUrl = DeviceInfo.getStringAttr(attributeList, "picprefix") + "_normal.png";
				item.pressedIconUrl = DeviceInfo.getStringAttr(attributeList, "picprefix") + "_pressed.png";

				categories.add(item);
			}

			if (categories.size() > 0) {
				dataReady = true;
				// 通知观察者分类列表已更新
				ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_CATEGORY,
						new ObserverHub.ObserverCallback<SearchObserver>() {

							@Override
							public void call() {
								AppLog.debug("CategoryData", "onCategoryListUpdate");
								observer.onSearchStart();
							}
						});
			} else {
				dataReady = false;
			}

			AppLog.debug("CategoryData", "read success, list size:" + categories.size());
			// Reached even when no <list> elements were found, so an empty cache counts as success
			// and defaults are not loaded, though dataReady stays false.
			succ = true;

		} catch (IOException e) {
			return succ;
		} catch (SAXException e) {
			return succ;
		} catch (ParserConfigurationException e) {
			return succ;
		} catch (DOMException e) {
			return succ;
		} catch (Exception e) {
			return succ;
		}

		return succ;
	}

	/**
	 * The raw reply is stored untrimmed and the timestamp is updated; nothing is parsed or
	 * notified here.
	 */
	private void downloadFromNetwork() {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String catListStr = ApiUrls.getCategoryList();

				if (!StringUtils.isEmpty(catListStr)) {
					FileUtils2.writeText(cacheFile, catListStr);
					AppLog.debug("CategoryData", "loadFromNetwork, write to local cache file");

					long timeLastUpdated = System.currentTimeMillis();
					PreferenceUtil.putLong(RingDDApp.getContext(), "update_category_time",
							timeLastUpdated);
				}
			}
		});
	}

	/**
	 * Twelve fixed categories go through the string branch of parseXml, which sets dataReady and
	 * notifies observers. They are never written to the cache file, so the timestamp check still
	 * decides whether to download.
	 */
	private void loadDefaultCategories() {
		StringBuffer defCategory = new StringBuffer();
		defCategory.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
		defCategory
				.append("<list id=\"2\" name=\"流行金曲\" picprefix=\"http://images.example/tones/pic%2Fpop_songs\"/>");
		defCategory
				.append("<list id=\"3\" name=\"影视广告\" picprefix=\"http://images.example/tones/pic%2Fmovie_and_ads\"/>");
		defCategory
				.append("<list id=\"4\" name=\"动漫游戏\" picprefix=\"http://images.example/tones/pic%2Fcomic_and_game\"/>");
		defCategory
				.append("<list id=\"5\" name=\"信息短信\" picprefix=\"http://images.example/tones/pic%2Fsms\"/>");
		defCategory
				.append("<list id=\"6\" name=\"DJ舞曲\" picprefix=\"http://images.example/tones/pic%2Fdance_music\"/>");
		defCategory
				.append("<list id=\"7\" name=\"幽默搞笑\" picprefix=\"http://images.example/tones/pic%2Falternative\"/>");
		defCategory
				.append("<list id=\"101\" name=\"纯音乐\" picprefix=\"http://images.example/tones/pic%2Fmusic\"/>");
		defCategory
				.append("<list id=\"102\" name=\"欧美热歌\" picprefix=\"http://images.example/tones/pic%2Foumei\"/>");
		defCategory
				.append("<list id=\"103\" name=\"日韩风潮\" picprefix=\"http://images.example/tones/pic%2Frihan\"/>");
		defCategory
				.append("<list id=\"8\" name=\"用户上传\" picprefix=\"http://images.example/tones/pic%2Fuser_upload\"/>");
		defCategory
				.append("<list id=\"9\" name=\"其他另类\" picprefix=\"http://images.example/tones/pic%2Fothers\"/>");
		defCategory
				.append("<list id=\"104\" name=\"彩铃专区\" picprefix=\"http://images.example/tones/pic%2Fcailing\"/>");
		defCategory.append("</root>");
		boolean succ = parseXml(defCategory.toString());

		if (succ) {
			AppLog.debug("CategoryData", "loadDefault, load success");
		} else {
			AppLog.debug("CategoryData", "loadDefault, load failed");
		}
	}

	/**
	 * Plain holder whose fields stay null until parseXml assigns them.
	 */
	public static class CategoryItem {
		public String categoryId;
		public String name;
		public String normalIconUrl;
		public String pressedIconUrl;
	}
}
