/*
 * Keeps the user's collected items in memory and mirrors them to an XML file on disk. load reads
 * the file on a background task, creating an empty file if none exists. It then swaps in the
 * parsed list, keeping any items added before it finished, sets loaded and posts a list-loaded
 * event to user-ring observers. addItem and removeItems change the list under lock, post an
 * item-changed event and queue saveToFile on the executor, which takes the same lock while it
 * rewrites the whole file; a save queued before load has finished writes nothing. The ListSource
 * paging methods do nothing because the whole list is held locally.
 */
package com.melnodex.favorite;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.bean.Collect;
import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.RingList;
import com.melnodex.base.bean.ListTypes;
import com.melnodex.base.bean.RingListResult;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.RingItemObserver;
import com.melnodex.callbacks.RingListObserver;
import com.melnodex.util.DataParser;
import com.melnodex.util.DirManager;
import com.melnodex.util.TaskExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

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

public class CollectRingList implements RingList {

	private boolean loaded;
	/**
	 * Path of the backing XML file, read by load and overwritten in full by every saveToFile that
	 * runs after load has finished.
	 */
	private String filePath = DirManager.getFilePath(4);
	/**
	 * Zero-length array used only as a monitor; it guards items during add, remove and
	 * serialization, so a save never sees a half-applied change.
	 */
	private final byte[] lock = new byte[0];
	/**
	 * Replaced by load with the parsed list plus any items added before the load finished; if the
	 * file is missing or does not parse, it keeps whatever was added so far.
	 */
	private ArrayList<Collect> items = new ArrayList<Collect>();

	private DownloadStateObserver listener = new DownloadStateObserver() {

		@Override
		public void onDownloadState(int state) {

		}

		@Override
		public void onDownloadFinished(int platform, boolean success, String message,
				String data) {

		}

		@Override
		public void onDownloadFailed(int state) {

		}
	};

	@Override
	public ListTypes.ListType getSourceType() {
		return ListTypes.ListType.list_user_collect;
	}

	@Override
	public String getTitle() {
		return "user_collect";
	}

	@Override
	public Object getItem(int pos) {
        // Delegates to getCollect, so an out-of-range position yields null rather than an exception.
        return getCollect(pos);
	}

	/**
	 * Becomes true once load's background task ends, even when the file was missing or failed to
	 * parse.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public void refresh() {

	}

	/**
	 * Always false: there is no incremental fetch, since load reads the whole file in one pass.
	 */
	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void loadMore() {

	}

