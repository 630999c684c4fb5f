/*
 * Keeps the user's favourite ringtones as two in-memory lists, one local and one merged, and
 * exposes the merged list as a list source. The local list comes from an XML file. The merged list
 * adds the signed-in user's cached and fetched online favourites, and local-only rings are pushed
 * to the server. initFavoriteData must run first: it fills both lists on a worker and sets loaded.
 * Add and remove calls then edit both lists under one lock, rewrite the XML file, touch an SQLite
 * table, call the server only when signed in, and notify list observers.
 */
package com.melnodex.favorite;

import com.melnodex.util.DeviceInfo;
import com.melnodex.util.FileUtils2;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.RingList;
import com.melnodex.base.bean.ListTypes;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingListResult;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.RingItemObserver;
import com.melnodex.callbacks.RingListObserver;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.util.DataParser;
import com.melnodex.util.DirManager;
import com.melnodex.util.FileUtils;
import com.melnodex.util.IntParser;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.StringUtils;
import com.melnodex.util.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Serves favoriteRingList to list views through ListSource; the whole list is held in memory, so
 * paging and refresh do nothing.
 */
public class UserFavoriteManager implements RingList {
	private static final String logTag = UserFavoriteManager.class.getSimpleName();
	/**
	 * The local favourites XML file, read by loadLocalRingList and fully rewritten by
	 * saveLocalRingList.
	 */
	private static final String ringFilePath = DirManager.getFilePath(3);
	/**
	 * These three ids start from preferences in initFavoriteData, are replaced by the root
	 * attributes of the local file when it exists, and are written back as root attributes on
	 * every save.
	 */
	private String phoneRingId;
	private String alarmRingId;
	private String notifRingId;
	/**
	 * Set true only inside the callback posted by initFavoriteData's worker, after the first lists
	 * are assigned; nothing resets it.
	 */
	private boolean loaded;

