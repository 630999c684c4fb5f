/*
 * Holds the app's remote configuration as string key/value pairs, plus an ordered ad list and two
 * lists of navigation-ad pages, all in one lazily created instance. loadServerConfig first fills
 * the map with built-in defaults and then parses the cached XML file. If that parse worked and the
 * last download is under ten minutes old, the cache is used; otherwise a pool thread downloads
 * fresh XML, writes it over the cache file and parses it again. Parsing maps each item element,
 * chosen by its name attribute, onto fixed keys, and most blank attributes fall back to the same
 * defaults. Readers use getString, getBoolean and getInt, which lock the shared map, and isLoaded
 * reports whether a load has been accepted.
 */
package com.melnodex.util;

import com.melnodex.cailing.RingDDApp;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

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

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.callbacks.FavoriteObserver;

public class ServerConfig {
	/**
	 * One ad slot: its provider, how long it runs as the raw duration string, and its place in the
	 * rotation. The defaults here (order -1, duration "0") are values that parseAdEntry would
	 * never add to the list.
	 */
	public static class AdEntry {
		public String duration = "0";
		public int order = -1;
		public AdProvider provider = AdProvider.BAIDU;
		
		public AdEntry() {
		}
		
		public AdEntry(int order, String duration, AdProvider provider) {
			this.duration = duration;
			this.order = order;
			this.provider = provider;
		}
	};
	
	/**
	 * One page of the navigation ad wall, filled from a child element's name and url attributes;
	 * both fields start as empty strings.
	 */
	public static class NaviItem {
		public String name = "";
		public String url = "";
	}

	private static final String TAG = "z" ;

	/**
	 * Provider tag for AdEntry. parseAdEntry keeps a duration key for five of the six providers;
	 * GOOGLE has none.
	 */
	public enum AdProvider {
		DOMOB, GOOGLE, MELNODEX, BAIDU, TENCENT, TAOBAO
	};

	/**
	 * Path of the cached XML: loadFromNetwork writes the downloaded text here and loadCache parses
	 * it.
	 */
	private static String CONFIG_FILE = DirManager.getFilePath(0);

	/**
	 * Every config value as a string, keyed by the flattened names set in loadDefaultConfig and
	 * loadCache. It is static and also serves as the lock for reads, defaults and parsing, so a
	 * reader never sees the map halfway through a parse.
	 */
	private static HashMap<String, String> m_cfgMap = new HashMap<String, String>();

	/**
	 * Ads in ascending order value. initDefaultAds seeds this list and each cache parse rebuilds
	 * it; getAdList hands out the list itself, not a copy.
	 */
	private ArrayList<AdEntry> m_ads = new ArrayList<AdEntry>();
	
	/**
	 * Pages from the navi_ad item. The list is cleared and refilled only when that item is parsed,
	 * so a config that lacks the item keeps the earlier pages.
	 */
	private ArrayList<NaviItem> m_naviAdItems = new ArrayList<ServerConfig.NaviItem>();

	/**
	 * Pages from the navi_ad2 item, which getNaviAds prefers whenever the list is non-empty. Like
	 * the navi_ad list, it is reset only when its own item appears.
	 */
	private ArrayList<NaviItem> m_naviAd2Items = new ArrayList<ServerConfig.NaviItem>();

	/**
	 * True once a parse has been accepted, either a fresh cache in loadServerConfig or a
	 * downloaded config in loadFromNetwork. loadServerConfig resets it at the start, so it stays
	 * false while a download is pending and after a failed one.
	 */
	private boolean m_bLoaded = false;

	private ServerConfig() {
		m_ads = new ArrayList<AdEntry>();
	}

	/**
	 * The holder class, and with it the instance, is initialized the first time this runs. The JVM
	 * runs class initialization once, so all callers share one object.
	 */
	public static ServerConfig getInstance() {
		return SingleHolder.server_cfg;
	}

	private static class SingleHolder {
		public static ServerConfig server_cfg = new ServerConfig();
	}

	/**
	 * A caller holding this reference can be left with an old list, because loadCache assigns a
	 * new list to the field on each parse.
	 */
	public ArrayList<AdEntry> getAdList() {
		return m_ads;
	}

	/**
	 * 导航广告(广告墙)的各页: 配置了 navi_ad2 时用它, 否则用 navi_ad.
	 */
	public ArrayList<NaviItem> getNaviAds() {
		return m_naviAd2Items.isEmpty() ? m_naviAdItems : m_naviAd2Items;
	}

	/**
	 * An unknown key yields the empty string.
	 */
	public String getString(String key) {
		synchronized(m_cfgMap) {
			if (m_cfgMap.containsKey(key)) {
				return m_cfgMap.get(key);
			}
			
			return "";
		}
	}

