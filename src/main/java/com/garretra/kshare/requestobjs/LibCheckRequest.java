/*
 * Talks to the library-check endpoint. requestCheck asks for file information, and parseResult
 * fills the four public fields from a reply JSON it is given. The notify, install-step and error
 * calls add a cmd parameter to the same endpoint and pass no listener, so BaseRequest swaps in its
 * default listener, which only logs the response.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.api.KURL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LibCheckRequest extends BaseRequest {
	
	public String file;
	
	public long size = 0;
	
	public long originalSize = 0;
	
	public boolean zipped = false;
	
	/**
	 * This is the only call here that reports back through the listener set on this object, and it
	 * sends no query parameters.
	 */
	public void requestCheck() {
		KURL url = new KURL();
		url.baseURL = ApiUrls.getUrl(APIKey.APIKey_LibCheck);
		request(url, listener, APIKey.APIKey_LibCheck);
	}

	public void notifyClick(String type,String id) {
		KURL url = new KURL();
		Map<String,String> params = new HashMap<String, String>();
		
		url.baseURL = ApiUrls.getUrl(APIKey.APIKey_LibCheck);
		params.put("cmd", "notifyclick");
		params.put("type", type);
		params.put("click", id);
		
		url.getParameter.putAll(params);
		request(url, null, APIKey.APIKey_LibCheck);
	}
	
	public void callInstallStep(String step) {
		KURL url = new KURL();
		Map<String,String> params = new HashMap<String, String>();
		
		url.baseURL = ApiUrls.getUrl(APIKey.APIKey_LibCheck);
		params.put("cmd", "callinstall");
		params.put("step", step);
		
		url.getParameter.putAll(params);
		request(url, null, APIKey.APIKey_LibCheck);
	}
	
	public void callInstallWithInfo(String step,String apkinfo) {
		KURL url = new KURL();
		Map<String,String> params = new HashMap<String, String>();
		
		url.baseURL = ApiUrls.getUrl(APIKey.APIKey_LibCheck);
		params.put("cmd", "callinstall");
		params.put("step", step);
		params.put("apkinfo", apkinfo);
		url.getParameter.putAll(params);
		request(url, null, APIKey.APIKey_LibCheck);
	}
	
	public void reportError(String log) {
		KURL url = new KURL();
		Map<String,String> params = new HashMap<String, String>();
		
		url.baseURL = ApiUrls.getUrl(APIKey.APIKey_LibCheck);
		params.put("cmd", "error");
		params.put("log", log);
		
		url.getParameter.putAll(params);
		request(url, null, APIKey.APIKey_LibCheck);
	}
	
	/**
	 * A missing key leaves file as an empty string and both sizes at 0. zip is read as an integer,
	 * and any nonzero value, such as 2, sets zipped to true. A null object leaves every field
	 * unchanged.
	 */
	public void parseResult(JSONObject jsonObj) {
		if (jsonObj != null) {
			file 		= jsonObj.optString("file");
			size 		= jsonObj.optLong("size", 0);
			originalSize= jsonObj.optLong("osize", 0);
			zipped 		= jsonObj.optInt("zip", 0) == 0 ? false : true;
		}
	}
}