	@Override
	public Object getItem(int position) {
		return getRing(position);
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Reads the three ids on the calling thread, then loads the lists on a worker and posts the
	 * result back through ObserverHub, so the list fields are assigned inside that callback.
	 */
	public void initFavoriteData() {
		AppLog.info(logTag, "begin init favorite ring data");

		// 设置默认的设置音乐及ID
		phoneRingId = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_ring_phone_select", "ringtoneduoduo_not_set");
		alarmRingId = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_ring_alarm_select", "ringtoneduoduo_not_set");
		notifRingId = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_ring_notification_select", "ringtoneduoduo_not_set");

		// Login state and user id are captured before the worker starts, so the worker uses the
		// values from the moment of the call.
		final boolean loggedIn = ModuleRegistry.getUserInfoMgr().isLoggedIn();
		final String userId = ModuleRegistry.getUserInfoMgr().getUid();
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<RingData> localRings = loadLocalRingList();
				ArrayList<RingData> cachedRings = null;
				if (loggedIn) {
					AppLog.debug(logTag, "user is in login state, get online ring from cache");
					cachedRings = loadOnlineRingCache(userId);
				}

				// bFromCache is true here, so merging cached online data with local data never
				// uploads anything; only the fresh fetch below may sync local additions.
				final ArrayList<RingData> mergedRings = mergeRingList(cachedRings, localRings, true);

				ObserverHub.getInstance().post(new ObserverHub.EventAction() {
					@Override
					public void run() {
						// A null result keeps the current list; for example, loadLocalRingList
						// returns null when it had to create the file.
						if (localRings != null) {
							localRingList = localRings;
						}
						if (mergedRings != null) {
							favoriteRingList = mergedRings;
						}
						loaded = true;
						ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING, new ObserverHub.ObserverCallback<RingListObserver>() {
							@Override
							public void call() {
								observer.onListLoaded(0, null, "favorite_ring_list");
							}
						});
					}

				});
				// 如果用户已经登录，这里去拉 收藏 数据
				if (loggedIn) {
					// The network fetch starts after the cached result has been posted, so
					// observers first get the cached or local list and later an item-changed
					// event.
					fetchOnlineRing(userId);
				}

			}
		});
		AppLog.info(logTag, "end init favorite ring data");
	}

	/**
	 * Reacts to user-center events: a successful finish is treated as a login and fetches that
	 * user's online favourites, and a failure is treated as a logout.
	 */
	private DownloadStateObserver userStateListener = new DownloadStateObserver() {

		@Override
		public void onDownloadState(int state) {
		}

		@Override
		public void onDownloadFinished(int platform, boolean success, String message, String data) {
			AppLog.debug(logTag, "user is login, success:" + success);
			if (success) {
				// 用户登录
				String userId = ModuleRegistry.getUserInfoMgr().getUid();
				if (!TextUtils.isEmpty(userId)) {
					fetchOnlineRing(userId);
				}
			}
		}

		@Override
		public void onDownloadFailed(int loginType) {
			AppLog.debug(logTag, "user is logout");
			// 用户退出
			favoriteRingList = localRingList;
			onlineRingListId = "";
			ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverHub.ObserverCallback<RingItemObserver>() {

				@Override
				public void call() {
					observer.onItemChanged(UserFavoriteManager.this, 0);
				}
			});
		}
	};

	/**
	 * Must be paired with unregisterUserStateListener, since the listener is held by ObserverHub
	 * until removed.
	 */
	public void registerUserStateListener() {
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userStateListener);
	}

	public void unregisterUserStateListener() {
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userStateListener);
	}

	/**
	 * Rings the user favourited on this device, mirrored to the XML file.
	 */
	private ArrayList<RingData> localRingList = new ArrayList<RingData>();

	/**
	 * What callers see. It can be the same object as localRingList (the merge returns one input
	 * unchanged when the other is empty), which is why add and remove compare the two references
	 * before editing.
	 */
	private ArrayList<RingData> favoriteRingList = new ArrayList<RingData>();

	private FavoriteDbHelper dbHelper = null;

	public UserFavoriteManager() {
		super();

		// The database is shared with DownloadManager, so the helper creates its table itself.
		dbHelper = new FavoriteDbHelper(RingDDApp.getContext(), "melnodex.ringtone.database", null, 3);
	}

	@Override
	public String getTitle() {
		return "user_favorite";
	}

	@Override
	public int getCount() {
		return favoriteRingList.size();
	}

	/**
	 * List id taken from the cached online XML and sent with each fetch; it stays empty until a
	 * cache has been parsed.
	 */
	private String onlineRingListId = "";

	/**
	 * 读取本地缓存的用户在线收藏数据
	 */
	private ArrayList<RingData> loadOnlineRingCache(String userId) {
		// Returns null when the cache file for this user is missing or fails to parse; the cache
		// path is the user id plus ".xml" inside DirManager directory 2.
		ArrayList<RingData> onlineRings = null;
		String cachePath = DirManager.getDir(2) + userId + ".xml";
		File file = new File(cachePath);

		if (file.exists()) {
			AppLog.debug(logTag, "user online ring cache exists, cache file:" + cachePath);
			FileInputStream input = null;
			try {
				input = new FileInputStream(file);
				RingListResult listResult = DataParser.parseRings(input);
				if (listResult != null) {
					AppLog.debug(logTag, "user online ring cache size:" + listResult.items.size());
					// Storing the cached list id lets fetchOnlineRing send it, so the server can
					// answer "no change".
					onlineRingListId = listResult.sig;
					onlineRings = listResult.items;
				} else {
					AppLog.error(logTag, "parse user online ring cache failed!!");
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				FileUtils2.closeQuietly(input);
			}
		} else {
			AppLog.debug(logTag, "user online ring cache not exists");
		}

		return onlineRings;
	}

	/**
	 * 异步获取在线收藏，并保存到本地及更新UI
	 */
	private void fetchOnlineRing(final String cacheKey) {
		// cacheKey is the user id and only names the cache file; the request itself sends
		// onlineRingListId.
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ArrayList<RingData> onlineRings;
				AppLog.debug(logTag, "get user online ring  begin");
				String result = ApiUrls.getUserFavoriteList(onlineRingListId);
				if (StringUtils.isEmpty(result)) {
					AppLog.debug(logTag, "get user online ring error, return null");
					return;
				} else if ("no change".equals(result)) {
					AppLog.debug(logTag, "user favorite return no change");
					return;
				} else {
					// 将联网获取到的最新收藏写入本地
					AppLog.debug(logTag, "save online ring to cache");
					// The raw response is saved before parsing, so a response that later fails to
					// parse still replaces the cache file.
					FileUtils.writeBytes(DirManager.getDir(2) + cacheKey + ".xml", result.getBytes());
				}
				try {
					RingListResult listResult = DataParser.parseRings(new ByteArrayInputStream(result.getBytes()));
					if (listResult != null) {
						synchronized (logTag) {
							AppLog.debug(logTag, "merge user local ring with online data");
							// An empty online list leaves favoriteRingList untouched rather than
							// clearing it.
							if (listResult.items.size() > 0) {
								AppLog.debug(logTag, "online ring num: " + listResult.items.size());
								// bFromCache false: local rings that are missing online are
								// uploaded during this merge.
								onlineRings = mergeRingList(listResult.items, localRingList, false);
								final ArrayList<RingData> merged = onlineRings;
								ObserverHub.getInstance().post(new ObserverHub.EventAction() {

									@Override
									public void run() {
										favoriteRingList = merged;
										ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverHub.ObserverCallback<RingItemObserver>() {

											@Override
											public void call() {
												observer.onItemChanged(UserFavoriteManager.this, 0);
											}
										});

									}
								});
							} else {
								AppLog.debug(logTag, "online ring num: 0");
							}
						}
					} else {
						AppLog.error(logTag, "Get user favorite rings failed!!");
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					AppLog.error(logTag, "Get user favorite rings failed!!, crash");
					e.printStackTrace();
				}
			}
		});

	}

	// 将用户的本地收藏加载到内存
	private ArrayList<RingData> loadLocalRingList() {
		// Returns null only when the file was missing and had to be created. When the file exists,
		// the result is a list that is empty if parsing fails, for example on the empty file
		// created earlier.
		ArrayList<RingData> localRings = null;
		File file = new File(ringFilePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			AppLog.debug(logTag, "read Local ringlist begin");
			localRings = new ArrayList<RingData>();
			// Every parse failure is caught, so a partly read file yields the rings read before
			// the error.
			FileInputStream input = null;
			try {
				input = new FileInputStream(ringFilePath);
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Element rootElement = builder.parse(input).getDocumentElement();
				// The file's root attributes replace the ids read from preferences in
				// initFavoriteData.
				phoneRingId = rootElement.getAttribute("phone_ring_id");
				alarmRingId = rootElement.getAttribute("alarm_ring_id");
				notifRingId = rootElement.getAttribute("notif_ring_id");
				NodeList ringElements = rootElement.getElementsByTagName("ring");

				for (int i = 0; i < ringElements.getLength(); i++) {
					NamedNodeMap attrs = ringElements.item(i).getAttributes();
					RingData data = new RingData();
					data.name = DeviceInfo.getStringAttr(attrs, "name");
					data.artist = DeviceInfo.getStringAttr(attrs, "artist");
					try {
						// duration, score and playcnt fall back to 0 on a NumberFormatException,
						// so one bad attribute does not drop the ring.
						data.duration = Integer.parseInt(DeviceInfo.getStringAttr(attrs, "duration"));
					} catch (NumberFormatException e) {
						data.duration = 0;
					}
					try {
						data.score = Integer.parseInt(DeviceInfo.getStringAttr(attrs, "score"));
					} catch (NumberFormatException e) {
						data.score = 0;
					}
					try {
						data.playCount = Integer.parseInt(DeviceInfo.getStringAttr(attrs, "playcnt"));
					} catch (NumberFormatException e) {
						data.playCount = 0;
					}
					data.cmccId = DeviceInfo.getStringAttr(attrs, "cid");
					data.cmccValidDate = DeviceInfo.getStringAttr(attrs, "valid");
					data.singerId = DeviceInfo.getStringAttr(attrs, "singerId");
					// price and ctprice are read with 200 as the second argument to
					// IntParser.parseInt, while hasmedia and cthasmedia use 0. saveLocalRingList
					// writes the same attribute-to-field pairs, so a save then load round trip
					// keeps each field.
					data.price = IntParser.parseInt(DeviceInfo.getStringAttr(attrs, "price"), 200);
					data.cmccState = IntParser.parseInt(DeviceInfo.getStringAttr(attrs, "hasmedia"), 0);
					data.ctccId = DeviceInfo.getStringAttr(attrs, "ctcid");
					data.ctccValidDate = DeviceInfo.getStringAttr(attrs, "ctvalid");
					data.ctPrice = IntParser.parseInt(DeviceInfo.getStringAttr(attrs, "ctprice"), 200);
					data.ctccState = IntParser.parseInt(DeviceInfo.getStringAttr(attrs, "cthasmedia"), 0);
					data.rid = DeviceInfo.getStringAttr(attrs, "rid");
					data.bdUrl = DeviceInfo.getStringAttr(attrs, "bdurl");
					localRings.add(data);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (DOMException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} finally {
				FileUtils2.closeQuietly(input);
			}

			HashMap<String, String> labels = new HashMap<String, String>();
			// Reports how many local favourites were loaded, on every load of an existing file.
			DeviceInfo.onEventWithDuration(RingDDApp.getContext(), "COLLECT_RING_NUM_NEW", labels, localRings.size());
			AppLog.debug(logTag, "local ring size:" + localRings.size());
		}
		return localRings;
	}

	// 合并在线收藏与本地收藏，本地新增的铃声（非缓存数据时）同步至服务器
	private ArrayList<RingData> mergeRingList(ArrayList<RingData> onlineList, ArrayList<RingData> localRingList, boolean bFromCache) {
		// Merging is keyed by rid, and online order comes first. When one side is null or empty,
		// the other list object is returned as is, not copied.
		AppLog.debug(logTag, "\n\n");
		AppLog.debug(logTag, "mergeRingdata begin, bFromCache:" + bFromCache);
		ArrayList<RingData> resultList = null;
		if (onlineList == null || onlineList.size() == 0) {
			// 线上为空，直接用本地
			AppLog.debug(logTag, "online list is null or size is 0, return localRinglist");
			resultList = localRingList;
		} else if (localRingList == null || localRingList.size() == 0) {
			// 线上有，本地没有，直接返回
			AppLog.debug(logTag, "localRinglist is null or size is 0, return online list");
			resultList = onlineList;
		} else {
			// Online rings are indexed by rid as a string, so a local ring with the same rid is
			// dropped in favour of the online copy.
			HashMap<String, RingData> ringHash = new HashMap<String, RingData>();
			resultList = new ArrayList<RingData>();
			ArrayList<RingData> localOnlyRings = new ArrayList<RingData>();
			AppLog.debug(logTag, "local ring size:" + localRingList.size());
			AppLog.debug(logTag, "online ring size:" + onlineList.size());
			Iterator<RingData> it = onlineList.iterator();
			while (it.hasNext()) {
				RingData data = it.next();
				ringHash.put(data.getRid() + "", data);
			}

			// 添加接口返回值
			resultList.addAll(onlineList);
			// 合并本地的数据
			it = localRingList.iterator();
			while (it.hasNext()) {
				RingData data = it.next();
				// Example: online [A,B] and local [B,C] give result [A,B,C] and localOnlyRings [C].
				if (!ringHash.containsKey(data.getRid() + "")) {
					localOnlyRings.add(data);
					resultList.add(data);
				}
			}

			// Only local-only rings are uploaded, and only when the online side came from the
			// network rather than the cache.
			if (localOnlyRings.size() > 0 && !bFromCache) {
				// 本地有新增铃声，要上传至服务器
				AppLog.debug(logTag, "本地有新增铃声，需要同步至服务器");
				StringBuilder ridBuilder = new StringBuilder();
				Iterator<RingData> localOnlyIt = localOnlyRings.iterator();
				while (localOnlyIt.hasNext()) {
					RingData data = localOnlyIt.next();
					ridBuilder.append(data.rid + "|");
				}
				// localOnlyRings is non-empty here, so the builder ends with "|" and trimming one
				// character is safe; rids r1 and r2 give "r1|r2".
				final String rids = ridBuilder.substring(0, ridBuilder.length() - 1);
				AppLog.debug(logTag, "add user favorite, size:" + localOnlyRings.size() + ", rid:" + rids);

				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						String result = ApiUrls.addUserFavorite(rids);
						if (StringUtils.isEmpty(result)) {
							AppLog.debug(logTag, "sync to server error, return null");
						} else {
							AppLog.debug(logTag, "sync to server, return:" + result);
						}
					}
				});
			}

			AppLog.debug(logTag, "merge ring size:" + resultList.size());
		}
		return resultList;
	}

	// 判断某个ringdata是否在用户收藏中
	public boolean isFavorite(String rid) {
		// Compares rids ignoring case and holds the shared lock so the list is not changed
		// mid-scan; rid must be non-null.
		synchronized (logTag) {
			for (int i = 0; i < favoriteRingList.size(); i++) {
				String localRid = favoriteRingList.get(i).rid;
				if (rid.equalsIgnoreCase(localRid)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Every local edit schedules its own full rewrite of the file on the task executor.
	 */
	private void saveLocalRingListInBackground() {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				saveLocalRingList();
			}
		});
	}

	private boolean saveLocalRingList() {
		// Holds the same lock as the list edits, so the file reflects one consistent snapshot of
		// localRingList and the three ids.
		synchronized (logTag) {
			FileOutputStream out = null;
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.newDocument();
				Element root = doc.createElement("list");
				// The num attribute is written for the file's readers; loadLocalRingList itself
				// counts ring elements instead.
				root.setAttribute("num", String.valueOf(localRingList.size()));
				root.setAttribute("phone_ring_id", phoneRingId);
				root.setAttribute("alarm_ring_id", alarmRingId);
				root.setAttribute("notif_ring_id", notifRingId);
				doc.appendChild(root);
				for (int i = 0; i < localRingList.size(); i++) {
					RingData data = localRingList.get(i);
					Element ringElement = doc.createElement("ring");
					// Attribute names must stay the same as those read in loadLocalRingList, or
					// saved fields will not load back.
					ringElement.setAttribute("name", data.name);
					ringElement.setAttribute("artist", data.artist);
					ringElement.setAttribute("duration", String.valueOf(data.duration));
					ringElement.setAttribute("score", String.valueOf(data.score));
					ringElement.setAttribute("playcnt", String.valueOf(data.playCount));
					ringElement.setAttribute("rid", data.rid);
					ringElement.setAttribute("bdurl", data.bdUrl);
					ringElement.setAttribute("cid", data.cmccId);
					ringElement.setAttribute("valid", data.cmccValidDate);
					ringElement.setAttribute("hasmedia", String.valueOf(data.cmccState));
					ringElement.setAttribute("singerId", data.singerId);
					ringElement.setAttribute("price", String.valueOf(data.price));
					ringElement.setAttribute("ctcid", data.ctccId);
					ringElement.setAttribute("ctvalid", data.ctccValidDate);
					ringElement.setAttribute("cthasmedia", String.valueOf(data.ctccState));
					ringElement.setAttribute("ctprice", String.valueOf(data.ctPrice));
					root.appendChild(ringElement);
				}
				// Writes the root element as indented UTF-8 XML over the whole file.
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				DOMSource source = new DOMSource(doc.getDocumentElement());
				out = new FileOutputStream(new File(ringFilePath));
				StreamResult result = new StreamResult(out);
				transformer.transform(source, result);
				return true;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtils2.closeQuietly(out);
			}
			// Any exception during building or writing gives false; the in-memory lists are kept
			// either way.
			return false;
		}
	}

	/**
	 * Returns false only for null or empty input. Otherwise it removes the rings from both lists
	 * by RingData equality, deletes them online as one "|"-joined rid string, saves the file and
	 * notifies observers.
	 */
	public boolean removeRings(List<RingData> rings) {
		synchronized (logTag) {
			if (rings == null || rings.size() == 0) {
				return false;
			} else {
				StringBuilder ridBuilder = new StringBuilder();
				for (RingData ringdata : rings) {
					ridBuilder.append(ringdata.rid);
					ridBuilder.append("|");
				}
				// When the two fields are the same object, one removeAll is enough.
				if (favoriteRingList == localRingList) {
					favoriteRingList.removeAll(rings);
				} else {
					favoriteRingList.removeAll(rings);
					localRingList.removeAll(rings);
				}
				// Drops the trailing separator so "a|b|" becomes "a|b".
				if (ridBuilder.toString().endsWith("|")) {
					ridBuilder.deleteCharAt(ridBuilder.length() - 1);
				}
				// This path does not touch the SQLite table; only removeRingAt does.
				deleteRingOnline(ridBuilder.toString());
				saveLocalRingListInBackground();
				notifyListChanged();
			}
			return true;
		}
	}

	public boolean removeRingsByIndex(Collection<Integer> indices) {
		synchronized (logTag) {
			List<RingData> ringsToRemove = new ArrayList<RingData>();
			// All indexes are checked before anything is removed, so one bad index returns false
			// and leaves the lists unchanged.
			for (Integer index : indices) {
				if (index < 0 || index >= favoriteRingList.size()) {
					return false;
				} else {
					ringsToRemove.add(favoriteRingList.get(index));
				}
			}
			return removeRings(ringsToRemove);
		}
	}

	// 按位置删除收藏铃声，先判断位置是否有效再进一步处理
	public boolean removeRingAt(int index) {
		// Returns false for an index outside the list. Otherwise it removes the ring from both
		// lists, the SQLite table and, when signed in, the server.
		synchronized (logTag) {
			if (index < favoriteRingList.size() && index >= 0) {
				String rid = favoriteRingList.get(index).rid;
				// When the lists are aliases, removing here would make deleteRingLocally find
				// nothing; the rid search below removes it from the shared list instead.
				if (favoriteRingList != localRingList) {
					favoriteRingList.remove(index);
				}
				// The rid is read before removal because deleteRingLocally and deleteRingOnline
				// work by rid, not by position.
				deleteRingLocally(rid);
				deleteRingOnline(rid);
				notifyListChanged();
				return true;
			}
			return false;
		}
	}

	/**
	 * Removes only the first local ring with this rid and schedules a save only when one was
	 * found.
	 */
	private void deleteRingLocally(String rid) {
		AppLog.debug(logTag, "delete from local data, rid:" + rid);
		Iterator<RingData> it = localRingList.iterator();
		while (it.hasNext()) {
			RingData data = it.next();
			if (data.rid.equals(rid)) {
				AppLog.debug(logTag, "found in local, delete success");
				localRingList.remove(data);
				saveLocalRingListInBackground();
				// Leaving the loop right after list.remove keeps the iterator from being used on a
				// modified list, which would throw ConcurrentModificationException.
				break;
			}
		}
		// The SQLite delete runs even when the rid was not in the local list.
		dbHelper.deleteByRid(rid);
	}

	/**
	 * rid may be one rid or several joined by "|", as built in removeRings.
	 */
	private void deleteRingOnline(final String rid) {
		if (!ModuleRegistry.getUserInfoMgr().isLoggedIn()) { // 没有登陆，就不删除了
			return;
		}
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ApiUrls.delUserFavorite(rid);
			}
		});
	}

	/**
	 * 向收藏中添加一个Data
	 */
	public boolean addRing(RingData data) {
		// A rid already in favoriteRingList (case-sensitive match) returns true with no changes,
		// no save and no notification.
		synchronized (logTag) {
			for (RingData ringData : favoriteRingList) {
				if (ringData.rid.equals(data.rid)) {
					// 已经包含了，那么直接返回
					return true;
				}
			}
			// When the lists are aliases, this add also puts the ring into localRingList.
			boolean isSuccess = favoriteRingList.add(data);
			appendRingLocally(data);
			appendRingOnline(data);
			notifyListChanged();
			return isSuccess;
		}
	}

	private void appendRingLocally(RingData data) {
		AppLog.debug(logTag, "append to local data, name:" + data.name);
		// Adding only when the lists are distinct keeps the ring from appearing twice in a shared
		// list.
		if (favoriteRingList != localRingList) {
			localRingList.add(data);
		}
		dbHelper.insertRing(data);
		saveLocalRingListInBackground();
	}

	private void appendRingOnline(final RingData ring) {
		// Signed-out adds stay local and are uploaded later, when a fetch merges local rings
		// missing online.
		if (!ModuleRegistry.getUserInfoMgr().isLoggedIn()) { // 未登录时不同步到服务器
			return;
		}

		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				AppLog.debug(logTag, "append to online data, name:" + ring.name);
				ApiUrls.addUserFavorite(ring.rid);
			}
		});
	}

	/**
	 * Notifies list-data observers with position 0 for any change.
	 */
	private void notifyListChanged() {
		ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverHub.ObserverCallback<RingItemObserver>() {
			@Override
			public void call() {
				observer.onItemChanged(UserFavoriteManager.this, 0);
			}
		});
	}

	@Override
	public boolean isLoading() {
		// The list is fully loaded by initFavoriteData and fetches, so loading, paging and refresh
		// are no-ops.
		return false;
	}

	public RingData getRing(int index) {
		if (index >= 0 && index < favoriteRingList.size()) {
			return favoriteRingList.get(index);
		} else {
			return null;
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void loadMore() {

	}

	@Override
	public ListTypes.ListType getSourceType() {
		return ListTypes.ListType.list_user_favorite;
	}

	/**
	 * Opens and closes the database around each single statement; errors never reach the caller.
	 */
	private class FavoriteDbHelper extends SQLiteOpenHelper {

		private final String logTag = FavoriteDbHelper.class.getSimpleName();

		public FavoriteDbHelper(Context context, String name, CursorFactory factory, int version) {
			super(context, name, factory, version);
			createTable();
		}

		/**
		 * The schema hooks are empty: another helper of the shared database may have created it, so
		 * user_ring_table is created here when it is missing.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		private void createTable() {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				db.execSQL("CREATE TABLE IF NOT EXISTS user_ring_table (id INTEGER PRIMARY KEY AUTOINCREMENT, rid VARCHAR, name VARCHAR, artist VARCHAR, duration INTEGER, score INTEGER, play_count INTEGER, cailing_id VARCHAR, cailing_valid_date VARCHAR, has_media INTEGER, singer_id VARCHAR, price INTEGER);");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}

		public void insertRing(RingData data) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				// Text values go through sqlEscapeString, which quotes them and escapes embedded
				// quotes; numeric values are inserted as decimal text.
				String stmt = "insert into user_ring_table (rid, name, artist, duration, score, play_count, cailing_id, cailing_valid_date, has_media, singer_id, price)"
						+ "VALUES ("
						+ DatabaseUtils.sqlEscapeString(data.rid)
						+ ","
						+ DatabaseUtils.sqlEscapeString(data.name)
						+ ","
						+ DatabaseUtils.sqlEscapeString(data.artist)
						+ ","
						+ Integer.toString(data.duration)
						+ ","
						+ Integer.toString(data.score)
						+ ","
						+ Integer.toString(data.playCount)
						+ ","
						+ DatabaseUtils.sqlEscapeString(data.cmccId)
						+ ","
						+ DatabaseUtils.sqlEscapeString(data.cmccValidDate)
						+ "," + Integer.toString(data.cmccState) + "," + DatabaseUtils.sqlEscapeString(data.singerId) + "," + Integer.toString(data.price) + ");";
				db.execSQL(stmt);
			} catch (Exception errorWhileAddingData) {
				// A failed insert is dropped silently, while a failed delete below prints its
				// stack trace.
				return;
			} finally {
				if (db != null)
					db.close();
			}
		}

		public void deleteByRid(String rid) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				// Deletes every row with this rid; a "|"-joined string matches no single row.
				String stmt = "delete from user_ring_table where rid=" + DatabaseUtils.sqlEscapeString(rid);
				db.execSQL(stmt);
			} catch (Exception errorWhileDeletingData) {
				errorWhileDeletingData.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