	/**
	 * Only the text "true", in any case, counts as true. A missing key or any other value, such as
	 * "1" or "yes", gives false.
	 */
	public boolean getBoolean(String key) {
		synchronized(m_cfgMap) {
			if (m_cfgMap.containsKey(key)) {
				return "true".equalsIgnoreCase(m_cfgMap.get(key));
			}
			return false;
		}
	}

	/**
	 * def is returned for a missing key and is also passed to IntParser for the case where the
	 * stored text does not parse as a number.
	 */
	public int getInt(String key, int def) {
		synchronized (m_cfgMap) {
			if (m_cfgMap.containsKey(key)) {
				return IntParser.parseInt(m_cfgMap.get(key), def);
			}
			return def;
		}
	}

	/**
	 * Not locked; the flag may be set on the download thread after loadServerConfig has returned.
	 */
	public boolean isLoaded() {
		return m_bLoaded;
	}

	// 从服务器获取配置信息
	public void loadServerConfig() {
		Logger.debug(TAG, "begin loadServerConfig");
		// Cleared first so that a caller polling isLoaded waits for this run rather than seeing
		// the result of an earlier one.
		m_bLoaded = false;
		// Defaults go in before the cache so that any key the cached XML omits still has a value;
		// cached items then overwrite them.
		this.loadDefaultConfig();	//首先加载默认配置
		
		boolean bCacheLoaded = true;
		if (!loadCache()) {
			Logger.warn(TAG, "server cache not exist or load failed");
			bCacheLoaded = false;
		}
		else {
			Logger.debug(TAG, "load server cache success");
		}
		
		//当前配置已经下载，且时间未过期，则直接使用缓存
		if (!isCacheExpired() && bCacheLoaded) {
			m_bLoaded = true;
			Logger.debug(TAG, "cache is available, user cache");
		}
		else {
			Logger.debug(TAG, "cache is out of data or load filed, get server config");
			// Returns at once. The download and the reparse happen on a pool thread, so m_bLoaded
			// is still false when loadServerConfig returns.
			loadFromNetwork();
		}
	}

	// 判断配置缓存是否过期，目前设定为10分钟有效期
	private boolean isCacheExpired() {
		long last_update_time = PrefsUtil.getLong(RingDDApp.getContext(), "update_config_time", 0L);
		// A missing timestamp reads as 0, which counts as expired, so the first run always
		// downloads.
		if (last_update_time == 0) {
			return true;
		}
		
		// Example: a timestamp of 1,000,000 and a current time of 1,700,000 give 700,000 ms, which
		// is above the 600,000 ms limit, so the cache is expired. A clock set back makes the
		// difference negative, which counts as fresh.
		long ms_time = System.currentTimeMillis() - last_update_time;

		Logger.debug(TAG, "cache time duration:" + ms_time);

		// 如果超过10分钟，则重新下载配置
		if (ms_time > 10 * 60 * 1000) {
			Logger.debug(TAG,"cache out of data, download new data");
			return true;
		}

		return false;
	}

