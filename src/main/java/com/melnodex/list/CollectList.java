/*
 * Loads a paged server list of Collect entries, 25 per page, into memory. A fresh cache file
 * serves the first page in place of the network. refresh() chooses between the first page and the
 * next one and runs the load on TaskExecutor. The loader reports back only through handler
 * messages, and handleMessage alone merges pages into items, sets hasMore and loading, saves
 * network data to CollectListCache and notifies every RingItemObserver of the result code.
 */
package com.melnodex.list;

import com.melnodex.util.DeviceInfo;
import android.os.Handler;
import android.os.Message;

import com.melnodex.base.bean.Collect;
import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.RingList;
import com.melnodex.base.bean.ListTypes;
import com.melnodex.base.bean.RingListResult;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.RingItemObserver;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.util.DataParser;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class CollectList implements RingList {

	/**
	 * The file is named collect_<listId>.tmp, giving each listId a separate cache.
	 */
	private CollectListCache cache = null;
	private boolean hasMore = true;
	private boolean loading = false;
	private boolean loadFailed = false;
	/**
	 * Only network loads set this, so data that came from the cache is not saved again.
	 */
	private boolean needsSave = false;
	
	/**
	 * Runs on the Looper of the constructing thread. Code 0 carries a RingListResult<Collect>,
	 * code 1 is a failed first page and code 2 is a failed later page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://获取数据成功
				RingListResult<Collect> rlr = (RingListResult<Collect>) msg.obj;
				if (rlr != null) {
					AppLog.debug("RingList", "new obtained list data size = " + rlr.items.size());
					if (items == null) {
						items = rlr.items;
					}
					else {
						items.addAll(rlr.items);
					}
					hasMore = rlr.hasMore;
					// After the merge the result holds the whole list, so save() writes every page
					// loaded so far.
					rlr.items = items;
					
					// The file is never written for an empty list, and the flag stays set until a
					// save happens.
					if (needsSave && items.size() > 0) {
						cache.save(rlr);
						needsSave = false;
					}
				}
				loading = false;
				loadFailed = false;
				break;
			case 1://刷新失败
			case 2://加载更多失败
				loading = false;
				loadFailed = true;
				break;
			default:
				break;
			}
			// Every message, success or failure, ends in one onItemChanged call per observer, with
			// this list and the code.
			final int what = msg.what;
			ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverHub.ObserverCallback<RingItemObserver>() {

				@Override
				public void call() {
					observer.onItemChanged(CollectList.this, what);
				}

			});
		}
	};
	
	private ArrayList<Collect> items = new ArrayList<Collect>();
	private String listId = null;

	@Override
	public Object getItem(int pos){
		return getCollect(pos);
	}
	
	public CollectList(String listId) {
		cache = new CollectListCache("collect_" + listId + ".tmp");
		this.listId = listId;
	}

	@Override
	public String getTitle() {
		return "collect";
	}

	@Override
	public void refresh() {
		if (items == null || items.size() == 0) {
			loading = true;
			loadFailed = false;
			TaskExecutor.execute(new Runnable() {
				public void run() {
					loadFirstPage();
				}
			});
		} else if (hasMore) {
			loading = true;
			loadFailed = false;
			TaskExecutor.execute(new Runnable() {
				public void run() {
					loadNextPage();
				}
			});
		}
	}

	private void loadFirstPage() {
		// A fresh cache file with at least one item answers the first page. A stale or empty
		// cache, or one that fails to load, falls through to the network.
		if (!cache.isCacheExpired(4)) {
			AppLog.debug("CollectList", "CollectList: cache is available! Use Cache!");
			RingListResult<Collect> rlr = cache.load();
			if (rlr != null) {
				if (rlr.items != null && rlr.items.size() > 0) {
					AppLog.debug("CollectList", "RingList: Read RingList Cache Success!");
					Message msg = handler.obtainMessage(0, rlr);
					handler.sendMessage(msg);
					return;
				}
			}
		}
		AppLog.debug("CollectList", "RingList: cache is out of date or read cache failed!");

		// 从网络读取数据,传递一个0,我们需要的是page.
		String data = requestPage(0);
		// Only null counts as a network failure here. An empty string goes on to the parser, and a
		// null from the parser then sends code 1.
		if (data == null) {
			AppLog.debug("CollectList", "RingList: httpGetRingList Failed!");
			handler.sendEmptyMessage(1);// httpGetRingList 失败
		} else {
			InputStream is = new ByteArrayInputStream(data.getBytes());
			RingListResult<Collect> rlr = DataParser.parseCollects(is);
			if (rlr != null) {
				AppLog.debug("CollectList", "list data size = " + rlr.items.size());
				AppLog.debug("CollectList", "RingList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
				needsSave = true;
				Message msg = handler.obtainMessage(0, rlr);
				handler.sendMessage(msg);
			}
			else {
				AppLog.debug("CollectList", "RingList: Read from network Success, but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
				handler.sendEmptyMessage(1);
			}
		}
	}

	private void loadNextPage() {
		AppLog.debug("CollectList", "retrieving more data, list size = " + items.size());
		// The next page index is the item count divided by 25, counting from 0: 25 items ask for
		// page 1 and 75 ask for page 3.
		int page = items.size() / 25;
		String data = requestPage(page);
		if (data == null) {
			handler.sendEmptyMessage(2);// 下一页加载失败
		} else {
			RingListResult<Collect> rlr;
			try {
				InputStream is = new ByteArrayInputStream(data.getBytes());
				rlr = DataParser.parseCollects(is);
			} catch (ArrayIndexOutOfBoundsException e) {
				rlr = null;
				DeviceInfo.reportError("parse ringlist error! ArrayIndexOutOfBoundsException. "
						+ new String(data));
			}

			if (rlr != null) {
				AppLog.debug("RingList", "list data size = " + rlr.items.size());
				needsSave = true;
				Message msg = handler.obtainMessage(0, rlr);
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	private String requestPage(int page) {
        StringBuilder sb = new StringBuilder();
        sb.append("&page=").append(page)
          .append("&pagesize=").append(25)
          .append("&listid=").append(listId);
		return ApiUrls.callServerMethod("&type=getcollects",
				sb.toString());
	}

	@Override
	public void loadMore() {
		// 分页由refresh()处理
	}

	@Override
	public void retrieveData() { // the first page of an empty list, else the next one: refresh() here
		refresh();
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public boolean hasMore() {
		return hasMore;
	}

	/**
	 * Out-of-range positions, negative ones included, give null.
	 */
	public Collect getCollect(int pos) {
		if (pos >= 0 && pos < items.size()) {
			return items.get(pos);
		}

		return null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListTypes.ListType getSourceType() {
		return ListTypes.ListType.list_collect;
	}

}
