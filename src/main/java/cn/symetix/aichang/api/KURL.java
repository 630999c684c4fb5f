/*
 * Builds request URLs from a base URL, per-request GET parameters and one static set of common
 * client parameters, and carries POST fields and binary parts for the same request. Constructing a
 * KURL fills the common parameters once. After that, urlEncode and toString join the pieces into a
 * query string, choosing "?" or "&" by whether the URL already has a query. getHash turns toString
 * into a two-level relative file path. KPostContent supplies a binary part either as bytes held in
 * memory or as a byte range read from a file when requested.
 */
package cn.symetix.aichang.api;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.utils.PreferencesUtils;
import cn.symetix.aichang.utils.SystemDevice;
import cn.symetix.aichang.utils.ULog;
import com.melnodex.util.FileUtils2;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class KURL {
	/**
	 * urlEncode checks this: KURL_Type_String appends only getParameter, while every other value
	 * also prepends baseParameter.
	 */
	public enum KURLType{
		KURL_Type_Default,
		/**
		 * 最省略形式URL
		 */
		KURL_Type_More,
		/**
		 * 字符串显示形式
		 */
		KURL_Type_String
	}
	/**
	 * One binary part of a request. It holds its bytes in mData or, in slice mode, a file path
	 * plus a byte range that getData reads.
	 */
	public static class KPostContent {
		private String mContentType = null;
		private String mFilename = "kfile";
		private Uri mFilePath = null;
		private byte[] mData = null;
		
		private String mFile = null;
		private boolean isSlice = false;
		/**
		 * Byte offset and byte count into mFile; getData reads them only when isSlice is true.
		 */
		private int mBegin = 0,mSize = 0;
	
		
		public KPostContent(String type, String filename, Uri filepath, byte[] data) {
			mContentType = type;
			mFilename = filename;
			mFilePath = filepath;
			mData = data;
		}
		
		/**
		 * Slice form leaves mData null, so when slicing is on getData always reads from the file.
		 */
		public KPostContent(String type, String filename,String filepath,boolean isslice,int begin, int size) {
			mContentType = type;
			mFilename = filename;
			mFilePath = null;
			mFile = filepath;
			mData = null;
			setSlice(isslice);
			mBegin = begin;
			mSize = size;
		}
		
		public String getContentType() {
			return mContentType;
		}
		public void setContentType(String contentType) {
			this.mContentType = contentType;
		}
		public String getFilename() {
			return mFilename;
		}
		public void setFilename(String filename) {
			this.mFilename = filename;
		}
		public Uri getFilePath() {
			return mFilePath;
		}
		public void setFilePath(Uri filePath) {
			this.mFilePath = filePath;
		}
		/**
		 * In slice mode the range is clamped to the end of the file, e.g. a 1000-byte file with
		 * begin 800 and size 500 sets mSize to 200 and returns 200 bytes. The clamped value stays
		 * in mSize for later calls. On any exception it logs and returns mData instead.
		 */
		public byte[] getData() {
			if(isSlice()){
				byte[] result;
				File file = new File(mFile);
				RandomAccessFile randomFile = null;
				try {
					randomFile = new RandomAccessFile(file, "r");
					
					// 截取不超过文件末尾
					if((randomFile.length() - mBegin) < mSize){
						mSize = (int)(randomFile.length() - mBegin);
					}
					
					result = new byte[mSize];
					
					int sum = 0;
					randomFile.seek(mBegin);
					// A single read may return fewer bytes than asked, so reading continues at
					// offset sum until mSize bytes are filled.
					do{
						int num = randomFile.read(result, sum, mSize - sum);
						sum += num;
					}while (sum < mSize);

					ULog.d("kpost", "kpostcontent getData begin: "+mBegin+"; size: "+mSize);
					
					return result;
				} catch (Exception e) {
					e.printStackTrace();
					ULog.d("kpost", "kpostcontent getdata error", e);
				} finally {
					FileUtils2.closeQuietly(randomFile);
				}
			}
			
			return mData;
		}
		public void setData(byte[] data) {
			this.mData = data;
		}
		
		@Override
		public String toString() {
			String ret = getClass()+"Content-Type:"+mContentType;
			ret += "File-Name:"+mFilename;
			ret += "File-Path:"+ mFilePath;
			ret += mData != null ? "has data" : "has not data";
			
			return ret;
		}

		public boolean isSlice() {
			return isSlice;
		}

		public void setSlice(boolean isSlice) {
			this.isSlice = isSlice;
		}
	};
	
	public String baseURL;
	/**
	 * Insertion-ordered maps keep the query string in the order parameters were put.
	 */
	public Map<String, String> getParameter = new LinkedHashMap<String, String>();
	public Map<String, String> postParameter = new LinkedHashMap<String, String>();

	/**
	 * Unordered map; this class only counts its entries, in hasPost.
	 */
	public Map<String, KPostContent> binaryParameter = new HashMap<String, KPostContent>();
	public static String Encoding = "UTF-8";
	
	public KURLType type;
	public KURLType getType() {
		return type;
	}
	public void setType(KURLType type) {
		this.type = type;
	}

	
	// KURL软件公共接口参数.
	public static Map<String, String> baseParameter = new LinkedHashMap<String, String>();

	/**
	 * 初始化公共参数
	 */
	public static void initBaseParameters() {
		// Runs only while the static map is empty, so all KURL instances share values computed on
		// the first call.
		if (baseParameter.size() == 0) {
			Bundle baseMetaDataBundle = KShareApplication.getApplicationMetaData();
			
			String base_version = KShareApplication.getPackInfo();
			// If the app info lookup throws, appver and appcode are left out and the remaining
			// keys are still added.
			try {
				String appVerName = KShareApplication.getInstance().getAppPackInfo();
				baseParameter.put("appver", appVerName);
				int appVerCode = KShareApplication.getInstance().getAppPackCode();
				baseParameter.put("appcode", appVerCode + "");
			} catch (ACException e) {
				e.printStackTrace();
			}
			baseParameter.put("base_version", base_version);
			baseParameter.put("ver", base_version);
			baseParameter.put("base_platform", "android");
			baseParameter.put("base_type", "ac_sdk");
			baseParameter.put("base_channel", KShareApplication.getChannel());
			baseParameter.put("base_machine", SystemDevice.getInstance().getSystemMachine());
			baseParameter.put("base_model", SystemDevice.getInstance().getSystemModel());

			// Falls back to "no_market" when there is no meta-data bundle or no "market" entry.
			if (baseMetaDataBundle != null && baseMetaDataBundle.getString("market") != null) {
				baseParameter.put("base_market", baseMetaDataBundle.getString("market"));
			} else {
				baseParameter.put("base_market", "no_market");
			}
			
			/*友盟统计渠道号*/
			if(baseMetaDataBundle != null && baseMetaDataBundle.getString("UMENG_CHANNEL") != null){
				baseParameter.put("appmarket", baseMetaDataBundle.getString("UMENG_CHANNEL", "xxxx"));
			}

			// first_market is added only when the stored preference is non-empty; a failed lookup
			// leaves it "" and skips it.
			String first_market = "";
			try {
				first_market = PreferencesUtils.loadPrefString(KShareApplication.getInstance().getApp(),
						"First_Market", null);
				baseParameter.put("package", KShareApplication.getInstance().getPackageName());
			} catch (ACException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(first_market)) {
				baseParameter.put("first_market", first_market);
			}

			// An empty device id is sent as "0" so the key is always present.
			if (TextUtils.isEmpty(SystemDevice.getInstance().DEVICE_ID)) {
				baseParameter.put("device_id", "0");
			} else {
				baseParameter.put("device_id", SystemDevice.getInstance().DEVICE_ID);
			}
		}
	}

	/**
	 * 是否缓存当此的http请求
	 */
	public boolean cacheWhenHttp = false;
	
	
	public KURL() {
		initBaseParameters();
	}

	/**
	 * Entries with null values are dropped; the rest keep the map's iteration order.
	 */
	public static List<BasicNameValuePair> getParamsList(Map<String, String> paramsMap) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			if (entry.getValue() != null)
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return params;
	}

	// 以utf-8编码.
	public String urlEncode() {
		if (getParameter.size() == 0 && baseParameter.size() == 0) {
			return baseURL;
		} else {
			if(TextUtils.isEmpty(baseURL))
				return "";
			
			if(type == KURLType.KURL_Type_String){
				if(baseURL.indexOf("?") > -1)
					return baseURL + "&" + URLEncodedUtils.format(getParamsList(getParameter), Encoding);
				else
					return baseURL + "?" + URLEncodedUtils.format(getParamsList(getParameter), Encoding);
			}else{
				/**
				 *  当前的url参数为空,则直接输出公共参数.
				 */
				if (getParameter.size() == 0) {
					if(baseURL.indexOf("?") > -1){
						return baseURL + "&" + URLEncodedUtils.format(getParamsList(baseParameter), Encoding);
					}
					else{
						return baseURL + "?" + URLEncodedUtils.format(getParamsList(baseParameter), Encoding);
					}

				} else if (baseParameter.size() == 0) {
					if(baseURL.indexOf("?") > -1)
						return baseURL + "&" + URLEncodedUtils.format(getParamsList(getParameter), Encoding);
					else
						return baseURL + "?" + URLEncodedUtils.format(getParamsList(getParameter), Encoding);
				}
				else {
					if(baseURL.indexOf("?") > -1){
						return baseURL + "&" + URLEncodedUtils.format(getParamsList(baseParameter), Encoding) + "&"
								+ URLEncodedUtils.format(getParamsList(getParameter), Encoding);
					}else{
						return baseURL + "?" + URLEncodedUtils.format(getParamsList(baseParameter), Encoding) + "&"
								+ URLEncodedUtils.format(getParamsList(getParameter), Encoding);
					}
						
				}
			}
		}

	}
	
	public boolean hasPost() {
		return postParameter.size()>0 || binaryParameter.size()>0;
	}

	/**
	 * Unlike urlEncode, this folds postParameter into the string too, so requests that differ only
	 * in POST fields give different results. getHash relies on this. Values are encoded with
	 * URLEncoder's default charset, and empty values are skipped.
	 */
	public String toString(boolean doSign) {
		StringBuilder builder = new StringBuilder();
		builder.append(baseURL);
		
		// doSign decides whether the common parameters are included; the no-argument toString
		// passes true.
		if(doSign && baseParameter.size() > 0) {
			if(builder.indexOf("?") > -1){
				builder.append("&" + URLEncodedUtils.format(getParamsList(baseParameter), Encoding));
			} else{
				builder.append("?" + URLEncodedUtils.format(getParamsList(baseParameter), Encoding));
			}
		}
		
		if (getParameter.size() == 0 && postParameter.size() == 0) {
			return builder.toString();
		} else {
			if (getParameter.size() > 0 && postParameter.size() == 0) {
				if(builder.indexOf("?") < 0)
					builder.append("?");
				else
					builder.append("&");
				for (Map.Entry<String, String> entry : getParameter.entrySet())
					if (!TextUtils.isEmpty(entry.getValue()))
						builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()))
								.append("&");
				// Removes the trailing "&". If every value was empty it removes the "?" or "&"
				// added just before, e.g. get {a=""} leaves only the base URL.
				builder.deleteCharAt(builder.length() - 1);
				return builder.toString();
			} else if (getParameter.size() == 0 && postParameter.size() > 0) {
				if(builder.indexOf("?") < 0)
					builder.append("?");
				else
					builder.append("&");
				for (Map.Entry<String, String> entry : postParameter.entrySet())
					if (!TextUtils.isEmpty(entry.getValue()))
						builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()))
								.append("&");
				builder.deleteCharAt(builder.length() - 1);
			}
			// With both maps filled, GET pairs come first, then POST pairs, in one query string.
			if (getParameter.size() > 0 && postParameter.size() > 0) {
				if(builder.indexOf("?") < 0)
					builder.append("?");
				else
					builder.append("&");
				for (Map.Entry<String, String> entry : getParameter.entrySet())
					if (!TextUtils.isEmpty(entry.getValue()))
						builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()))
								.append("&");
				for (Map.Entry<String, String> entry : postParameter.entrySet())
					if (!TextUtils.isEmpty(entry.getValue()))
						builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()))
								.append("&");
				builder.deleteCharAt(builder.length() - 1);
			}
			return builder.toString();
		}
	}
	
	@Override
	public String toString() {
		return toString(true);
	}
	
	/**
	 * Splits the hash into two directory levels of up to 100 each. Example: hash -12345 gives dir1
	 * 45 and dir2 23 (abs(-123) % 100), so the result is "45/23/-12345" with the platform
	 * separator.
	 */
	public String getHash() {
		ULog.d("KURL", "hash: "+toString());
		int hash = toString().hashCode();
		int dir1 = Math.abs(hash) % 100;
		int dir2 = Math.abs(hash / 100) % 100;
		return dir1 + File.separator + dir2 + File.separator + String.valueOf(hash);
	}
	
	/**
	 * Appends an already formatted parameter string as is, with no encoding; an empty url gives
	 * "".
	 */
	public static String urlEncode(String url, String parameter) {
		if(TextUtils.isEmpty(url))
			return "";
		if(url.indexOf("?") > -1)
			return url += "&" + parameter;
		else
			return url += "?" + parameter;
	}
	
	/**
	 * Caller parameters are put first and baseParameter is put afterwards, so on a shared key the
	 * common value wins. The HashMap does not keep parameter order.
	 */
	public static String urlEncode(String url, Map<String, String> parameter, boolean withBase) {
		if(TextUtils.isEmpty(url))
			return "";
		Map<String, String> total = new HashMap<String, String>();
		if(parameter != null)
			total.putAll(parameter);
		if(withBase) {
			initBaseParameters();
			total.putAll(baseParameter);
		}
		if(url.indexOf("?") > -1)
			return url += "&" + URLEncodedUtils.format(getParamsList(total), Encoding);
		else
			return url += "?" + URLEncodedUtils.format(getParamsList(total), Encoding);
	}
	
}