	// 加载文件缓存
	private boolean loadCache() {
		Logger.debug(TAG, "load cache config");
		// The whole parse, including the rebuild of m_ads and the navi lists and the sort, runs
		// under the map lock, so map readers wait until every key from this file is in.
		synchronized (m_cfgMap) {
			try {
				// 从文件读取xml文档
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// 禁止DOCTYPE声明，防止外部实体注入
				try {
					// With this feature set, a file that carries a DOCTYPE fails in parse with a
					// SAXException, and loadCache returns false.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
					// 解析器不支持该特性时按原方式继续
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				// Throws an IOException when the file does not exist yet; the catch below turns
				// that into false.
				FileInputStream is = new FileInputStream(CONFIG_FILE);
				Document document;
				try {
					document = builder.parse(is);
				} finally {
					// Runs even when parse throws, so the stream is always closed.
					is.close();
				}
				// From here on the field points at the new list, so ads come only from this file.
				// If a later step fails, the list keeps just the entries added so far and the
				// default ads are gone.
				m_ads = new ArrayList<AdEntry>();

				// 解析xml文档
				Element root = document.getDocumentElement();
				if (root == null) {
					Logger.error(TAG, "getDocumentElement return null");
					return false;
				}
				
				// getElementsByTagName searches all descendants, not only direct children, so an
				// item nested anywhere in the document is processed.
				NodeList list = root.getElementsByTagName("item");

				for (int i = 0; i < list.getLength(); i++) {
					Node node = list.item(i);
					NamedNodeMap nodeMap = node.getAttributes();
					// For most keys, an empty attribute falls back to the same default that
					// loadDefaultConfig sets; the update item's values are stored as read.
					final String name = DeviceInfo.getStringAttr(nodeMap,
							"name");
					// Each test below passes on to the next name when it does not match. The
					// branch for a name is the else of its own test, reading outward; cucc is
					// handled innermost. Matching ignores case.
					if (!name.equalsIgnoreCase("update")) {
						if (!name.equalsIgnoreCase("ad")) {
							if (!name.equalsIgnoreCase("melnodex_ad")) {
								if (!name.equalsIgnoreCase("domob_ad")) {
									if (!name.equalsIgnoreCase("baidu_ad")) {
										if (!name.equalsIgnoreCase("tencent_ad")) {
											if (!name.equalsIgnoreCase("taobao_ad")) {
												if (!name.equalsIgnoreCase("ad_wall")) {
													if (!name.equalsIgnoreCase("game_url1")) {
														if (!name.equalsIgnoreCase("taobao_wall_v2")) {
															if (!name.equalsIgnoreCase("bcs_domain_name")) {
																if (!name.equalsIgnoreCase("mi_push")) {
																	if (!name.equalsIgnoreCase("adturbo")) {
																		if (!name.equalsIgnoreCase("ctcc")) {
																			if (!name.equalsIgnoreCase("share")) {
																				if (!name.equalsIgnoreCase("feed_ad")) {
																					if (!name.equalsIgnoreCase("dns")) {
																						if (!name.equalsIgnoreCase("aichang")) {
																							if (!name.equalsIgnoreCase("ad_delay")) {
																								if (!name.equalsIgnoreCase("cm_sunshine_sdk")) {
																									if (!name.equalsIgnoreCase("splash_ad")) {
																										if (!name.equalsIgnoreCase("quit_ad")) {
																											if (!name.equalsIgnoreCase("dd_server_ip")) {
																												if (!name.equalsIgnoreCase("navi_ad")) {
																													if (!name.equalsIgnoreCase("navi_ad2")) {
																														if (!name.equalsIgnoreCase("cmcc")) {
																															if (!name.equalsIgnoreCase("permission_cfg")) {
																																if (!name.equalsIgnoreCase("tt_ad")) {
																																	// cucc is the only name tested positively. A name
																																	// that matches none of the tests reaches this point
																																	// and is ignored.
																																	if (name.equalsIgnoreCase("cucc")) {
																																		String secondConfirm = DeviceInfo.getStringAttr(nodeMap, "secondconfirm");
																																		// Example: an item with no secondconfirm attribute
																																		// stores "true", so getBoolean on
																																		// cucc_second_confirm returns true.
																																		m_cfgMap.put("cucc_second_confirm", secondConfirm.equals("")?"true":secondConfirm);
																																		String ringorder = DeviceInfo.getStringAttr(nodeMap, "secondconfirm_buyring");
																																		m_cfgMap.put("cucc_second_confirm_buy_ring", ringorder.equals("")?"false":ringorder);
																																		String confirmurl = DeviceInfo.getStringAttr(nodeMap, "confirmurl");
																																		m_cfgMap.put("cucc_second_confirm_url", confirmurl.equals("")?"https://vip.ringapp.example/cailing/vip/smartvip/cucc/confirmresult.html":confirmurl);
																																	}
																																} else {
																																	String appId = DeviceInfo.getStringAttr(nodeMap, "app_id");
																																	// Each empty id falls back to the same value that
																																	// loadDefaultConfig stores for that key.
																																	m_cfgMap.put("tt_ad_app_id", appId.equals("")?"YOUR_TT_AD_APP_ID":appId);
																																	String feedId = DeviceInfo.getStringAttr(nodeMap, "feed_id");
																																	m_cfgMap.put("tt_ad_feed_ad_id", feedId.equals("")?"YOUR_TT_AD_FEED_ID":feedId);
																																	String splashId = DeviceInfo.getStringAttr(nodeMap, "splash_id");
																																	m_cfgMap.put("tt_ad_splash_id", splashId.equals("")?"YOUR_TT_AD_SPLASH_ID":splashId);
																																	String quitId = DeviceInfo.getStringAttr(nodeMap, "quit_id");
																																	m_cfgMap.put("tt_ad_quit_id", quitId.equals("")?"YOUR_TT_AD_QUIT_ID":quitId);
																																}
																															} else {
																																String tipCount = DeviceInfo.getStringAttr(nodeMap, "tip_count");
																																m_cfgMap.put("permission_cfg_tip_count", tipCount.equals("")?"0":tipCount);
																															}
																														} else {
																															String monthid = DeviceInfo.getStringAttr(nodeMap, "month_id");
																															m_cfgMap.put("cmcc_month_id", monthid.equals("")?"YOUR_CMCC_MONTH_ID":monthid);
																															String weburl = DeviceInfo.getStringAttr(nodeMap, "web_url");
																															m_cfgMap.put("cmcc_web_url", weburl.equals("")?"https://vip.ringapp.example/cailing/vip/new201803/":weburl);
																															String web_switch = DeviceInfo.getStringAttr(nodeMap, "web_switch");
																															m_cfgMap.put("cmcc_web_switch", web_switch.equals("")?"true":web_switch);
																															String web_new_order_url = DeviceInfo.getStringAttr(nodeMap, "web_new_order_url");
																															m_cfgMap.put("cmcc_web_new_order_url", web_new_order_url.equals("")?"https://vip.ringapp.example/cailing/vip/smartvip/vip.html":web_new_order_url);
																														}
																													} else {
																														// navi_ad2 writes the same enable, type and title
																														// keys as navi_ad, so whichever of the two items
																														// comes later in the file sets them. Its pages go to
																														// the separate list that getNaviAds prefers.
																														String enable = DeviceInfo.getStringAttr(nodeMap, "enable");
																														m_cfgMap.put("navi_ad_enable", enable.equals("")?"false":enable);
																														String type = DeviceInfo.getStringAttr(nodeMap, "type");
																														m_cfgMap.put("navi_ad_type", type.equals("")?"shop":type);
																														String title = DeviceInfo.getStringAttr(nodeMap, "title");
																														m_cfgMap.put("navi_ad_title", title.equals("")?"必抢":title);
																														// Cleared before refilling so that pages from an
																														// earlier parse do not pile up.
																														m_naviAd2Items.clear();
																														// getChildNodes also returns the text and comment
																														// nodes between elements. Their getAttributes is
																														// null, so only element children become pages.
																														NodeList items = node.getChildNodes();
																														for(int j = 0, n = items.getLength(); j < n; j++) {
																															Node item = items.item(j);
																															NamedNodeMap item_map = item.getAttributes();
																															if (item_map != null) {
																																ServerConfig.NaviItem new_item = new ServerConfig.NaviItem();
																																String item_title = DeviceInfo.getStringAttr(item_map, "name");
																																String item_url = DeviceInfo.getStringAttr(item_map, "url");
																																new_item.name = item_title;
																																new_item.url = item_url;
																																m_naviAd2Items.add(new_item);
																															}
																														}
																													}
																												} else {
																													String enable = DeviceInfo.getStringAttr(nodeMap, "enable");
																													m_cfgMap.put("navi_ad_enable", enable.equals("")?"false":enable);
																													String type = DeviceInfo.getStringAttr(nodeMap, "type");
																													m_cfgMap.put("navi_ad_type", type.equals("")?"shop":type);
																													String title = DeviceInfo.getStringAttr(nodeMap, "title");
																													m_cfgMap.put("navi_ad_title", title.equals("")?"必抢":title);
																													// Same page parsing as navi_ad2 above, but filling
																													// the list that getNaviAds falls back to.
																													m_naviAdItems.clear();
																													NodeList items = node.getChildNodes();
																													for(int j = 0, n = items.getLength(); j < n; j++) {
																														Node item = items.item(j);
																														NamedNodeMap item_map = item.getAttributes();
																														if (item_map != null) {
																															ServerConfig.NaviItem new_item = new ServerConfig.NaviItem();
																															String item_title = DeviceInfo.getStringAttr(item_map, "name");
																															String item_url = DeviceInfo.getStringAttr(item_map, "url");
																															new_item.name = item_title;
																															new_item.url = item_url;
																															m_naviAdItems.add(new_item);
																														}
																													}
																												}
																											} else {
																												// Each of the three addresses defaults on its own,
																												// so setting only ip1 leaves ip2 and ip3 at their
																												// defaults.
																												String ip1 = DeviceInfo.getStringAttr(nodeMap, "ip1");
																												m_cfgMap.put("dd_server_ip_1", ip1.equals("")?"203.0.113.1":ip1);
																												String ip2 = DeviceInfo.getStringAttr(nodeMap, "ip2");
																												m_cfgMap.put("dd_server_ip_2", ip2.equals("")?"203.0.113.2":ip2);
																												String ip3 = DeviceInfo.getStringAttr(nodeMap, "ip3");
																												m_cfgMap.put("dd_server_ip_3", ip3.equals("")?"203.0.113.3":ip3);
																											}
																										} else {
																											String enable = DeviceInfo.getStringAttr(nodeMap, "enable");
																											m_cfgMap.put("quit_ad_enable", enable.equals("")?"true":enable);
																											String type = DeviceInfo.getStringAttr(nodeMap, "type");
																											m_cfgMap.put("quit_ad_type", type.equals("")?"baidu":type);
																										}
																									} else {
																										String enable = DeviceInfo.getStringAttr(nodeMap, "enable");
																										m_cfgMap.put("splash_ad_enable", enable.equals("")?"true":enable);
																										String type = DeviceInfo.getStringAttr(nodeMap, "type");
																										m_cfgMap.put("splash_ad_type", type.equals("")?"toutiao":type);
																										String timeout = DeviceInfo.getStringAttr(nodeMap, "timeout");
																										m_cfgMap.put("splash_ad_timeout", timeout.equals("")?"7500":timeout);
																									}
																								} else {
																									String enable = DeviceInfo.getStringAttr(nodeMap, "enable");
																									m_cfgMap.put("cm_sunshine_sdk_enable", enable.equals("")?"true":enable);
																								}
																							} else {
																								// The attribute is named time, while the key is
																								// ad_delay_time.
																								String delay = DeviceInfo.getStringAttr(nodeMap, "time");
																								m_cfgMap.put("ad_delay_time", delay.equals("")?"0":delay);
																							}
																						} else {
																							String enable = DeviceInfo.getStringAttr(nodeMap, "enable");
																							m_cfgMap.put("aichang_enable", enable.equals("")?"false":enable);
																							String title = DeviceInfo.getStringAttr(nodeMap, "title");
																							m_cfgMap.put("aichang_title", title.equals("")?"K歌":title);
																						}
																					} else {
																						// Retry and timeout are kept as strings; getInt can
																						// read them back as numbers.
																						String retry = DeviceInfo.getStringAttr(nodeMap, "retry");
																						m_cfgMap.put("dns_retry", retry.equals("")?"3":retry);
																						String timeout = DeviceInfo.getStringAttr(nodeMap, "timeout");
																						m_cfgMap.put("dns_timeout", timeout.equals("")?"8000":timeout);
																						String value1 = DeviceInfo.getStringAttr(nodeMap, "value1");
																						m_cfgMap.put("dns_value1", value1.equals("")?"cdnringhlt.ringapp.example":value1);
																						String value2 = DeviceInfo.getStringAttr(nodeMap, "value2");
																						m_cfgMap.put("dns_value2", value2.equals("")?"cdnringfw.ringapp.example":value2);
																						String check1 = DeviceInfo.getStringAttr(nodeMap, "check1");
																						m_cfgMap.put("dns_check1", check1.equals("")?"http://cdnringhlt.ringapp.example/ringres/verify.dat":check1);
																						String check2 = DeviceInfo.getStringAttr(nodeMap, "check2");
																						m_cfgMap.put("dns_check2", check2.equals("")?"http://cdnringfw.ringapp.example/ringres/verify.dat":check2);
																						String melnodex_check = DeviceInfo.getStringAttr(nodeMap, "duoduocheck");
																						m_cfgMap.put("dns_melnodex_check", melnodex_check.equals("")?"http://www.ringapp.example/ringv1/verify.dat":melnodex_check);
																						String switch_condition = DeviceInfo.getStringAttr(nodeMap, "switchcondition");
																						m_cfgMap.put("dns_switchcondition", switch_condition.equals("")?"network":switch_condition);
																					}
																				} else {
																					String type = DeviceInfo.getStringAttr(nodeMap, "type");
																					m_cfgMap.put("feed_ad_type", type.equals("")?"baidu":type);
																					String enable = DeviceInfo.getStringAttr(nodeMap, "enable");
																					m_cfgMap.put("feed_ad_enable", enable.equals("")?"true":enable);
																					String channel = DeviceInfo.getStringAttr(nodeMap, "channel");
																					m_cfgMap.put("feed_ad_channel", channel.equals("")?"all":channel);
																					String showLimit = DeviceInfo.getStringAttr(nodeMap, "show_limit");
																					m_cfgMap.put("feed_ad_show_limit", showLimit.equals("")?"3":showLimit);
																				}
																			} else {
																				String url = DeviceInfo.getStringAttr(nodeMap, "url");
																				m_cfgMap.put("share_url", url.equals("")?"http://main.ringapp.example/share/index.php":url);
																			}
																		} else {
																			String enable = DeviceInfo.getStringAttr(nodeMap, "enable");
																			m_cfgMap.put("ctcc_enable", enable.equals("")?"true":enable);
																		}
																	} else {
																		String enable = DeviceInfo.getStringAttr(nodeMap, "enable");
																		// The default here is "1", not "true", so getBoolean
																		// on adturbo_enable returns false unless the server
																		// sends "true".
																		m_cfgMap.put("adturbo_enable", enable.equals("")?"1":enable);
																	}
																} else {
																	String enable = DeviceInfo.getStringAttr(nodeMap, "enable");
																	m_cfgMap.put("mi_push_enable", enable.equals("")?"true":enable);
																}
															} else {
																String domain = DeviceInfo.getStringAttr(nodeMap, "value");
																m_cfgMap.put("bcs_domain_name", domain.equals("")?"bj.bcebos.com":domain);
															}
														} else {
															String type = DeviceInfo.getStringAttr(nodeMap, "type");
															m_cfgMap.put("taobao_wall_type", type.equals("")?"sdk":type);
														}
													} else {
														String url = DeviceInfo.getStringAttr(nodeMap, "url");
														// Both branches give the attribute value, and
														// loadDefaultConfig sets no game_url1 key, so
														// getString returns "" until a url is configured.
														m_cfgMap.put("game_url1", url.equals("")?"":url);
													}
												} else {
													String def = DeviceInfo.getStringAttr(nodeMap, "default");
													m_cfgMap.put("ad_wall_default", def.equals("")?"ebusiness":def);
													String news_ad_enable = DeviceInfo.getStringAttr(nodeMap, "news_ad_enable");
													m_cfgMap.put("ad_wall_news_ad_enable", news_ad_enable.equals("")?"true":news_ad_enable);
												}
											} else {
												// All provider ad items share parseAdEntry. It
												// decides whether the entry joins the rotation and
												// stores that provider's duration key.
												parseAdEntry(nodeMap, AdProvider.TAOBAO);
											}
										} else {
											parseAdEntry(nodeMap, AdProvider.TENCENT);
										}
									} else {
										parseAdEntry(nodeMap, AdProvider.BAIDU);
									}
								} else {
									parseAdEntry(nodeMap, AdProvider.DOMOB);
								}
							} else {
								parseAdEntry(nodeMap, AdProvider.MELNODEX);
							}
						} else {
							String cancelValue = DeviceInfo.getStringAttr(
									nodeMap, "cancel_enable");
							// The plain ad item holds rotation settings rather than a provider
							// entry: the cancel flag, the switch time and the install flag.
							m_cfgMap.put("ad_cancel_download",
									cancelValue.equals("") ? "false"
											: cancelValue);
							
							String switchTime = DeviceInfo.getStringAttr(nodeMap, "switch_time");
							m_cfgMap.put("ad_switch_time", switchTime.equals("") ? "10000" : switchTime);
							
							String installImmediately = DeviceInfo.getStringAttr(nodeMap, "install_immediately");
							m_cfgMap.put("ad_install_immediately", installImmediately.equals("") ? "true" : installImmediately);
						}
					} else {
						String version = DeviceInfo.getStringAttr(nodeMap,
								"ver");
						// Update values are stored as read, so a blank attribute replaces the
						// empty default with whatever getStringAttr returned.
						m_cfgMap.put("update_version", version);

						String url = DeviceInfo.getStringAttr(nodeMap, "url");
						m_cfgMap.put("update_url", url);

						String type = DeviceInfo.getStringAttr(nodeMap, "type");
						m_cfgMap.put("update_type", type);
					}
				}
			} catch (IOException e) {
				// Any failure, from a missing file to a malformed document, is logged and reported
				// as false. The sort below is then skipped because the method has already
				// returned.
				Logger.logException(e);
				return false;
			} catch (SAXException e) {
				Logger.logException(e);
				return false;
			} catch (ParserConfigurationException e) {
				Logger.logException(e);
				return false;
			} catch (DOMException e) {
				Logger.logException(e);
				return false;
			} catch (Exception e) {
				Logger.logException(e);
				return false;
			}
		
			// 按order从小到大排序
			Collections.sort(m_ads, new Comparator<AdEntry>(){ 
			    @Override 
			    public int compare(AdEntry lhs, AdEntry rhs) 
			    { 
			        // Compares by order only, ascending. Collections.sort is stable, so ties keep
			        // the order in which they were parsed. Example: Tencent 1 then Baidu 0 sorts
			        // to Baidu, Tencent.
			        int n1 = lhs.order;
			        int n2 = rhs.order;
			        if(n1 > n2) 
			            return 1; 
			        else if(n1 < n2) 
			            return -1; 
			 
			        return 0; 
			    } 
			});
		}
	
		Logger.debug(TAG, "end load cache! return TRUE!");
		return true;
	}

	// 从网络获得配置文件
	private void loadFromNetwork() {
		// Runs on a pool thread, so this method returns before anything is downloaded. The later
		// parse takes the map lock, so reads made meanwhile see the old values.
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				Logger.debug(TAG, "loadFromNetwork Thread, ThreadID = " + Thread.currentThread().getId());
				String xml = RingServerApi.getServerConfig();
				
				// An empty or failed response leaves the file, the map and the timestamp
				// untouched, and m_bLoaded stays false.
				if (!StringUtils.isEmpty(xml)) {
					// The file is overwritten before parsing, so a response that fails to parse
					// still replaces the old cache. Its timestamp is then not updated, so the next
					// loadServerConfig downloads again.
					FileUtils.writeText(CONFIG_FILE, xml);
					// The time is taken before the parse but stored only if the parse succeeds.
					long currentTime = System.currentTimeMillis();
					PrefsUtil.putString(RingDDApp.getContext(), "pref_config_src", DeviceInfo.getChannelVersion());
					
					// loadDefaultConfig is not run again here, so keys absent from the new file
					// keep whatever the earlier parse set.
					boolean bCacheLoaded = loadCache();
					if (bCacheLoaded) {
						m_bLoaded = true;
						PrefsUtil.putLong(RingDDApp.getContext(), "update_config_time", currentTime);
						// Posted only after m_bLoaded and the timestamp are set. The callback
						// posted on the OBSERVER_CONFIG channel runs onFavoriteChanged(true).
						ObserverHub.getInstance().post(ObserverType.OBSERVER_CONFIG,
								new ObserverHub.ObserverCallback<FavoriteObserver>() {
									@Override
									public void call() {
										observer.onFavoriteChanged(true);
									}
								});						
					}
					else {
						Logger.warn(TAG, "load cache failed");
					}
				}
				else{
					Logger.error(TAG, "get server config error!!");

				}
			}
		});
	}

	private void loadDefaultConfig() {
		// Resets every key listed here to its built-in value, which undoes any earlier parse, and
		// puts back the two default ads. Keys that only a parse sets, such as game_url1, and the
		// navi page lists are not reset.
		synchronized (m_cfgMap) {
			m_cfgMap.put("update_version", "");
			m_cfgMap.put("update_url", "");
			m_cfgMap.put("update_type", "");
			m_cfgMap.put("ad_cancel_download", "false");
			m_cfgMap.put("ad_switch_time", "10000");
			m_cfgMap.put("ad_install_immediately", "true");
			m_cfgMap.put("ad_wall_default", "ebusiness");
			m_cfgMap.put("melnodex_ad_duration", "0");
			m_cfgMap.put("domob_ad_duration", "0");
			m_cfgMap.put("baidu_ad_duration", "3000");
			m_cfgMap.put("tencent_ad_duration", "30");
			m_cfgMap.put("taobao_ad_duration", "0");
			m_cfgMap.put("adturbo_enable", "1");
			m_cfgMap.put("taobao_wall_type", "sdk");
			m_cfgMap.put("ad_wall_news_ad_enable", "true");
			m_cfgMap.put("share_url", "http://main.ringapp.example/share/index.php");
			m_cfgMap.put("bcs_domain_name", "bj.bcebos.com");
			m_cfgMap.put("mi_push_enable", "true");
			m_cfgMap.put("ctcc_enable", "true");	//默认开启ctcc
			m_cfgMap.put("dns_retry", "3");
			m_cfgMap.put("dns_timeout", "8000");
			m_cfgMap.put("dns_value1", "cdnringhlt.ringapp.example");
			m_cfgMap.put("dns_value2", "cdnringfw.ringapp.example");
			m_cfgMap.put("dns_check1", "http://cdnringhlt.ringapp.example/ringres/verify.dat");
			m_cfgMap.put("dns_check2", "http://cdnringfw.ringapp.example/ringres/verify.dat");
			m_cfgMap.put("dns_switchcondition", "network");
			m_cfgMap.put("dns_melnodex_check", "http://www.ringapp.example/ringv1/verify.dat");
			m_cfgMap.put("aichang_enable", "false");
			m_cfgMap.put("aichang_title", "K歌");
			m_cfgMap.put("ad_delay_time", "0");
			m_cfgMap.put("cm_sunshine_sdk_enable", "true");
			m_cfgMap.put("feed_ad_type", "baidu");
			m_cfgMap.put("feed_ad_enable", "true");
			m_cfgMap.put("feed_ad_channel", "all");
			m_cfgMap.put("feed_ad_show_limit", "3");
			m_cfgMap.put("splash_ad_enable", "true");
			m_cfgMap.put("splash_ad_type", "toutiao");
			m_cfgMap.put("splash_ad_timeout", "7500");	//默认超时7500毫秒
			m_cfgMap.put("quit_ad_enable", "true");
			m_cfgMap.put("quit_ad_type", "baidu");
			m_cfgMap.put("dd_server_ip_1", "203.0.113.1");
			m_cfgMap.put("dd_server_ip_2", "203.0.113.2");
			m_cfgMap.put("dd_server_ip_3", "203.0.113.3");
			m_cfgMap.put("navi_ad_enable", "false");
			m_cfgMap.put("navi_ad_type", "shop");
			m_cfgMap.put("navi_ad_title", "必抢");
			m_cfgMap.put("cmcc_month_id", "YOUR_CMCC_MONTH_ID");
			m_cfgMap.put("cmcc_web_url", "https://vip.ringapp.example/cailing/vip/new201803/");
			m_cfgMap.put("cmcc_web_switch", "true");
			m_cfgMap.put("cmcc_web_new_order_url", "https://vip.ringapp.example/cailing/vip/smartvip/vip.html");
			m_cfgMap.put("tt_ad_app_id", "YOUR_TT_AD_APP_ID");
			m_cfgMap.put("tt_ad_feed_ad_id", "YOUR_TT_AD_FEED_ID");
			m_cfgMap.put("tt_ad_splash_id", "YOUR_TT_AD_SPLASH_ID");
			m_cfgMap.put("tt_ad_quit_id", "YOUR_TT_AD_QUIT_ID");
			m_cfgMap.put("permission_cfg_tip_count", "0");
			m_cfgMap.put("cucc_second_confirm", "true");
			m_cfgMap.put("cucc_second_confirm_buy_ring", "false");
			m_cfgMap.put("cucc_second_confirm_url", "https://vip.ringapp.example/cailing/vip/smartvip/cucc/confirmresult.html");
			initDefaultAds();
			Logger.debug(TAG, "load default config");
		}
	}

	private void initDefaultAds() {
		// The list is built in full before the field is switched, so m_ads never holds a
		// half-filled default list. Baidu plays first with order 0 and duration "3000", then
		// Tencent with order 1.
		ArrayList<AdEntry> ads = new ArrayList<ServerConfig.AdEntry>();
		ads.add(new AdEntry(0, "3000", AdProvider.BAIDU));
		ads.add(new AdEntry(1, "60", AdProvider.TENCENT));
		m_ads = ads;
	}

	/**
	 * Called only from loadCache while it holds the map lock. It appends to m_ads and writes the
	 * provider's duration key.
	 */
	private AdEntry parseAdEntry(NamedNodeMap nodeMap, AdProvider provider) {
		final String durationVal = DeviceInfo.getStringAttr(nodeMap, "duration");
		final int order = IntParser
				.parseInt(DeviceInfo.getStringAttr(nodeMap, "neworder"), -1);
		AdEntry entry = new AdEntry();
		entry.duration = durationVal;
		entry.order = order;
		entry.provider = provider;
		
		// An entry joins the rotation only with a non-negative order and a duration that is
		// neither empty nor "0". Example: duration="5000" with neworder="2" is added at order 2.
		// Without neworder, the order is the -1 default handed to IntParser and the entry is left
		// out, though its duration key is still stored.
		if (order >= 0) {
			if (!entry.duration.equalsIgnoreCase("0") && !entry.duration.equalsIgnoreCase("")) {
				m_ads.add(entry);
			}
		}

		// The key is written whether or not the entry joined the list. An empty duration falls
		// back to the provider's default, while "0" is stored as is.
		switch (provider) {
		case MELNODEX: {
			m_cfgMap.put("melnodex_ad_duration", durationVal.equals("") ? "0" : durationVal);
			break;
		}
		case DOMOB: {
			m_cfgMap.put("domob_ad_duration", durationVal.equals("") ? "0" : durationVal);
			break;
		}
		case BAIDU: {
			m_cfgMap.put("baidu_ad_duration", durationVal.equals("") ? "3000" : durationVal);
			break;
		}
		case TENCENT: {
			m_cfgMap.put("tencent_ad_duration", durationVal.equals("") ? "30": durationVal);
			break;
		}
		case TAOBAO: {
			m_cfgMap.put("taobao_ad_duration", durationVal.equals("") ? "0" : durationVal);
			break;
		}
		// GOOGLE reaches this case and gets no duration key.
		default: {
			break;
		}
		}

		return entry;
	}
}
