/*
 * Fetches one page of a post list for one of four list types and parses the JSON reply into
 * WeiboItem objects held in an internal list. loadFirstPage, refreshFirstPage and loadNewer set
 * the direction flag and page number, then call requestPage. requestPage clears the held items,
 * builds query parameters and sends through the inherited request. parseResponse reads the
 * paging counters, the total and the items. For some API keys it also records id bounds, which the
 * next requestPage sends as id_max or id_min.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.api.KURL;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboListRequest extends BaseRequest implements Serializable {
	private List<WeiboItem> items = new ArrayList<WeiboItem>();

	public int total = 0;
	public int currentPage = 0;
	public int nextPage = 1;
	public int pageCount = 0;
	public int pageSize = 20;
	/**
	 * Set only by parseResponse. While both are null, requestPage sends no id parameter.
	 */
	public String maxId = null;
	public String minId = null;
	public boolean newestFirst = true;
	public String tagValue = null;
	public String tagName = null;
	public String cursor = "";
	public PageMode pageMode = PageMode.FIRST;
	public String customUrl = "";
	/**
	 * Filled from reply lists and keyed by tid, so a later entry with the same tid overwrites the
	 * earlier nickname.
	 */
	public Map<String, String> tidNicknames = new HashMap<String, String>();
	public ListType listType;

	public WeiboListRequest(ListType listType, int pageSize) {
		this.listType = listType;
		this.pageSize = pageSize;
	}

	/**
	 * pageSize keeps its default of 20 here; customUrl is read only by the HotUrl branch, as its
	 * base URL.
	 */
	public WeiboListRequest(ListType listType, String customUrl) {
		this.listType = listType;
		this.customUrl = customUrl;
	}

	public static enum PageMode {
		FIRST, FORWARD, REPLY
	};

	public static enum ListType {
		TodaySelected, HMSelected, NEWPeopleSong, HotUrl
	}

	public void loadFirstPage() {
		newestFirst = false;
		nextPage = 1;
		requestPage();
	}

	public void requestPage() {
		// Items are cleared before each request, so the list holds only what the latest reply
		// adds.
		clearItems();

		KURL kurl = new KURL();
		Map<String, String> values = new HashMap<String, String>();

		// Example: newestFirst with maxId "499" sends id_max=499; otherwise minId "520" sends
		// id_min=520.
		if (newestFirst && maxId != null) {
			values.put("id_max", maxId);
		} else if (minId != null) {
			values.put("id_min", minId);
		}
		values.put("count", String.valueOf(pageSize));
		switch (listType) {
		case TodaySelected:
			kurl.baseURL = ApiUrls.getUrl(APIKey.APIKey_HotWeiBoSelect);
			values.put("page", String.valueOf(nextPage));
			kurl.getParameter.putAll(values);
			this.request(kurl, listener,
					APIKey.APIKey_HotWeiBoSelect);
			break;
		case HMSelected:
			kurl.baseURL = ApiUrls.getUrl(APIKey.APIKey_HotHMWeiBoSelect);
			values.put("page", String.valueOf(nextPage));
			kurl.getParameter.putAll(values);
			this.request(kurl, listener,
					APIKey.APIKey_HotHMWeiBoSelect);
			break;
		case NEWPeopleSong:
			kurl.baseURL = ApiUrls.getUrl(APIKey.APIKey_New_PeopleSong);
			values.put("page", String.valueOf(nextPage));
			kurl.getParameter.putAll(values);
			this.request(kurl, listener,
					APIKey.APIKey_New_PeopleSong);
			break;
		// HotUrl sends to customUrl under APIKey_WeiBoRank, so parseResponse reads its paging
		// fields and records its id bounds.
		case HotUrl:
			kurl.baseURL = customUrl;
			values.put("page", String.valueOf(nextPage));
			kurl.getParameter.putAll(values);
			this.request(kurl, listener,
					APIKey.APIKey_WeiBoRank);
			break;
		}
	}

	public void loadNewer() {
		newestFirst = true;
		this.requestPage();
	}

	public void refreshFirstPage() {
		newestFirst = false;
		nextPage = 1;
		this.requestPage();
	}

	public boolean hasMorePages() {
		// Example: total 45, pageSize 20, currentPage 2, nextPage 3 gives true; any total of 20 or
		// less gives false.
		return this.total > this.pageSize && this.currentPage < this.nextPage;
	}

	public void addItem(WeiboItem item) {
		items.add(item);
	}

	public void clearItems() {
		items.clear();
	}

	public List<WeiboItem> getItems() {
		return items;
	}

	public WeiboItem getItem(int idx) {
		return items.get(idx);
	}

	public WeiboItem getLastItem() {
		// Throws IndexOutOfBoundsException when no items are held.
		return items.get(items.size() - 1);
	}

	public int getItemCount() {
		return items.size();
	}

	public void parseResponse(JSONObject jo) {
		if (jo == null)
			return;
		if (parseError(jo))
			return;

		JSONObject result = jo.optJSONObject("result");
		if (result == null || result.length() == 0)
			return;
		JSONArray itemArray = result.optJSONArray("topics");
		// Reply lists always read "comments". An empty or missing comments array ends parsing
		// before any paging field changes.
		if (itemArray == null || apiKey == APIKey.APIKey_WeiboList_Reply) {
			itemArray = result.optJSONArray("comments");
			if (itemArray == null || itemArray.length() == 0)
				return;
		}

		if (apiKey == APIKey.APIKey_WeiboList_HotRecordHistory
				|| apiKey == APIKey.APIKey_WeiboList_HotRecordToday
				|| apiKey == APIKey.APIKey_WeiBoRank
				|| apiKey == APIKey.APIKey_WeiboList_Favorite
				|| apiKey == APIKey.APIKey_Hot_Today_Selected
				|| apiKey == APIKey.APIKey_HotWeiBoSelect
				|| apiKey == APIKey.APIKey_HotHMWeiBoSelect
				|| apiKey == APIKey.APIKey_New_PeopleSong) {

			// optInt returns 0 for a missing key. A missing page_next therefore leaves nextPage 0,
			// which makes hasMorePages false.
			this.nextPage = result.optInt("page_next");
			this.currentPage = result.optInt("page");
			this.pageCount = result.optInt("page_count");
		}

		// Keeps the current size when the reply has no limit.
		this.pageSize = result.optInt("limit", this.pageSize);
		if (!newestFirst) {
			if (total > 0) {
				// When loading older items with a total already known, total becomes pageSize + 1
				// (21 for 20). This keeps the first test in hasMorePages true.
				this.total = this.pageSize + 1;
			} else {
				this.total = result.optInt("total");
			}
		} else {
			this.total = result.optInt("total");
		}

		JSONArray itemsExtension = result.optJSONArray("extension");

		if (itemArray != null) {
			try {
				if (itemArray.length() > 0) {
					for (int idx = 0; idx < itemArray.length(); idx++) {
						// Null entries are skipped and add nothing.
						if (itemArray.get(idx) == null
								|| itemArray.get(idx) == JSONObject.NULL)
							continue;
						WeiboItem item = new WeiboItem();
						if (apiKey == APIKey.APIKey_WeiboList_Reply) {
							JSONObject itemJo = (JSONObject) itemArray.get(idx);
							// Reply entries carrying an error are not added; the code is read from
							// result, not from the entry.
							if (itemJo.opt("error") != null) {
								item.setErrorCode(result.optInt("code"));
								continue;
							}

							if (itemJo != null) {
								tidNicknames.put(itemJo.optString("tid"),
										itemJo.optString("nickname"));
							}
						}
						// Short favourite lists may hold bare tid strings instead of objects.
						if (apiKey == APIKey.APIKey_WeiboList_Favorite_Short
								&& itemArray.get(idx) instanceof String) {
							item.tid = (String) itemArray.get(idx);
							this.addItem(item);
						} else {
							item.apiKey = apiKey;
							item.fromJson(itemArray.optJSONObject(idx));
							// Extension entries line up with items by index, and both counts
							// default to "0". getJSONObject throws JSONException when extension is
							// shorter; the catch below then ends the loop, keeping the items added
							// so far.
							if (itemsExtension != null) {
								if (item.replyTo == null) {
									item.likedCount = itemsExtension
											.getJSONObject(idx).optString(
													"liked_count", "0");
									item.listenedCount = itemsExtension
											.getJSONObject(idx).optString(
													"listened_count", "0");
								} else {
									item.replyTo.likedCount = itemsExtension
											.getJSONObject(idx).optString(
													"liked_count", "0");
									item.replyTo.listenedCount = itemsExtension
											.getJSONObject(idx).optString(
													"listened_count", "0");
								}
							}
							this.addItem(item);
						}
					}
				}
			} catch (JSONException e) {
			}
		}

		// Remember the id bounds of the loaded items for paging by id
		switch (apiKey) {
		case APIKey_WeiboList_Post:
		case APIKey_WeiboList_CommentMe:
		case APIKey_WeiboList_AtMe:
		case APIKey_WeiboList_Friends:
		case APIKey_WeiboList_Friends_Original:
		case APIKey_WeiboList_Reply:
		case APIKey_WeiboList_Forward:
		case APIKey_WeiboList_Public:
		case APIkey_ListHeChang:
		case APIKey_ListPeopleHeChang:
		case APIKey_WeiBoRank:
			if (this.getItemCount() > 0) {
				// Example: last tid "500" gives maxId "499", and first tid "520" gives minId
				// "520". A tid that is not numeric leaves the bound unchanged.
				if (maxId == null || newestFirst) {
					WeiboItem last = getLastItem();
					try {
						maxId = String.valueOf(Integer.valueOf(last.tid)
								.intValue() - 1);
					} catch (Exception e) {
					}
				}
				if (minId == null || !newestFirst) {
					WeiboItem first = getItem(0);
					try {
						minId = String.valueOf(Integer.valueOf(first.tid)
								.intValue());
					} catch (Exception e) {
					}
				}
			}
			break;
		}
	}
}
