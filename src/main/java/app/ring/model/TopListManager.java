/*
 * Loads the list of top-list tabs on a background thread, from a cache file or from the ring
 * server, and reports the outcome through ObserverHub. init creates the cache and the set of
 * accepted types, then calls startLoad. The pool task tries one source first and falls back to the
 * other. Both sources go through parseXml, which keeps only items of an allowed type. A successful
 * load stores topList, sets loaded and posts onProgress(1); if both sources fail, onProgress(2) is
 * posted instead. getTopList returns null until loaded is set.
 */
package app.ring.model;

import android.util.Xml;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.callbacks.ProgressObserver;

import com.melnodex.base.bean.TopListItem;
import com.melnodex.util.AppState;
import com.melnodex.util.BaseCache;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.FileUtils;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.ThreadPoolUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;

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
import org.xmlpull.v1.XmlSerializer;

public class TopListManager
		implements
			TopListSource {
	/**
	 * TopListCache is an inner class, so read can use the enclosing parseXml, which in turn
	 * depends on init having filled allowedTypes.
	 */
	class TopListCache extends BaseCache<ArrayList<TopListItem>> {
		TopListCache(String fn) {
			super(fn);
		}

		@Override
		public ArrayList<TopListItem> read() {
			FileInputStream in = null;
			try {
				in = new FileInputStream(cacheDir + fileName);
				// A missing file gives null, as does a parse failure, because parseXml returns
				// null in that case. The finally clause closes the stream either way.
				return parseXml(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				FileUtils2.closeQuietly(in);
			}
			return null;
		}

		@Override
		public void write(ArrayList<TopListItem> item) {
			// A null or empty list is not written, so any cache file from an earlier run is left
			// untouched.
			if (item == null || item.size() == 0) {
				return;
			}
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				// The document is built in memory in a StringWriter and handed to
				// FileUtils.writeText only after endDocument. Any exception before that point
				// skips the write.
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "root");
				serializer.attribute("", "num", String.valueOf(item.size()));
				TopListItem provider;
				for (int i = 0; i < item.size(); ++i) {
					provider = item.get(i);
					serializer.startTag("", "item");
					serializer.attribute("", "name", provider.name);
					// Concatenating with "" turns each value into text, for example the int id 7
					// becomes "7".
					serializer.attribute("", "type", "" + provider.type);
					serializer.attribute("", "id", "" + provider.id);
					serializer.attribute("", "url", "" + provider.url);
					serializer.endTag("", "item");
				}
				serializer.endTag("", "root");
				serializer.endDocument();
				FileUtils.writeText(cacheDir + fileName, writer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * topList and loaded are set on the pool thread and read through getTopList. Each successful
	 * load assigns topList before it sets loaded.
	 */
	private ArrayList<TopListItem> topList;
	private TopListCache cache;
	/**
	 * Items whose type is not in this set are dropped by parseXml, so init must fill it before any
	 * parse runs.
	 */
	private HashSet<String> allowedTypes;
	private boolean loaded;
	private static final String TAG = "i";

	private ArrayList<TopListItem> parseXml(InputStream inStream) {
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(inStream);
			if (document == null) {
				return null;
			}
			Element root = document.getDocumentElement();
			if (root == null) {
				Logger.error(TAG, "cannot find root node");
				return null;
			}

			// getElementsByTagName matches item elements at any depth below the root, not only its
			// direct children.
			NodeList listNodes = root.getElementsByTagName("item");
			if (listNodes == null) {
				Logger.error(TAG, "cannot find node named \"item\"");
				return null;
			}
			ArrayList<TopListItem> listinfo = new ArrayList<TopListItem>();
			for (int index = 0; index < listNodes.getLength(); ++index) {
				Node node = listNodes.item(index);
				NamedNodeMap attrs = node.getAttributes();
				TopListItem provider = new TopListItem();
				provider.name = DeviceInfo.getStringAttr(attrs, "name");
				// Because the fallback is "", an item without a type is rejected by the
				// allowedTypes check below, and the type is never null for the equals call.
				provider.type = DeviceInfo.getStringAttrOrDefault(attrs, "type",
						"");
				provider.id = DeviceInfo.getIntAttr(attrs, "id", 0);
				provider.url = DeviceInfo.getStringAttr(attrs, "url");
				// An item with id 15 and a type equal to TopListItem.TYPE_VIP is excluded even
				// when that type is in allowedTypes.
				boolean bVip = (provider.id == 15)
							&& provider.type.equals(TopListItem.TYPE_VIP);

				if (allowedTypes.contains(provider.type) && !bVip) {
					// html items are kept only if AppState.isHtmlEnabled() is true at parse time.
					// For example, with it false, items of type list, html and artist give a
					// two-item result.
					if ("html".equals(provider.type)) {
						if (AppState.isHtmlEnabled()) {
							listinfo.add(provider);
						}
					} else {
						listinfo.add(provider);
					}
				} else {
					Logger.warn(TAG, "not support top list type:"
							+ provider.type);
				}
			}
			return listinfo;
		} catch (IOException e) {
			Logger.logException(e);
		} catch (SAXException e) {
			Logger.logException(e);
		} catch (ParserConfigurationException e) {
			Logger.logException(e);
		} catch (ArrayIndexOutOfBoundsException e) {
			Logger.logException(e);
		} catch (DOMException e) {
			Logger.logException(e);
		}
		return null;
	}

	private boolean loadFromCache() {
		// topList is replaced even when the read fails, so a failed cache read leaves it null or
		// empty while loaded stays unchanged.
		topList = cache.read();
		if (topList != null && topList.size() > 0) {
			Logger.debug(TAG, topList.size()
					+ " list. read from cache.");
			loaded = true;

			// 通知观察者
			ObserverHub.getInstance().post(ObserverType.OBSERVER_TOP_LIST, new ObserverHub.ObserverCallback<ProgressObserver>() {

				@Override
				public void call() {
					observer.onProgress(1);
				}
				
			});
			return true;
		}
		Logger.debug(TAG, "cache is not valid");
		return false;
	}

	private boolean loadFromNetwork() {
		String paras = "";
		// If the text form of the carrier type contains "cu", the request adds &cucc=1; otherwise
		// paras stays empty.
		if (DeviceInfo.getCarrierType().toString().contains("cu"))
			paras = "&cucc=1";
		String xml = RingServerApi.callMethod("&type=gettabs", paras);
		if (xml != null) {
			// getBytes uses the platform default charset to turn the response back into bytes for
			// the parser.
			topList = parseXml(new ByteArrayInputStream(xml.getBytes()));
			if (topList != null && topList.size() > 0) {
				Logger.debug(TAG, topList.size()
						+ " keywords.");
				// Only a non-empty parse result is cached, so a response that fails to parse never
				// overwrites the cache file.
				cache.write(topList);
				loaded = true;
				
				// 通知观察者
				ObserverHub.getInstance().post(ObserverType.OBSERVER_TOP_LIST, new ObserverHub.ObserverCallback<ProgressObserver>() {

					@Override
					public void call() {
						observer.onProgress(1);
					}
				});
				return true;
			} else {
				Logger.error(TAG, "parse net data error");
			}
		}
		return false;
	}

	@Override
	public void init() {
		// Both fields must be set before startLoad runs, because the background task reads them
		// through cache and parseXml.
		cache = new TopListCache("toplist.tmp");
		allowedTypes = new HashSet<String>();
		allowedTypes.add("list");
		allowedTypes.add("artist");
		allowedTypes.add("html");
		startLoad();
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public ArrayList<TopListItem> getTopList() {
		if (isLoaded())
			return topList;
		return null;
	}

	@Override
	public void startLoad() {
		// A load starts only while topList is null. A list left by an earlier attempt, even an
		// empty one, stops later calls from loading again.
		if (topList == null) {
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					// When cache.isExpired(6) is true, the network is tried first and the cache
					// file is the fallback. Otherwise the cache is tried first, and the network is
					// used only if the cache read gives nothing.
					if (cache.isExpired(6)) {
						if (!loadFromNetwork()) {
							if (!loadFromCache()) {
								// onProgress(2) is posted only after both sources have failed.
								ObserverHub.getInstance().post(ObserverType.OBSERVER_TOP_LIST, new ObserverHub.ObserverCallback<ProgressObserver>() {

									@Override
									public void call() {
										observer.onProgress(2);
									}
									
								});
							}
						}
					} else {
						if (!loadFromCache()) {
							if (!loadFromNetwork()) {
								// This is the same failure notice as in the expired branch,
								// reached when the network load fails after the cache read.
								ObserverHub.getInstance().post(ObserverType.OBSERVER_TOP_LIST, new ObserverHub.ObserverCallback<ProgressObserver>() {

									@Override
									public void call() {
										observer.onProgress(2);
									}
									
								});
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void release() {
	}
}
