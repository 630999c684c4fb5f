/*
 * Loads a software list once per instance, from a local XML cache file or from the server, on a
 * background thread. The result is handed to a Handler bound to the looper of the constructing
 * thread, so state changes and listener callbacks happen there. load picks the order: network
 * first when the cache reports expired for 24, cache first otherwise, and it posts code 1 if both
 * fail. Network content is written to the cache file and read back through SoftwareListCache,
 * which uses parseXml.
 */
package com.melnodex.ad.cache;

import android.os.Handler;
import android.os.Message;

import com.melnodex.base.bean.SoftwareInfo;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.RingItemObserver;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.BaseCache;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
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

public class SoftwareFamily {
	private static final String tag = SoftwareFamily.class.getSimpleName();
	
	private RingItemObserver listener = null;
	
	private ArrayList<SoftwareInfo> softwares;
	private boolean loading = false;
	private boolean loadFailed = false;
	private SoftwareListCache cache;
	private String cacheName;

	/**
	 * Message codes: 0 is network data and 2 is cache data, and both replace the list; 1 is
	 * failure. The code itself is passed to the listener as the position argument, with a null
	 * list source.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppLog.debug(tag, "Thread ID: " + Thread.currentThread().getName());
			switch (msg.what) {
				case 0:
				case 2: // 2: read from cache
					softwares = (ArrayList<SoftwareInfo>) msg.obj;
					loading = false;
					loadFailed = false;
					break;
				case 1: // load failed
					loading = false;
					loadFailed = true;
					break;
			}

			if (listener != null) {
				listener.onItemChanged(null,msg.what);
			}
		}
	};
	
	public SoftwareFamily() {
		this("melnodex_family.tmp");
	}
	
	public SoftwareFamily(String cacheName) {
		cache = new SoftwareListCache(cacheName);
		this.cacheName = cacheName;
	}
	
	public void setListener(RingItemObserver l) {
		this.listener = l;
	}
	
	
	/**
	 * Parses a software list; returns null on any failure.
	 */
	public static ArrayList<SoftwareInfo> parseXml(InputStream stream) {
		// A document with no software elements still yields an empty, non-null list. The
		// description is the value of the first child node, so an element as first child gives
		// null rather than text.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.parse(stream);
			if (document == null) return null;
			Element element = document.getDocumentElement();
			if (element == null) return null;
			NodeList subItems = element.getElementsByTagName("software");
			if (subItems == null) return null;
			ArrayList<SoftwareInfo> items = new ArrayList<SoftwareInfo>();
			for (int i = 0; i < subItems.getLength(); i++) {
				AppLog.debug(tag, "soft " + i);
				NamedNodeMap entry = subItems.item(i).getAttributes();
				SoftwareInfo software = new SoftwareInfo();
				Node desc = subItems.item(i).getFirstChild();
				if (desc != null) {
					software.description = desc.getNodeValue();
				} else {
					software.description = "";
				}
				software.name = DeviceInfo.getStringAttr(entry, "name");
				software.iconUrl = DeviceInfo.getStringAttr(entry, "pic");
				software.downloadUrl = DeviceInfo.getStringAttr(entry, "url");
				items.add(software);
			}
			
			return items;
		} catch (IOException e) {
		} catch (SAXException e) {
		} catch (ParserConfigurationException e) {
		} catch (DOMException e) {
		} catch (Exception e) {
		}finally {

        }
		return null;
	}
	
	
	private boolean fetchFromNetwork() {
		// Content is null-or-empty checked, written trimmed, then read back via the cache, so both
		// paths share one parser; a failed write counts as failure.
		String content = ApiUrls.callServerMethod("&type=getsoftware", "");
		ArrayList<SoftwareInfo> data = StringUtils.isEmptyOrNull(content)
				|| !FileUtils2.writeText(BaseCache.getCacheDir() + cacheName, content.trim()) ? null : cache.read();
		if (data != null) {
			handler.sendMessage(handler.obtainMessage(0, data));
		}
		return data != null;
	}
	
	private boolean loadFromCache() {
		ArrayList<SoftwareInfo> data = cache.read();
		if (data != null) {
			AppLog.debug(tag, data.size() + " softwares in family. read from cache.");
			Message msg = handler.obtainMessage(2, data);
			handler.sendMessage(msg);
			return true;
		}

		return false;
	}
	
	public void load() {
		// Only a non-null list stops a reload; loading is not checked, so a call while a load is
		// running starts another thread.
		if (softwares == null) {
			loading = true;
			loadFailed = false;
			new Thread() {
				@Override
				public void run() {
					if (cache.isCacheExpired(24)) {
						if (!fetchFromNetwork() && !loadFromCache()) {
							handler.sendEmptyMessage(1);
						}
					} else {
						if (!loadFromCache() && !fetchFromNetwork()) {
							handler.sendEmptyMessage(1);
						}
					}
				}
			}.start();
		}
	}

	public int getCount() {
		return softwares == null ? 0 : softwares.size();
	}

	public SoftwareInfo getSoftware(int index) {
		// Out-of-range indexes and an unloaded list both return null instead of throwing.
		if (softwares == null || index < 0 || index >= softwares.size()) {
			return null;
		}
		return softwares.get(index);
	}
}
