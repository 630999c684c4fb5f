/*
 * Asks the live-server endpoint which address, port and signature to use for a room, then stores
 * them from the reply. roomId is sent as rid, so it must be set first, either through the
 * one-argument constructor or directly.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.api.KURL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveServerRequest extends BaseRequest {
	
	public String addr = "";
	public int port = 0;
	public String roomId = "";
	
	public String liveSig = "";
	public String sigVersion = "0";
	public int retryCount = 0;
	public int giftPlayTime = 2;
	
	public long minAnimatedGiftPrice = 2000;

	public LiveServerRequest() {
	}
	
	public LiveServerRequest(String rid) {
		this.roomId = rid;
	}
	
	public void requestLiveServer() {
		KURL url = new KURL();
		Map<String,String> params = new HashMap<String, String>();
		
		url.baseURL = ApiUrls.getUrl(APIKey.APIKey_LiveServer);
		params.put("rid", roomId);
		
		url.getParameter.putAll(params);
		request(url, listener, APIKey.APIKey_LiveServer);
	}
	
	public void parseResult(JSONObject jsonObj) {
		if (jsonObj != null) {
			// An error reply or a missing result object keeps the previous addr, port and liveSig
			// values.
			if (!parseError(jsonObj)) {
				
				JSONObject result = jsonObj.optJSONObject("result");
				if (result != null) {
					// parse server info.
					addr = result.optString("addr", "");
					port = result.optInt("port", 0);
					liveSig = result.optString("livesig", "");
				}
			}
		}
	}
}
