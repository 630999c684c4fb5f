/*
 * Builds paged room-list requests and turns their JSON replies into RoomInfo objects. load() sends
 * the current nextPage and limit as the page and count parameters through the inherited request
 * with the shared listener. parseResponse() then copies the server's paging fields back onto this
 * object, so the next load() asks for whatever page the server reported as next. Only the HotUrl
 * and HOT types issue a request, and refresh() rewinds paging to page 1 before loading.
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

public class RoomListRequest extends BaseRequest implements Serializable {

	public enum RequestType {
		LIST, Rank, HOT, Search, Follow, GetMicRoomList, HotUrl
	};

	public RoomListRequest(RequestType type) {
		this.type = type;
	}
	
	/**
	 * Only the HotUrl type reads baseUrl; with the other constructor it stays null.
	 */
	public RoomListRequest(RequestType type, String baseUrl) {
		this.type = type;
		this.baseUrl = baseUrl;
	}

	public RequestType type;

	public void refresh() {
		// Rewinding to page 1 is needed because parseResponse overwrites nextPage with the
		// server's page_next.
		this.nextPage = 1;
		this.hasMore = true;

		this.clearRooms();
		load();
	}

	public boolean hasNextPage() {
		// Compares the server-reported page count with the current page: page_count 3 and page 2
		// give true, page 3 gives false; the defaults 1 and 0 give true before any response.
		return this.pageCount > this.page;
	}

	public void load() {
		// The list is emptied on every load, so getRooms() holds only the most recent page and
		// never accumulates pages.
		this.clearRooms();
		KURL url = new KURL();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("count", String.valueOf(limit));
		paramMap.put("page", String.valueOf(this.nextPage));

		// Types other than HotUrl and HOT fall to default and send nothing.
		switch (type) {
		case HotUrl:
			// Uses the caller-supplied baseUrl and reports under APIKey_RoomRank; only count and
			// page are sent.
			url.baseURL = baseUrl;
			url.getParameter.putAll(paramMap);
			request(url, listener,APIKey.APIKey_RoomRank);
			break;
		case HOT:
			url.baseURL = ApiUrls.getUrl(APIKey.APIKey_HotRoomList);
			// HOT adds cmd=hotroom on top of the paging parameters.
			paramMap.put("cmd", "hotroom");
			url.getParameter.putAll(paramMap);
			request(url, listener, APIKey.APIKey_HotRoomList);
			break;
		default:
			break;
		}
	}

	public String keyword = "";

	public String baseUrl = null;

	public boolean hasMore = true;

	private List<RoomInfo> rooms = new ArrayList<RoomInfo>();

	public void addRoom(RoomInfo room) {
		this.rooms.add(room);
	}

	public void clearRooms() {
		this.rooms.clear();
	}

	public List<RoomInfo> getRooms() {
		return this.rooms;
	}

	// 返回的总记录条数
	public int totalCount = 0;

	// 当前页面的记录条数
	public int pageSize = 20;

	// 总页数
	public int pageCount = 1;

	// 当前页
	public int page = 0;

	// 下一页
	public int nextPage = 1;

	// 上一页
	public int previousPage = 0;

	// 偏移数
	public int offset = 0;

	// 每页条数
	public int limit = 20;

	public ResultWrapper.StatusCodeInfo filter = null;

	public ResultWrapper filterConfig = null;

	public void parseResponse(JSONObject data) {
		// Returns when parseError flags the reply, leaving the paging fields and rooms untouched.
		if (data == null || parseError(data))
			return;

		JSONObject result = data.optJSONObject("result");
		if (result == null || result.length() == 0)
			return;

		// optInt yields 0 for a missing key, so a reply without page_next sets nextPage to 0; only
		// limit keeps its previous value when absent.
		this.totalCount = result.optInt("total");
		this.pageSize = result.optInt("count");
		this.page = result.optInt("page");
		this.pageCount = result.optInt("page_count");
		this.nextPage = result.optInt("page_next");
		this.previousPage = result.optInt("page_previous");
		this.offset = result.optInt("offset");
		this.limit = result.optInt("limit", this.limit);

		JSONArray roomArray = result.optJSONArray("rooms");
		if (roomArray == null || roomArray.length() == 0) {
			return;
		}

		try {
			for (int i = 0; i < roomArray.length(); i++) {
				// Skips JSON nulls; a JSONException ends the loop but keeps the rooms already
				// added.
				if (roomArray.get(i) == null || roomArray.get(i) == JSONObject.NULL)
					continue;
				RoomInfo room = new RoomInfo();
				room.parseRoomInfo((JSONObject) roomArray.get(i));
				this.addRoom(room);
			}
		} catch (JSONException e) {
		}
	}

}
