/*
 * Carries one socket exchange: outgoing parameters accumulate through pushCommend into a lazily
 * created MessageCommend, and a server reply is parsed into result and error parts. parseResult
 * keeps the raw string, reads the tag, sdat and error keys, and asks LiveMessage.parseResult for a
 * typed message. createMessage applies a reply and a separate error string in that order.
 */
package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import cn.symetix.aichang.api.KURL;
import cn.symetix.aichang.utils.ULog;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessage {
    /**
     * Holds outgoing parameters in a LinkedHashMap, so encoding follows insertion order.
     */
    public static class MessageCommend {
    	public static final String Encoding = "UTF-8";
    	public MessageKey mType = MessageKey.Message_Null;
        public Map<String, String> parameter = new LinkedHashMap<String, String>();

        /**
         * Encodes the parameters as a UTF-8 form string; with no parameters it returns "1" instead
         * of an empty string.
         */
        public String messageEncode() {
        	if (parameter.size() > 0) {
        		return URLEncodedUtils.format(KURL.getParamsList(parameter), Encoding);
        	}
        	else {
        		return "1";
        	}
        }
    }
    
    
    public MessageCommend mCommend;
    public MessageResult mResult;
    public MessageError mError;
    public long mBeginTime = 0;
    public String mFinger;
    public String mSdat;
    public static final String MSG_FINGER_KEY = "tag";
    public static final String MSG_RESULE_KEY = "result";
    public static final String MSG_ERROR_KEY = "error";
    public static final String MSG_ACK_SDAT = "sdat";
    
    
    public static class MessageResult {
    	public String mResult = null;
    	public LiveMessage mParseResult = null;
    	
    	public String getResultValue() {
    		return mResult;
    	}
    }
    
    public static class MessageError implements Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Code 0 and an empty string by default; getErrorString falls back to ContextError's text
		 * for the code when no string was set.
		 */
		private int mError = 0;
		private String mErrorString = "";
		public int getError() {
			return mError;
		}
		public void setError(int error) {
			this.mError = error;
		}
		public String getErrorString() {
			
			if(TextUtils.isEmpty(this.mErrorString)) {
				return ContextError.getErrorString(mError);
			}
			return mErrorString;
		}
		public void setErrorString(String errorString) {
			this.mErrorString = errorString;
		}
    }
    
    /**
     * Sends the int as its decimal string.
     */
    public void pushCommend(String key, int value) {
    	pushCommend(key, "" + value);
    }
    
    /**
     * A repeated key overwrites its value and keeps its first position in the map.
     */
    public void pushCommend(String key, String value) {
    	if (null == mCommend) {
    		mCommend = new MessageCommend();
    	}
    	mCommend.parameter.put(key, value);
    }
    
    /**
     * An empty key is ignored and leaves any earlier error. Otherwise the error is replaced: "403"
     * sets code 403, while a non-number such as "timeout" is kept as text with code 0.
     */
    public void parseError(String errorKey) {
    	if(!TextUtils.isEmpty(errorKey)) {
			mError = null;
			mError = new MessageError();
			try {
				mError.setError(Integer.parseInt(errorKey));
			} catch (Exception e) {
				mError.setErrorString(errorKey);
			}
		}
    }
    
    
    /**
     * An empty reply leaves mResult untouched.
     */
    public void parseResult(String result) {
    	if(TextUtils.isEmpty(result)) {
			return;
		}
    	
		if(this.mResult == null) {
			this.mResult = new MessageResult();
		}
		this.mResult.mResult = result;

		try {
			JSONObject json = new JSONObject(result);
			this.mFinger = json.optString(MSG_FINGER_KEY, null);
			this.mSdat = json.optString(MSG_ACK_SDAT, null);
			// error nil if success
			parseError(json.optString(MSG_ERROR_KEY));
			this.mResult.mParseResult = LiveMessage.parseResult(json);
			ULog.d("SocketRouter", "parseResult: " + this.mResult.mParseResult);
		} catch (JSONException e) {
			e.printStackTrace();
			// Invalid JSON records the literal "error", which is not numeric and is stored as the
			// error string.
			parseError(MSG_ERROR_KEY);
			this.mResult.mParseResult = null;
		}
    }
    
    public String getSocketMessageValue() {
    	MessageResult result = this.mResult;
    	if(null != result) {
    		return result.getResultValue();
    	}
    	return null;
    }
    
    /**
     * The error string is parsed after the result, so a non-empty error replaces any error found
     * inside the result.
     */
    public static SocketMessage createMessage(String result, String error) {
    	SocketMessage socketMsg = new SocketMessage();
    	socketMsg.parseResult(result);
    	socketMsg.parseError(error);
    	return socketMsg;
    }
}
