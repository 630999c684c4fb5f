/*
 * Fetches one page of gifts or gift rankings and parses the reply into Gift objects kept in gifts.
 * request() clears the list, picks the endpoint and query parameters from requestType and passes
 * them to request with listener. parseResponse later reads paging values and gift entries from
 * the reply's result object. The counters it writes feed the next request and hasMore, so these
 * calls share the object's state.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.api.KURL;
import cn.symetix.aichang.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListRequest extends BaseRequest implements Serializable {
	
    public static enum GiftListType {
        /** 获取礼物列表 */
        GiftList,
        
        UserGiftList,
        
        UserGiftListByUser,
        
        UserGiftListGroup,
        
        FanChangGiftTopUser,
        
        RoomVip,
        
        /** 歌房送礼总榜 */
        RoomGiftSpendTop
    }
    
    public GiftListType requestType = GiftListType.GiftList;
	public int total = 0;
	public int page = 0;
	/**
	 * Page number sent by the next request; parseResponse replaces it with page_next from the
	 * reply.
	 */
	public int nextPage = 1;
	public int pageCount = 0;
	
	/**
	 * Updated from the reply's limit when present; hasMore compares total against it.
	 */
	public int limit = 20;
	
	public String keyword = null;
	public String sortKey = null;
	/**
	 * Chooses how parseResponse sets total; it is set false only through loadMore.
	 */
	public boolean refresh = true;
	public String uid = "";
	
	public List<Gift> gifts = new ArrayList<Gift>();
	
	public String tag2 = "";
	public String roomId = "";
	public String fanClubId = "";
	
	public String topRoomId = "";
    
    public GiftListRequest(GiftListType type) {
    	super();
    	this.requestType = type;
    }
    
    public GiftListRequest(GiftListType type, String roomId) {
        super();
        this.requestType = type;
        this.roomId = roomId;
    }
    
	public void request() {
		// The list is emptied before the request, so each reply replaces the previous gifts
		// instead of adding to them.
		clearGifts();
		
		KURL url = new KURL();
		Map<String, String> params = new HashMap<String, String>();
		switch (this.requestType) {
		case GiftList:
			url.baseURL = ApiUrls.getUrl(APIKey.APIKey_GiftList);
			params.put("cmd", "giftlist");
			params.put("page", String.valueOf(nextPage));
			// tag2 starts empty and is later set from the reply's tag, so the following page sends
			// the server's tag back.
			params.put("tag", String.valueOf(tag2));
			if(TextUtils.isEmpty(roomId) == false) {
			    params.put("rid", roomId);
			}
			url.getParameter.putAll(params);
			super.request(url, this.listener, APIKey.APIKey_GiftList);
			break;
			
		case UserGiftListByUser:
			break;
			
		case UserGiftList:
			break;
			
		case UserGiftListGroup:
			break;
			
        case FanChangGiftTopUser:
            url.baseURL = ApiUrls.getUrl(APIKey.APIKey_Get_Super_Gift_Fans);
            params.put("cmd", "fctopgift");
            if(TextUtils.isEmpty(uid) == false) {
                params.put("uid", uid);
            }
            if(TextUtils.isEmpty(fanClubId) == false) {
                params.put("fcid", fanClubId);
            }
            url.getParameter.putAll(params);
            super.request(url, this.listener, APIKey.APIKey_Get_Super_Gift_Fans);
            break;
			
        case RoomVip:
            break;
        case RoomGiftSpendTop:
            url.baseURL = ApiUrls.getUrl(APIKey.APIKey_RoomGiftSpendTop);
            // topRoomId, not roomId, supplies the room here, and it is sent even when empty.
            params.put("rid", topRoomId);
            params.put("page", String.valueOf(nextPage));
            url.getParameter.putAll(params);
            super.request(url, this.listener, APIKey.APIKey_RoomGiftSpendTop);
            break;
		}
	}

	public void refreshFirstPage() {
		this.refresh = true;
		this.request();
	}
	
	public void loadMore() {
	    this.refresh = false;
		this.request();
	}
	
	/**
	 * Needs both more items than one page holds and a next page ahead of the current one; total
	 * 45, limit 20, page 1, nextPage 2 gives true, while total 15 gives false whatever the pages.
	 */
	public boolean hasMore() {
	    ULog.d("tester", "total: " + total + "; limit: " + limit + "; page: " + page + "; nextPage: " + nextPage);
		return total > limit && page < nextPage;
	}
	
	public void addGift(Gift gift) {
		this.gifts.add(gift);
	}
	
	public void clearGifts() {
		this.gifts.clear();
	}
	
	public List<Gift> getGifts() {
		return gifts;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getGiftCount() - 1.
	 */
	public Gift getGift(int index) {
		return this.gifts.get(index);
	}

	public int getGiftCount() {
		return this.gifts.size();
	}

	public void parseResponse(JSONObject json) {
		if (null == json) {
			return;
		}

		// An error reply or an empty result leaves the paging values and gifts untouched.
		if (parseError(json)) {
			return;
		}

		JSONObject result = json.optJSONObject("result");
		
		if (null == result || result.length() == 0) {
			return;
		}
		
		if(null == result) {
			return;
		}
		
		JSONArray array = result.optJSONArray("gifts");
		
		// Missing paging keys read as 0, so a reply without page_next sets nextPage to 0 and
		// hasMore then returns false.
		this.nextPage = result.optInt("page_next");
		this.page = result.optInt("page");
		this.pageCount = result.optInt("page_count");
		this.tag2 = result.optString("tag");
		this.limit = result.optInt("limit", this.limit);
		
		if(!refresh) {
			// 如果不是刷新列表的话，就设置一个比 limit 大一点的数字
			if(total > 0) {
				total = limit + 1;
			} else {
				total = result.optInt("total");
			}
		} else {
			total = result.optInt("total");
		}

		try {
			if (null == array || array.length() <= 0) {
				return;
			}
			
			for (int i = 0; i < array.length(); ++i) {
				// Null and JSONObject.NULL entries are skipped; any other non-object entry makes
				// getJSONObject throw, and the catch stops parsing while keeping the gifts already
				// added.
				if (null == array.get(i)
						|| array.get(i) == JSONObject.NULL)
					continue;

				JSONObject info = array.getJSONObject(i);

				Gift giftInfo = new Gift();
				giftInfo.parseJson(info);
				this.addGift(giftInfo);
			}
		} catch (JSONException e) {
			return;
		}
	}
}
