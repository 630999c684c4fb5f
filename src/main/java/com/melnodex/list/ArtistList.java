/*
 * Pages a server list of Artist entries into memory, 25 per page. The first page comes from the
 * file cache while it is fresh, and otherwise from the network. refresh() picks a first-page or
 * next-page load and runs it on TaskExecutor. The loader posts a result code and the parsed page
 * to handler, which merges it into items, updates hasMore and loading, saves network data to
 * ArtistListCache and notifies each RingItemObserver. The loader thread and the handler thread
 * share items, hasMore, loading and needsSave.
 */
package com.melnodex.list;

import com.melnodex.util.DeviceInfo;
import android.os.Handler;
import android.os.Message;

import com.melnodex.base.bean.Artist;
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
import com.melnodex.util.StringUtils;
import com.melnodex.util.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ArtistList implements RingList {

	/**
	 * The cache file is named artist_<listId>.tmp, so each listId keeps its own file.
	 */
	private ArtistListCache cache = null;
	private boolean hasMore = true;
	private boolean loading = false;
	private boolean loadFailed = false;
	/**
	 * The loader sets this only for network pages, so the handler rewrites the file after fresh
	 * data but not after a page that was read from the cache.
	 */
	private boolean needsSave = false;
	
	/**
	 * Handler() binds to the Looper of the thread that builds this object, so every change to
	 * items happens on that thread. Codes: 0 carries a RingListResult, 1 means the first page
	 * failed and 2 means a later page failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://获取数据成功
				RingListResult<Artist> rlr = (RingListResult<Artist>) msg.obj;
				if (rlr != null) {
					AppLog.debug("RingList", "new obtained list data size = " + rlr.items.size());
					if (items == null) {
						items = rlr.items;
					}else {
						items.addAll(rlr.items);
					}
					hasMore = rlr.hasMore;
					// Points the result at the merged list, so the cache saves every page loaded
					// so far and not just the newest one.
					rlr.items = items;
					
					// An empty merged list is never written, and the flag is cleared only after a
					// save.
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
			// Observers get the raw code for every message, unknown codes included, so they can
			// tell success from either kind of failure.
			final int what = msg.what;
			ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverHub.ObserverCallback<RingItemObserver>() {
				@Override
				public void call() {
					observer.onItemChanged(ArtistList.this, what);
				}
			});
		}
	};
	
	private ArrayList<Artist> items = new ArrayList<Artist>();
	private String listId = null;
	@Override
	public Object getItem(int pos){
		return getArtist(pos);
	}

	public ArtistList(String listId) {
		cache = new ArtistListCache("artist_" + listId + ".tmp");
		this.listId = listId;
	}

	@Override
	public String getTitle() {
		return "artist";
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
		// The 4 is passed to BaseCache as it stands. A cached list with no items counts as a miss
		// and falls through to the network.
		if (!cache.isCacheExpired(4)) {
			AppLog.debug("ArtistList", "CollectList: cache is available! Use Cache!");
			RingListResult<Artist> rlr = cache.load();
			if (rlr != null) {
				if (rlr.items != null && rlr.items.size() > 0) {
					AppLog.debug("ArtistList", "RingList: Read RingList Cache Success!");
					Message msg = handler.obtainMessage(0, rlr);
					handler.sendMessage(msg);
					return;
				}
			}
		}
		AppLog.debug("ArtistList", "RingList: cache is out of date or read cache failed!");

		// 从网络读取数据,传递一个0,我们需要的是page.
		String data = requestPage(0);
		// Both a null and an empty response count as a first-page failure (code 1).
		if (StringUtils.isEmpty(data)) {
			AppLog.debug("ArtistList", "RingList: httpGetRingList Failed!");
			handler.sendEmptyMessage(1);// httpGetRingList 失败
		} else {
			InputStream is = new ByteArrayInputStream(data.getBytes());
			RingListResult<Artist> rlr = DataParser.parseArtists(is);
			if (rlr != null) {
				AppLog.debug("ArtistList", "list data size = " + rlr.items.size());
				AppLog.debug("ArtistList", "RingList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
				needsSave = true;
				Message msg = handler.obtainMessage(0, rlr);
				handler.sendMessage(msg);
			} else {
				AppLog.debug("ArtistList", "RingList: Read from network Success, but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
				handler.sendEmptyMessage(1);
			}
		}
	}

	private void loadNextPage() {
		AppLog.debug("ArtistList", "retrieving more data, list size = " + items.size());
		// Pages count from 0 in steps of 25, so 50 loaded items request page 2.
		int page = items.size() / 25;
		String data = requestPage(page);
		if (StringUtils.isEmpty(data)) {
			handler.sendEmptyMessage(2);// 下一页加载失败
		} else {
			RingListResult<Artist> rlr;
			try {
				InputStream is = new ByteArrayInputStream(data.getBytes());
				rlr = DataParser.parseArtists(is);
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
		return ApiUrls.callServerMethod("&type=hotartist",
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
	 * Returns null for a negative position or one at or past the end, never throwing.
	 */
	public Artist getArtist(int pos) {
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
		return ListTypes.ListType.list_artist;
	}

}
