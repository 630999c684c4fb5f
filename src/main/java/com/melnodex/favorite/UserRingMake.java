/*
 * Keeps the list of rings the user has made: it loads them from an XML file on a background task,
 * merges them with the user's online list when logged in, and writes the list back after every
 * change. Loaded or merged lists are handed to ObserverHub.post, and the rings field is replaced
 * only inside that callback, after which list observers are told. Two listeners, attached by
 * registerObservers, react to login or logout and to upload progress by updating matching entries
 * in place. Entries are matched by tag, which holds the local file path and is empty for rings
 * that exist only online. The list is kept newest first by make date.
 */
package com.melnodex.favorite;

import com.melnodex.util.DeviceInfo;
import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.RingList;
import com.melnodex.base.bean.ListTypes;
import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingListResult;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.RingDataListObserver;
import com.melnodex.callbacks.RingItemObserver;
import com.melnodex.callbacks.RingListObserver;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.util.DataParser;
import com.melnodex.util.DirManager;
import com.melnodex.util.IntParser;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UserRingMake implements RingList {
	private static final String	TAG			= UserRingMake.class.getSimpleName();
	private static final String	dataFilePath	= DirManager.getFilePath(2);
	/**
	 * Selected positions read from the root element of the file and written back unchanged; -1
	 * means none and is restored whenever the file fails to parse.
	 */
	private int					phoneSelect		= -1;
	private int					alarmSelect		= -1;
	private int					notificationSelect	= -1;
	/**
	 * Becomes true only inside the posted callback of initRings, after the loaded list has been
	 * installed.
	 */
	private boolean				loaded;

	/**
	 * Listener for user-centre events. A successful finish while logged in triggers an online fetch. A
	 * failure drops every ring with an empty tag, saves, and tells list observers.
	 */
	private DownloadStateObserver	userCenterListener			= new DownloadStateObserver() {

																	@Override
																	public void onDownloadFinished(int platform,
																									boolean success, String message, String data) {
																		if (success) {
																			AppLog.debug(TAG, "登录成功，准备更新录制铃声数据");
																			if (ModuleRegistry.getUserInfoMgr().isLoggedIn())
																				fetchOnlineRings();
																		}
																	}

																	@Override
																	public void onDownloadFailed(int loginType) {
																		AppLog.debug(TAG, "退出登录，移除线上数据");
																		removeEmptyRings();
																		saveRingsAsync();
																		ObserverHub.getInstance().notifyObservers(
																										ObserverType.OBSERVER_LIST_DATA,
																										new ObserverHub.ObserverCallback<RingItemObserver>() {
																											@Override
																											public void call() {
																												observer.onItemChanged(
																																UserRingMake.this,
																																0);
																											}
																										});
																	}

																	@Override
																	public void onDownloadState(int nState) {
																	}

																};

	/**
	 * Tracks upload progress by matching the event's tag against each local ring's tag and
	 * stopping at the first match. A removed event marks the ring as finished (makeState 100,
	 * makeType 1) and copies the rid the server assigned, then notifies and saves. An insert
	 * stores the reported progress in makeState. An update resets makeState to -1.
	 */
	private RingDataListObserver	ringUploadListener	= new RingDataListObserver() {
															@Override
															public void onRingDataUpdated(RingData ring) {
																for (int i = 0; i != rings.size(); ++i) {
																	MakeRingData data = (MakeRingData) rings.get(i);
																	if (data.localPath.equals(((MakeRingData) ring).localPath)) {
																		data.makeState = -1;
																		data.makeType = 0;
																		break;
																	}
																}
															}

															@Override
															public void onRingDataRemoved(RingData ring) {
																for (int i = 0; i != rings.size(); ++i) {
																	MakeRingData data = (MakeRingData) rings.get(i);
																	if (data.localPath.equals(((MakeRingData) ring).localPath)) {
																		data.makeState = 100;
																		data.makeType = 1;
																		data.rid = ring.rid;
																		break;
																	}
																}
																notifyRingsChanged();
																saveRingsAsync();
															}

															@Override
															public void onRingDataAdded(RingData ring) {
															}

															@Override
															public void onRingDataInserted(RingData ring, int progress) {
																for (int i = 0; i != rings.size(); ++i) {
																	MakeRingData data = (MakeRingData) rings.get(i);
																	if (data.localPath.equals(((MakeRingData) ring).localPath)) {
																		data.makeState = progress;
																		data.makeType = 0;
																		break;
																	}
																}
															}
														};
	/**
	 * Ordered newest first; every element is a MakeRingData, since the upload listener, saveRings
	 * and the remove methods all cast without checking.
	 */
	private ArrayList<RingData>		rings;

	/**
	 * data of user make rings
	 */
	public UserRingMake() {
		AppLog.debug(TAG, "UserRingMake initializer.");
		rings = new ArrayList<RingData>();
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * init user make rings, when the data ready, UI should refresh
	 */
	public void initRings() {
	    // The login state is read here on the calling thread, before the task starts, so the task
	    // decides whether to fetch with the state as it was when this method was called.
	    AppLog.info(TAG, "begin init makering data");
		final boolean loggedIn = ModuleRegistry.getUserInfoMgr().isLoggedIn();
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<RingData> list = readRingFile();
				ObserverHub.getInstance().post(new ObserverHub.EventAction() {
					@Override
					public void run() {
						// readRingFile returns null only when the file did not exist, so the
						// current list is then kept as it is; loaded is still set and observers
						// are still told.
						if (list != null)
							rings = list;
						loaded = true;
						// The online merge starts only here, after the loaded list has been
						// installed.
						if (loggedIn)
							fetchOnlineRings();
						ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING, new ObserverHub.ObserverCallback<RingListObserver>() {
							@Override
							public void call() {
								observer.onListLoaded(0, null, "make_ring_list");
							}
						});
					}
				});

			}
		});
		
		AppLog.info(TAG, "end init makering data");
	}

	/**
	 * Both listeners stay attached until unregisterObservers removes them with the same event
	 * types and instances.
	 */
	public void registerObservers() {
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userCenterListener);
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_RING_UPLOAD, ringUploadListener);
	}

	public void unregisterObservers() {
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userCenterListener);
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_RING_UPLOAD, ringUploadListener);
	}

	@Override
	public String getTitle() {
		return "user_make";
	}

	public int getRingCount() {
		return rings.size();
	}

	public boolean hasRing(String rid) {
		// Locks this object, like the other list methods, and compares rids ignoring case.
		synchronized (this) {
			for (int i = 0; i < rings.size(); i++) {
				if (rid.equalsIgnoreCase(rings.get(i).rid)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Parses the root element's three selection attributes, then builds one MakeRingData from each
	 * ring element. A missing file is created empty and yields null. A missing or non-numeric
	 * selection attribute throws NumberFormatException, which the outer catch handles by resetting
	 * the selections and returning the rings collected so far, none at that point. The result is
	 * sorted newest first.
	 */
	private synchronized ArrayList<RingData> readRingFile() {
		File file = new File(dataFilePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		AppLog.debug(TAG, "UserRingMake: read begin");
		ArrayList<RingData> newrings = new ArrayList<RingData>();
		boolean fileErr = false;
		try {
			FileInputStream fis = new FileInputStream(dataFilePath);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc;
			try {
				doc = builder.parse(fis);
			} finally {
				fis.close();
			}
			Element ringList = doc.getDocumentElement();
			// A missing attribute gives an empty string, which Integer.parseInt rejects, so the
			// outer catch resets all three selections to -1.
			phoneSelect = Integer.parseInt(ringList.getAttribute("phone_sel"));
			alarmSelect = Integer.parseInt(ringList.getAttribute("alarm_sel"));
			notificationSelect = Integer.parseInt(ringList.getAttribute("notification_sel"));
			NodeList nl = ringList.getElementsByTagName("ring");

			for (int i = 0; i < nl.getLength(); i++) {
				NamedNodeMap atts = nl.item(i).getAttributes();
				MakeRingData data = new MakeRingData();

				data.name = DeviceInfo.getStringAttr(atts, "name");
				data.artist = DeviceInfo.getStringAttr(atts, "artist");

				// A bad number in a single ring's duration, score or play count becomes 0 and does
				// not abort the rest of the file.
				try {
					data.duration = Integer.parseInt(DeviceInfo.getStringAttr(atts, "duration"));
				}
				catch (NumberFormatException e) {
					data.duration = 0;
				}
				try {
					data.score = Integer.parseInt(DeviceInfo.getStringAttr(atts, "score"));
				}
				catch (NumberFormatException e) {
					data.score = 0;
				}
				try {
					data.playCount = Integer.parseInt(DeviceInfo.getStringAttr(atts, "playcnt"));
				}
				catch (NumberFormatException e) {
					data.playCount = 0;
				}
				data.cmccId = DeviceInfo.getStringAttr(atts, "cid");
				data.cmccValidDate = DeviceInfo.getStringAttr(atts, "valid");
				data.singerId = DeviceInfo.getStringAttr(atts, "singerId");
				// Missing or unparsable values fall back to 200 or 0 through parseIntOrDefault and
				// never throw.
				data.price = IntParser.parseInt((DeviceInfo.getStringAttr(atts, "price")), 200);
				data.cmccState = IntParser.parseInt((DeviceInfo.getStringAttr(atts, "hasmedia")), 0);
				data.ctccId = DeviceInfo.getStringAttr(atts, "ctcid");
				data.ctccValidDate = DeviceInfo.getStringAttr(atts, "ctvalid");
				data.ctPrice = IntParser.parseInt((DeviceInfo.getStringAttr(atts, "ctprice")), 200);
				data.ctccState = IntParser.parseInt((DeviceInfo.getStringAttr(atts, "cthasmedia")), 0);
				data.localPath = DeviceInfo.getStringAttr(atts, "localPath");
				data.makeName = DeviceInfo.getStringAttr(atts, "makeDate");
				try {
					// The makeType attribute goes into makeTime and the upload attribute into
					// makeType, the same mapping saveRings uses in reverse. An empty value counts
					// as "0".
					String strMakeType = DeviceInfo.getStringAttr(atts, "makeType");
					String strUpload = DeviceInfo.getStringAttr(atts, "upload");
					if (strMakeType.equals(""))
						strMakeType = "0";
					data.makeTime = Integer.parseInt(strMakeType);
					if (strUpload.equals(""))
						strUpload = "0";
					data.makeType = Integer.parseInt(strUpload);
				}
				catch (NumberFormatException e) {
					data.makeTime = 0;
					data.makeType = 0;
					e.printStackTrace();
				}
				data.rid = DeviceInfo.getStringAttr(atts, "rid");
				data.bdUrl = DeviceInfo.getStringAttr(atts, "bdurl");


				newrings.add(data);
			}
			HashMap<String, String> props = new HashMap<String, String>();
			// Reports how many rings were parsed from the file.
			DeviceInfo.onEventWithDuration(RingDDApp.getContext(), "MAKE_RING_NUM", props, newrings.size());
			AppLog.debug(TAG, "read " + getRingCount() + " rings.");
		}
		catch (FileNotFoundException e) {
			fileErr = true;
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			fileErr = true;
			e.printStackTrace();
		}
		catch (SAXException e) {
			fileErr = true;
			e.printStackTrace();
		}
		catch (IOException e) {
			fileErr = true;
			e.printStackTrace();
		}
		catch (NumberFormatException e) {
			fileErr = true;
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			fileErr = true;
			e.printStackTrace();
		}

		if (fileErr) {
			phoneSelect = -1;
			alarmSelect = -1;
			notificationSelect = -1;
		}

		if (newrings.size() > 1)
			sortByMakeDate(newrings);

		return newrings;
	}

	/**
	 * Hands saveRings to TaskExecutor so the caller does not wait on file I/O. Because saveRings
	 * is synchronized, a save runs only while no other synchronized method of this object is
	 * running.
	 */
	private void saveRingsAsync() {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				saveRings();
			}
		});
	}

	/**
	 * Rebuilds the whole document from the current list and overwrites the file, so the file
	 * always mirrors memory at the time of the save. Only the attributes set below are written;
	 * the other attributes readRingFile reads are absent in a file written here and come back as
	 * their defaults. Returns false on any exception.
	 */
	private synchronized boolean saveRings() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element list = doc.createElement("list");
			// The num attribute is written here, but readRingFile never reads it; it counts the
			// ring elements instead.
			list.setAttribute("num", String.valueOf(rings.size()));
			list.setAttribute("phone_sel", "" + phoneSelect);
			list.setAttribute("alarm_sel", "" + alarmSelect);
			list.setAttribute("notification_sel", "" + notificationSelect);
			doc.appendChild(list);
			for (int i = 0; i < rings.size(); i++) {
				MakeRingData data = (MakeRingData) rings.get(i);
				Element ringElement = doc.createElement("ring");
				ringElement.setAttribute("name", data.name);
				ringElement.setAttribute("artist", data.artist);
				ringElement.setAttribute("duration", String.valueOf(data.duration));
				ringElement.setAttribute("score", String.valueOf(data.score));
				ringElement.setAttribute("playcnt", String.valueOf(data.playCount));

				ringElement.setAttribute("rid", data.rid);
				ringElement.setAttribute("bdurl", data.bdUrl);

				ringElement.setAttribute("localPath", data.localPath);
				ringElement.setAttribute("makeType", String.valueOf(data.makeTime));
				ringElement.setAttribute("makeDate", data.makeName);
				ringElement.setAttribute("upload", String.valueOf(data.makeType));

				list.appendChild(ringElement);
			}

			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			tf.setOutputProperty(OutputKeys.INDENT, "yes");
			tf.setOutputProperty(OutputKeys.STANDALONE, "yes");
			tf.setOutputProperty(OutputKeys.METHOD, "xml");

			DOMSource source = new DOMSource(doc.getDocumentElement());
			FileOutputStream fos = new FileOutputStream(new File(dataFilePath));

			try {
				StreamResult result = new StreamResult(fos);
				tf.transform(source, result);
			} finally {
				fos.close();
			}
			return true;
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (TransformerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The indices refer to the current list and are all resolved to objects before anything is
	 * removed, so earlier removals cannot shift later indices. The rids that are not empty are
	 * sent to the server in one call, joined with "|"; for example rids "a", "" and "b" build
	 * "a|b|", and the trailing bar is then trimmed to give "a|b". Local files are deleted while
	 * the list is walked, and any error is ignored.
	 */
	public synchronized boolean removeRings(Collection<Integer> indices) {
		ArrayList<MakeRingData> toremoves = new ArrayList<MakeRingData>();

		StringBuilder builder = new StringBuilder();

		int index;
		for (Integer in : indices)
		{
			index = in;
			toremoves.add((MakeRingData)rings.get(index));
			if (!((MakeRingData)rings.get(index)).rid.equals("")) {
				builder.append((rings.get(index)).rid).append("|");
			}
			try {
				File file = new File(((MakeRingData) rings.get(index)).localPath);
				if (file.exists())
					file.delete();
			} catch (Exception e) {}
		}

		if (builder.toString().endsWith("|"))
			builder.deleteCharAt(builder.length() - 1);

		// Skipped when no ring had a rid.
		if (builder.length() > 0)
			ApiUrls.deleteUserRing(builder.toString());

		rings.removeAll(toremoves);

		notifyRingsChanged();
		saveRingsAsync();

		return true;
	}

	/**
	 * Out-of-range indices return false and change nothing. Otherwise the local file is deleted,
	 * the server delete is sent with the ring's rid unless it is empty, and then the entry is
	 * removed, observers are notified and the list is saved.
	 */
	public synchronized boolean removeRingAt(int index) {
		if (index < rings.size() && index >= 0) {
			try{
				File file = new File(((MakeRingData) rings.get(index)).localPath);
				if (file.exists())
					file.delete();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			if (!(rings.get(index)).rid.equals(""))
				ApiUrls.deleteUserRing((rings.get(index)).rid);
			rings.remove(index);
			notifyRingsChanged();
			saveRingsAsync();
			return true;
		}
		return false;

	}

	/**
	 * Every list change in this class ends with this broadcast to list-data observers, passing
	 * position 0 and this object as the source.
	 */
	private synchronized void notifyRingsChanged() {
		ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverHub.ObserverCallback<RingItemObserver>() {
			@Override
			public void call() {
				observer.onItemChanged(UserRingMake.this, 0);
			}
		});
	}

	/**
	 * Inserts the new ring at the front, which keeps the newest-first order without sorting again.
	 */
	public synchronized boolean addRing(MakeRingData ring) {
		ArrayList<RingData> toAdd = new ArrayList<RingData>();
		toAdd.add(ring);
		boolean ret = rings.addAll(0, toAdd);
		notifyRingsChanged();
		saveRingsAsync();
		return ret;
	}

	/**
	 * Removes the entries that have no local file, that is, the ones that came only from the
	 * online list.
	 */
	private synchronized void removeEmptyRings() {
		MakeRingData data;
		for (Iterator<RingData> it = rings.iterator(); it.hasNext();) {
			data = (MakeRingData) it.next();
			if (data.localPath.equals("")) {
				it.remove();
			}
		}
	}

	/**
	 * Builds a new list out of copies. It first takes every local ring that has a file. Then, for
	 * each online ring, it copies the local entry with the same rid if that entry has no file; if
	 * that entry has a file it is already included, and if no local entry matches, the online ring
	 * is copied. Example: local A (file, rid 1), B (no file, rid 2) and C (no file, rid 4), with
	 * online rids 1, 2 and 3, give A, B and the online ring 3; C is dropped because it is no
	 * longer online.
	 */
	private synchronized ArrayList<RingData> mergeRings(ArrayList<MakeRingData> onlineRings) {
		ArrayList<RingData> merged = new ArrayList<RingData>();
		for (RingData ring : rings) {
			if (!ring.localPath.equals("")) {
				MakeRingData copy = new MakeRingData();
				copy.copyFrom(ring);
				merged.add(copy);
			}
		}
		for (RingData ring : onlineRings) {
			boolean onlineItemExist = false;
			for (RingData localRing : rings) {
				//find local online data
				if (ring.rid.equals(localRing.rid)) {
					if (((MakeRingData) localRing).localPath.equals("")) {
						MakeRingData copy = new MakeRingData();
						copy.copyFrom(localRing);
						merged.add(copy);
					}
					onlineItemExist = true;
					break;
				}
			}
			if (!onlineItemExist) {
				MakeRingData copy = new MakeRingData();
				copy.copyFrom(ring);
				merged.add(copy);
			}
		}

		sortByMakeDate(merged);

		return merged;
	}

	/**
	 * Sorts newest first by parsing makeName with the pattern "yyyy-MM-dd HH:mm".
	 */
	private void sortByMakeDate(ArrayList<RingData> merged) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Collections.sort(merged, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareMakeDate((RingData) lhs, (RingData) rhs);
			}

			public int compareMakeDate(RingData lhs, RingData rhs) {
				MakeRingData mleft = (MakeRingData) lhs;
				MakeRingData mright = (MakeRingData) rhs;
				int ret = 0;
				long leftTime = parseMakeTime(sdf, mleft.makeName);
				long rightTime = parseMakeTime(sdf, mright.makeName);
				// The sign is inverted: if the left date is later, it is mapped to -1, so the
				// left ring sorts first. A date that cannot be parsed counts as the oldest.
				if (leftTime > rightTime)
					ret = -1;
				else if (leftTime != rightTime)
					ret = 1;

				return ret;
			}
		});
	}

	private static long parseMakeTime(SimpleDateFormat sdf, String makeName) {
		try {
			return sdf.parse(makeName).getTime();
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return Long.MIN_VALUE;
	}

	/**
	 * Downloads the online list and parses it, then merges it and installs the merged list inside
	 * a posted callback, notifies observers and saves. A null response stops here. Only
	 * ArrayIndexOutOfBoundsException is caught during parsing, and a null result is only logged.
	 */
	private void fetchOnlineRings() {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final String strRes = ApiUrls.getUserMakeRingList();
				if (strRes == null) {
					AppLog.error(TAG, "get user makering failed");
					return;
				}
				AppLog.debug(TAG, "获取线上数据成功");
				RingListResult results = null;
				try {
					results = DataParser.parseMakeRings(new ByteArrayInputStream(strRes.getBytes()));
				}
				catch (ArrayIndexOutOfBoundsException e) {
					AppLog.error(TAG, "parse user makering exception");
					e.printStackTrace();
				}
				if (results != null) {
					AppLog.debug(TAG, "解析线上数据成功，线上数据个数："+results.items.size());
					AppLog.debug(TAG, "准备merge数据");
					final ArrayList<MakeRingData> onlineRings = results.items;
					ObserverHub.getInstance().post(new ObserverHub.EventAction() {
						@Override
						public void run() {
							synchronized (UserRingMake.this) {
								final ArrayList<RingData> merged = mergeRings(onlineRings);
								if (merged != null)
									rings = merged;
							}
							AppLog.debug(TAG,"merge 完毕， 总共个数："+rings.size());
							ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverHub.ObserverCallback<RingItemObserver>() {
								@Override
								public void call() {
									observer.onItemChanged(UserRingMake.this, 0);
								}
							});
							saveRingsAsync();
						}
					});
				}
				else
				    AppLog.debug(TAG, "解析线上数据失败");
			}
		});

	}

	/**
	 * Returns null instead of throwing for any index outside the list.
	 */
	public RingData getRing(int index) {
		if (index < 0 || index >= rings.size())
			return null;
		return rings.get(index);
	}

	/**
	 * The ListSource accessors read the same list; this source never pages, and refresh and
	 * loadMore do nothing.
	 */
	@Override
	public Object getItem(int position) {
		return getRing(position);
	}

	@Override
	public int getCount() {
		return rings.size();
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public void refresh() {

	}

	@Override
	public void loadMore() {
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public ListTypes.ListType getSourceType() {
		return ListTypes.ListType.list_user_make;
	}

}