	/**
	 * Returns at once; the file is read on the executor and observers learn of completion through
	 * the posted onListLoaded event.
	 */
	public void load() {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				File file = new File(filePath);
				synchronized (lock) {
				boolean pending = !items.isEmpty();
				// A missing file is created empty so later loads and saves find it; the list then
				// holds only items added before the load finished.
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					RingListResult<Collect> parsed = DataParser.parseCollectsFromFile(filePath);
					if (parsed != null) {
						for (Collect added : items) {
							if (!containsId(parsed.items, added.id)) {
								parsed.items.add(added);
							}
						}
						items = parsed.items;
						AppLog.debug("CollectRingList",
								"user collect size:" + items.size());
					} else {
						AppLog.error("CollectRingList",
								"read user collect file, return null");
					}
				}
				// Set on every path, so readiness checks see this list as loaded even after a
				// parse failure.
				loaded = true;
				if (pending) {
					saveAsync();
				}
				}
				ObserverHub.getInstance().post(
						ObserverType.OBSERVER_USER_RING,
						new ObserverHub.ObserverCallback<RingListObserver>() {
							@Override
							public void call() {
								// The tag matches the collect type string the manager uses to look
								// this list up.
								observer.onListLoaded(0, null, "collect_ring_list");
							}
						});
			}
		});
	}

	private static boolean containsId(ArrayList<Collect> list, String id) {
		for (Collect item : list) {
			if (item.id.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Items are unique by id: if an item with the same id is already present, the method returns
	 * true without notifying or saving. Otherwise it appends the item, notifies and schedules a
	 * save. The result is true in both cases.
	 */
	public boolean addItem(Collect collect) {
		boolean newCollect = false;
		synchronized (lock) {
			if (containsId(items, collect.id)) {
				return true;
			}

			newCollect = true;
			items.add(collect);

			notifyListChanged();
			// 修改后存文件
			saveAsync();
		}

		return newCollect;
	}

	/**
	 * indices are positions in the current list. Items are gathered first and then removed by
	 * object, because removing by position would shift later indices: removing {0, 2} from [a, b,
	 * c] takes a and c and leaves [b]. A null or empty collection returns false without notifying
	 * or saving.
	 */
	public boolean removeItems(Collection<Integer> indices) {
        if (indices == null || indices.size() == 0) {
            return false;
        }
		boolean hasRemoved = false;
		synchronized (lock) {
            ArrayList<Collect> toRemove = new ArrayList<Collect>();
            for (Integer index : indices) {
                toRemove.add(items.get(index));
            }
			for (Collect item : toRemove) {
				items.remove(item);
				hasRemoved = true;
			}

			// Notification and save run whenever indices was non-empty.
			notifyListChanged();
			// 修改后存文件
			saveAsync();
		}
		return hasRemoved;
	}

	/**
	 * Lets list-data observers refresh their views of this source after every add or removal.
	 */
	private void notifyListChanged() {
		ObserverHub.getInstance().post(ObserverType.OBSERVER_LIST_DATA,
				new ObserverHub.ObserverCallback<RingItemObserver>() {
					@Override
					public void call() {
						observer.onItemChanged(CollectRingList.this, 0);
					}
				});
	}

	/**
	 * Runs the save off the caller's thread; saveToFile takes lock again, so a save queued from
	 * inside addItem's synchronized block waits until that block exits.
	 */
	private void saveAsync() {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				saveToFile();
			}
		});
	}

	/**
	 * Rebuilds the whole document from items on each call made after load has finished: a root
	 * list element with a num count attribute and one collect element per item. Returns false at
	 * once before load has finished; otherwise true only when the transform completes, and any
	 * exception is printed and yields false.
	 */
	private boolean saveToFile() {
		boolean succ = false;
		synchronized (lock) {
			if (!loaded) {
				return false;
			}
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Document doc = null;
			try {
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
				Element list = doc.createElement("list");
				list.setAttribute("num",
						String.valueOf(items.size()));
				doc.appendChild(list);

				for (int i = 0; i < items.size(); ++i) {
					Collect item = items.get(i);
					Element collectElement = doc.createElement("collect");
					collectElement.setAttribute("title", item.title);
					collectElement.setAttribute("content", item.content);
					collectElement.setAttribute("artist", item.artist);
					collectElement.setAttribute("time", item.time);
					collectElement.setAttribute("pic", item.pic);

					collectElement.setAttribute("id", item.id);

					// The boolean isNew is stored as "true" or "false", the form DataParser.fillCollect reads.
					collectElement.setAttribute("isnew", String.valueOf(item.isNew));
					collectElement.setAttribute("fav", item.fav);
					list.appendChild(collectElement);
				}
				TransformerFactory tfactory = TransformerFactory.newInstance();
				Transformer serializer;

				serializer = tfactory.newTransformer();

				// 设置输出属性
				serializer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				serializer.setOutputProperty(OutputKeys.INDENT, "yes");
				serializer.setOutputProperty(OutputKeys.STANDALONE, "yes");
				serializer.setOutputProperty(OutputKeys.METHOD, "xml");
				// Serializes from the root element as indented UTF-8 XML.
				DOMSource source = new DOMSource(doc.getDocumentElement());

				// Opening the stream truncates the existing file before the new content is
				// written.
				FileOutputStream fos = new FileOutputStream(new File(filePath));
				try {
					StreamResult result = new StreamResult(fos);
					serializer.transform(source, result);
				} finally {
					fos.close();
				}
				succ = true;
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return succ;
	}

	/**
	 * Bounds-checked access: returns null for a negative or too-large index, for example index 3
	 * on a three-item list.
	 */
	public Collect getCollect(int index) {
		if (index < 0 || index >= items.size())
			return null;
		return items.get(index);
	}

}
