/*
 * Fetches the SDK configuration and keeps the supported entry points it lists, each as a type,
 * title and URL. load() issues the request, and parseResponse() rebuilds entries from the reply's
 * entrys array and stores the entrymarket flag in preferences.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.api.KURL;
import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkConfigRequest extends BaseRequest {

	/**
	 * Inner, non-static class, so each Entry is created through an SdkConfigRequest instance.
	 */
	public class Entry {
		public String title;
		public EntryType type;
		public String url;

		public Entry(EntryType type, String title, String url) {
			this.title = title;
			this.type = type;
			this.url = url;
		}
	}

	public enum EntryType {
		Rooms, WeiBos, __NO_SUPPORT;

		/**
		 * Maps the server's number: 0 gives Rooms, 1 gives WeiBos, and anything else gives
		 * __NO_SUPPORT, which parseResponse drops.
		 */
		public static EntryType fromType(int type) {
			EntryType t;
			switch (type) {
			case 0:
				t = Rooms;
				break;
			case 1:
				t = WeiBos;
				break;
			default:
				t = __NO_SUPPORT;
				break;
			}

			return t;
		}
	}

	public List<Entry> entries = new ArrayList<SdkConfigRequest.Entry>();

	public void load() {
		KURL url = new KURL();
		url.baseURL = ApiUrls.getUrl(APIKey.APIKey_SDK_Config);
		request(url, listener, APIKey.APIKey_SDK_Config, true);
	}

	public void parseResponse(JSONObject data) {
		if (data == null || parseError(data))
			return;

		JSONObject result = data.optJSONObject("result");
		if (result == null || result.length() == 0) {
			return;
		}

		JSONArray entryArray = result.optJSONArray("entrys");
		// A missing or empty array returns before the clear, so earlier entries and the stored
		// market flag stay as they were.
		if (entryArray == null || entryArray.length() == 0) {
			return;
		}

		entries.clear();
		for (int i = 0; i < entryArray.length(); i++) {
			JSONObject entryJson = entryArray.optJSONObject(i);
			if (entryJson == null)
				continue;
			// A missing type reads as 0, so such an entry becomes Rooms.
			int typeCode = entryJson.optInt("type");
			EntryType type = EntryType.fromType(typeCode);
			if (type == EntryType.__NO_SUPPORT)
				continue;
			String title = entryJson.optString("title");
			String url = entryJson.optString("url");
			this.entries.add(new Entry(type, title, url));
		}

		// Defaults to false when absent; a failure to save is only printed.
		boolean entryMarket = result.optBoolean("entrymarket", false);
		try {
			PreferencesUtils.savePrefBoolean(KShareApplication.getInstance().getApp(), "entry_market", entryMarket);
		} catch (ACException e) {
			e.printStackTrace();
		}
	}
}
