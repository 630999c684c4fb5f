/*
 * Shared base for the request objects. request turns a KURL into a Volley request, attaches a
 * listener and hands it to the application queue under the API key. Subclasses later pass the
 * reply JSON to parseError, which records the server's code and message in errorCode and error.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.api.KURL;
import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.utils.ULog;

import org.json.JSONObject;
import com.android.volley.toolbox.JsonObjectRequest;

public class BaseRequest {
	
	private String tag = this.getClass().getSimpleName();
	
	/**
	 * The value -1000 means no error code has been parsed, and parseError resets to it before each
	 * check.
	 */
	public int errorCode = -1000;
	public CodeMessage error = null;
	
	public APIKey apiKey = null;
	
	public ToastErrorListener listener = null;
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public CodeMessage getError() {
		return error;
	}

	public void setError(CodeMessage error) {
		this.error = error;
	}

	/**
	 * A reply counts as an error only when both "error" and "code" keys are present, and a code
	 * that cannot be read falls back to -1000. error stays null when errmsg is empty or missing.
	 * For example, code 403 with no errmsg leaves error null while errorCode is 403.
	 */
	public boolean parseError(JSONObject obj) {
		boolean hasError = false;
		setErrorCode(-1000);
		setError(null);
		if (obj != null && obj.has("error") && obj.has("code")) {
			hasError = true;
			
			CodeMessage error = null;
			int errorCode = -1000;// null error code.

			errorCode = obj.optInt("code", -1000);
			String errMsg = obj.optString("errmsg", "");
			if (!TextUtils.isEmpty(errMsg)) {
				error = new CodeMessage(errorCode, errMsg);
			}
			
			setErrorCode(errorCode);
			setError(error);
		}
		
		return hasError;
	}
	
	public void setListener(ToastErrorListener listener) {
		this.listener = listener;
	}
	
	private ToastErrorListener defaultListener = new ToastErrorListener() {
		@Override
		public void onResponse(JSONObject results) {
			ULog.d(tag, "ret: " + results.toString());
		}
	};
	
	public void request(KURL url,ToastErrorListener listener, APIKey apikey) {
		request(url, listener, apikey, false);
	}
	
	/**
	 * A null listener is replaced by defaultListener, which logs the response, and a null apikey
	 * by APIKey_Default; the chosen key is also stored in apiKey. A null url sends nothing. An
	 * ACException from queueing is printed and not rethrown, so the caller gets no signal that the
	 * request was not queued.
	 */
	public void request(KURL url,ToastErrorListener listener, APIKey apikey, boolean shouldCache) {
		if (url != null) {
			if (listener == null) {
				listener = defaultListener;
			}
			
			JsonObjectRequest jsonRequest = new JsonObjectRequest(url.urlEncode(), null, listener, listener);
			
			if (apikey == null) {
				apikey = APIKey.APIKey_Default;
			}
			apiKey = apikey;

			ULog.d(tag, "apikey: " + apikey);
			ULog.d(tag, "url: " + url);
			
			jsonRequest.setShouldCache(shouldCache);
			
			try {
				KShareApplication.getInstance().addToRequestQueue(jsonRequest,apikey.getKey());
			} catch (ACException e) {
				e.printStackTrace();
			}
		}
	}
}
