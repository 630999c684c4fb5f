/*
 * Wraps a signed HTTP API for ring tones, ring boxes and a subscription product behind one shared
 * instance. Each public method builds name/value parameters, usually including the cached access
 * token, and passes them with an endpoint path to executeRequest or requestAsync. Those run on
 * TaskExecutor, fetch through HttpHelper, turn the JSON into a typed result in parseResponse
 * (chosen by path), and send it through reportResult before handing it to the caller's
 * ResultDispatcher. reportResult logs events and fills userCache and the per-number preferences.
 * checkCailingAndVip, queryUserLocation and queryNetType read those back to skip network calls. A
 * login through getAuthToken, restoreToken or saveToken must come first, so that accessToken and
 * phone are set before token-bearing calls.
 */
package com.melnodex.util.apiclient;

import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.StringUtils;
import com.melnodex.util.TaskExecutor;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.chinaunicom.HttpHelper;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultTypes.DetailInfo;
import com.melnodex.util.result.ResultTypes.DetailListResult;
import com.melnodex.util.result.ResultTypes.DetailResult;
import com.melnodex.util.result.ResultTypes.ItemDetail;
import com.melnodex.util.result.ResultTypes.ItemInfo;
import com.melnodex.util.result.ResultTypes.ItemListResult;
import com.melnodex.util.result.ResultTypes.MessageResult;
import com.melnodex.util.result.ResultTypes.NetworkCodeResult;
import com.melnodex.util.result.ResultTypes.NetworkResult;
import com.melnodex.util.result.ResultTypes.ProductResult;
import com.melnodex.util.result.ResultTypes.ProvinceResult;
import com.melnodex.util.result.ResultTypes.StatusResult;
import com.melnodex.util.result.ResultTypes.SwitchResult;
import com.melnodex.util.result.TokenResult;
import com.melnodex.util.result.ResultTypes.UserInfo;
import com.melnodex.util.result.ResultTypes.UserResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance serves the whole app through getInstance. Its mutable fields (accessToken, phone,
 * userCache) are shared by every caller and are read and written from TaskExecutor worker threads
 * as well as the caller's thread.
 */
public class ChinaUnicomUtils
{

	// 以下是中国联通业务参数
	private String appId       = "YOUR_APP_ID";

	private String signKey     = "YOUR_SIGN_KEY";

	private String domain      = "www.ringtone-app.example";

	private String platformId = "openplatform";

	/**
	 * Chooses the HttpHelper call in the two executors. GET sends only the parameters. POST
	 * goes to post in executeRequest and to postWithBody with a separate body in
	 * executeRequestWithBody.
	 */
	private enum HttpMethod
	{
		GET, POST
	};

	/**
	 * Written only by setAreaSupport, where it decides whether the province pair is reported to
	 * MobclickAgent.onEvent.
	 */
	private boolean areaSupported;

	// 以下值从联通服务器获取

	private String accessToken;

	/**
	 * Number of the current user. It is set by saveToken, restoreToken and getAuthToken, and is
	 * mostly used to build the "&phone=" extra string passed to logEvent. The cache keys use the
	 * user manager's number instead.
	 */
	private String phone;

	/**
	 * Keeps the token in memory and persists it under uid + "_token", for example "123_token" for
	 * uid "123". A later restoreToken with the same uid can then bring it back.
	 */
	public void saveToken(String uid, String newToken){
		accessToken = newToken;
		phone = uid;
		PreferenceUtil.putStringAndApply(RingDDApp.getContext(), uid+"_token", newToken);
	}

	/**
	 * Reads the uid + "_token" preference with an empty default. If nothing was stored it returns
	 * false and leaves accessToken and phone as they were, so an earlier user's values stay in
	 * place.
	 */
	public boolean restoreToken(String uid){
		String newToken = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), uid+"_token", "");
		if (!TextUtils.isEmpty(newToken)){
			accessToken = newToken;
			phone = uid;
			return true;
		}
		return false;
	}

	/**
	 * 转换联通号码
	 */
	public static String formatPhoneNumber(String cetcPhone) {
		// Only an input of exactly 11 characters is converted: its first character is dropped and
		// the remaining 10 are appended to the fixed 12-character prefix, giving 22 characters.
		// Any other length gives an empty string, and a null input throws NullPointerException.
		String unicomNumber = "";
		if (cetcPhone.length() == 11) {
			unicomNumber = "917890004860" + cetcPhone.substring(1);
		}
		return unicomNumber;
	}

	/**
	 * Holder idiom: the JVM initialises this nested class only when getInstance first touches it,
	 * and class initialisation is thread-safe, so exactly one instance is built lazily without
	 * locking.
	 */
	private static class SingletonHolder
	{
		public static ChinaUnicomUtils instance = new ChinaUnicomUtils();
	}

	public static ChinaUnicomUtils getInstance()
	{
		return SingletonHolder.instance;
	}

	/**
	 * Shared result with code "-1", used when the server returns no content or parseResponse
	 * returns null. The same object is handed to every caller, so changing its fields would change
	 * every later failure result.
	 */
	private static final BaseResult maintenanceResponse = new BaseResult("-1", "\u5bf9\u4e0d\u8d77\uff0c\u4e2d\u56fd\u8054\u901a\u7684\u5f69\u94c3\u670d\u52a1\u6b63\u5728\u8fdb\u884c\u7cfb\u7edf\u7ef4\u62a4\uff0c\u8bf7\u8c05\u89e3");

	/**
	 * Shared result with code "-2", used when a request or parse throws inside the async
	 * executors.
	 */
	private static final BaseResult networkErrorResponse = new BaseResult("-2", "\u5bf9\u4e0d\u8d77\uff0c\u7f51\u7edc\u597d\u50cf\u51fa\u4e86\u70b9\u95ee\u9898\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u8bd5");

	/**
	 * Always reports true; nothing in this class checks it.
	 */
	public boolean isAvailable()
	{
		return true;
	}

	/**
	 * Uses the string from MobclickAgent.getConfigParams for the given key, or the built-in
	 * slash-separated list when that is empty. The test is a plain substring check, not a split on '/': "31" is found in the
	 * built-in list and returns true, "40" is not and returns false, and any list containing "all"
	 * accepts every id. A null provinceId throws in contains.
	 */
	public boolean isProvinceSupported(String provinceId) {
		String supportProvinces = MobclickAgent.getConfigParams(RingDDApp.getContext(), "cu_cailing_province_new");
		if(StringUtils.isEmpty(supportProvinces)){
			supportProvinces = "11/13/17/18/19/30/31/34/36/38/50/51/70/75/76/79/81//85/87/88/89/97";
		}
		if(supportProvinces.contains("all")|| supportProvinces.contains(provinceId)){
			return true;
		}
		return false;
	}

	/**
	 * The extra string is built from the phone argument, not the phone field. The reply is parsed
	 * as a plain BaseResult and logged as cu_send_login_code.
	 */
	public void sendLoginCode(String phone, ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phone));

		executeRequest(params, "/v1/verifyCode/sendLoginCode", callback, "&phone=" + phone, HttpMethod.GET);
	}

	/**
	 * Always stores the flag. Only when it is true are provinceId and provinceName put into a map
	 * and passed to MobclickAgent.onEvent with the "area_support_cucc" key.
	 */
	public void setAreaSupport(boolean areaSupported, String provinceId, String provinceName) {
		this.areaSupported = areaSupported;
		if(this.areaSupported){
			HashMap<String, String> params = new HashMap<>();
			params.put("provinceId", provinceId);
			params.put("provinceName", provinceName);
			MobclickAgent.onEvent(RingDDApp.getContext(), "area_support_cucc", params);
		}
	}

	/**
	 * Sends no parameters. parseResponse puts the returned unikey into TokenResult.token, which
	 * queryUserMobile then takes as its argument.
	 */
	public void fetchUnikey(ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		requestAsync(params, "/v1/uerNetInfo/genUnikey", callback, HttpMethod.GET);
	}

	/** 查询用户铃音盒 */
	public void queryUserBox(ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("showNum", "50"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		requestAsync(params, "/v1/ringGroup/qryUserBox", callback, HttpMethod.GET);
	}

	/** 查询铃音盒成员信息 */
	public void queryBoxMembers(String boxId, ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("boxID", boxId));

		requestAsync(params, "/v1/ringGroup/qryBoxMem", callback, HttpMethod.GET);
	}

	/**
	 * Expects the unikey obtained from fetchUnikey. The answer comes back as a ProductResult whose
	 * fields are reused for the user's network details.
	 */
	public void queryUserMobile(String unikey, ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("unikey", unikey));

		requestAsync(params, "/v1/uerNetInfo/qryUserMobile", callback, HttpMethod.GET);
	}

	/**
	 * The phone field is set before the request goes out, so it holds uid even when authentication
	 * fails. On success parseResponse, not this method, stores the new token into accessToken.
	 */
	public void getAuthToken(String uid, String authcode, ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", uid));
		params.add(new BasicNameValuePair("verifyCode", authcode));
		 phone = uid;

		executeRequest(params, "/v1/token/codeAuthToken", callback, "&phone="+phone, HttpMethod.GET);
	}

	/**
	 * The extra argument is the caller's phone string as given, with no "&phone=" prefix. On
	 * success reportResult records the VIP state as open in userCache.
	 */
	public void subscribeProduct(String phone, ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("productId", "0000001599"));

		executeRequest(params, "/v1/product/subProduct", callback, phone, HttpMethod.GET);
	}

	/**
	 * parseResponse reduces the reply to a SwitchResult that is enabled only when the subscribed
	 * list holds the same product id used by subscribeProduct. reportResult then caches open or
	 * close for the user.
	 */
	public void querySubedProducts(ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));

		executeRequest(params, "/v1/product/qrySubedProducts", callback, "&phone="+phone, HttpMethod.GET);
	}

	/**
	 * Sends the same fixed product id as subscribeProduct. Because it goes through requestAsync,
	 * the extra logged is empty.
	 */
	public void unsubscribeProduct(ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("productId", "0000001599"));

		requestAsync(params, "/v1/product/unSubProduct", callback, HttpMethod.GET);
	}

	/**
	 * The reply becomes a StatusResult carrying userStatus. reportResult caches that status per
	 * user, and queryUserStatusAsync reuses it while it counts as active.
	 */
	public void queryUserBasInfo(ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));

		executeRequest(params, "/v1/ring/qryUserBasInfo", callback, "&phone="+phone, HttpMethod.GET);
	}

	/**
	 * Each of the two sub-requests gets its own parameter list, both holding only the token.
	 * queryUserStatusAsync sends them in turn and adds net type and location lookups before
	 * answering once.
	 */
	public void checkCailingAndVip(ResultDispatcher callback)
	{
		AppLog.debug("ChinaUnicomUtils", "checkCailingAndVip");
		// 检查状态
		List<NameValuePair> params1 = new ArrayList<NameValuePair>();
		params1.add(new BasicNameValuePair("access_token", accessToken));

		// 检查VIP
		List<NameValuePair> params2 = new ArrayList<NameValuePair>();
		params2.add(new BasicNameValuePair("access_token", accessToken));

		queryUserStatusAsync(params1, params2,"&phone="+phone, callback);
	}

	/**
	 * The extra is the caller's phone string as given. On success reportResult sets the cached
	 * userStatus to "0", so later status checks skip the network.
	 */
	public void openCailingAccount(String phone, ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));

		executeRequest(params, "/v1/ring/openAccount", callback, phone, HttpMethod.GET);
	}

	/**
	 * serviceType is fixed to "0". On success reportResult resets the cached status to "-1", so
	 * the next status check queries the server.
	 */
	public void closeCailingAccount(ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("serviceType", "0"));

		requestAsync(params, "/v1/ring/closeAccount", callback, HttpMethod.GET);
	}

	/**
	 * toneName is passed as the extra, so it ends up in the cu_buy_tone log event in the place
	 * other calls put a phone string.
	 */
	public void buyTone(String rid, String toneName, ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("toneType", "1"));
		params.add(new BasicNameValuePair("toneID", rid));
		params.add(new BasicNameValuePair("sP_ProductID", "7000100301"));
		params.add(new BasicNameValuePair("oprType", "00"));

		executeRequest(params, "/v1/ring/buyTone", callback, toneName, HttpMethod.GET);
	}

	/**
	 * Sends the same fields as buyTone plus the fixed product id and the caller's content id.
	 * reportResult logs it under the same cu_buy_tone event.
	 */
	public void buyVipTone(String rid, String itemId, String toneName, ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("toneType", "1"));
		params.add(new BasicNameValuePair("toneID", rid));
		params.add(new BasicNameValuePair("sP_ProductID", "7000100301"));
		params.add(new BasicNameValuePair("oprType", "00"));
		params.add(new BasicNameValuePair("productId", "0000001599"));
		params.add(new BasicNameValuePair("contentId", itemId));

		executeRequest(params, "/v1/ring/buyVipTone", callback, toneName, HttpMethod.GET);
	}

	/**
	 * Logs with the phone field as extra, but reportResult has no branch for this path, so only
	 * the not-cared-for message is written.
	 */
	public void deleteTone(String toneId, ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("toneType", "1"));
		params.add(new BasicNameValuePair("toneID", toneId));
		params.add(new BasicNameValuePair("oprType", "00"));

		executeRequest(params, "/v1/ring/delTone", callback, "&phone="+phone, HttpMethod.GET);
	}

	/**
	 * setMode true sends operType "2" and uses toneName as settingID. False sends operType "1"
	 * with the fixed all-zero settingID. The JSON is assembled by hand and the values are appended
	 * verbatim, without escaping.
	 */
	public void setTone(String toneId, boolean setMode, String toneName, ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("operType", setMode? "2" : "1"));

		StringBuilder sb = new StringBuilder();
		// For example setTone("123", true, "abc") produces a body starting with setting={ and
		// containing "settingID":"abc" and "toneID":"123". The other fields are fixed strings of
		// "0" or "1".
		sb.append("setting=").append("{");
		sb.append("\"settingObjType\":\"1\",  ");
		sb.append("\"timeType\":\"0\",  ");
		sb.append("\"startTime\":\"0\",  ");
		sb.append("\"settingID\":\"").append(setMode?toneName:"0000000000").append("\",  ");
		sb.append("\"endTime\":\"0\",  ");
		sb.append("\"toneType\":\"0\",  ");
		sb.append("\"toneID\":\"").append(toneId).append("\"");
		sb.append("}");

		AppLog.debug("ChinaUnicomUtils", "setTone, json:" + sb.toString());

		// This is the only call that uses the body-carrying POST path; every other request is a
		// GET.
		executeRequestWithBody(params, "/v1/ringSetting/setTone", sb.toString(), callback, "&phone="+phone, HttpMethod.POST);
	}

	/**
	 * Requests page 0 with up to 100 settings. parseResponse maps each setting into an ItemInfo,
	 * reusing that class's fields.
	 */
	public void queryToneSettings(ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("showNum", "100"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		params.add(new BasicNameValuePair("oprType", "00"));

		executeRequest(params, "/v1/ringSetting/qryToneSet", callback, "&phone="+phone, HttpMethod.GET);
	}

	/**
	 * Asynchronous twin of queryUserTonesSync with the same first page of 30 entries. The result
	 * is logged as cu_qry_user_tone.
	 */
	public void queryUserTones(ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("showNum", "30"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		params.add(new BasicNameValuePair("oprType", "00"));

		executeRequest(params, "/v1/ring/qryUserTone", callback, "&phone="+phone, HttpMethod.GET);
	}

	/**
	 * Blocks the calling thread, so it must not run on the UI thread. It returns null when content
	 * is null, parsing fails or anything throws, where the async path would substitute a shared
	 * error result. It also skips reportResult, so nothing is logged.
	 */
	public BaseResult queryUserTonesSync()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("showNum", "30"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		params.add(new BasicNameValuePair("oprType", "00"));

		BaseResult result = null;
		try
		{
			String content = HttpHelper.get(params, "/v1/ring/qryUserTone");
			if ( content != null )
			{
				result = parseResponse(content, "/v1/ring/qryUserTone");
				if ( result == null )
				{
					result = null;
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Needs no access token, only the ring id. The parsed DetailResult always has a non-null
	 * detail.
	 */
	public void queryRingById(String ringId, ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ringId", ringId));

		requestAsync(params, "/v1/ring/qryRingById", callback, HttpMethod.GET);
	}

	/**
	 * Blocking lookup that returns a DetailResult or null. Null covers a null body, a parse
	 * failure, an exception, and any result that is not a DetailResult.
	 */
	public DetailResult queryRingByIdSync(String ringId)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ringId", ringId));

		DetailResult dData = null;
		try
		{
			String content = HttpHelper.get(params, "/v1/ring/qryRingById");
			if ( content != null )
			{
				BaseResult result = parseResponse(content, "/v1/ring/qryRingById");
				if ( result != null && result instanceof DetailResult)
				{
					dData = (DetailResult) result;
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return dData;
	}

	/**
	 * rewrite chooses operType "4" over "1". The transfer address, product id, sp id and cp id
	 * each come from MobclickAgent.getConfigParams, and the literal default is used when the value
	 * is empty or null. The extra is forwarded as given to reportResult, which logs it under cu_upload_ring.
	 */
	public void uploadRing(boolean rewrite, String toneName, String ringId, String accountId, String ftpPath, String fileName, String singerName, String extra, ResultDispatcher callback)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("toneType", "2"));
		params.add(new BasicNameValuePair("operType", rewrite? "4" : "1"));
		params.add(new BasicNameValuePair("ringID", ringId));
		params.add(new BasicNameValuePair("accountID", accountId));
		params.add(new BasicNameValuePair("fileName", fileName));
		// 彩铃的保存路径
		params.add(new BasicNameValuePair("ftpPath", ftpPath));
		// Read on the calling thread before the request is queued, so each call picks up the
		// current value.
		String ip = MobclickAgent.getConfigParams(RingDDApp.getContext(), "cu_ftp_ip");
		if(TextUtils.isEmpty(ip)){
			ip = "10.123.254.218";
		}
		params.add(new BasicNameValuePair("ftpIP", ip));

		params.add(new BasicNameValuePair("ftpUser", "FTP_USER"));
		params.add(new BasicNameValuePair("ftpPwd", "FTP_PASSWORD"));
		params.add(new BasicNameValuePair("valiDate", "2018.10.23"));
		params.add(new BasicNameValuePair("tonePrice", "0"));
		String cuProductId = MobclickAgent.getConfigParams(RingDDApp.getContext(), "cu_SP_ProductID");
		if(TextUtils.isEmpty(cuProductId)){
			cuProductId = "7000102100";
		}
		params.add(new BasicNameValuePair("SP_ProductID", cuProductId));
		String cuSpId = MobclickAgent.getConfigParams(RingDDApp.getContext(), "cu_sp_id");
		if(TextUtils.isEmpty(cuSpId)){
			cuSpId = "YOUR_SP_ID";
		}
		params.add(new BasicNameValuePair("spID", cuSpId));
		String cuCpId = MobclickAgent.getConfigParams(RingDDApp.getContext(), "cu_cp_id");
		if(TextUtils.isEmpty(cuCpId)){
			cuCpId = "YOUR_CP_ID";
		}
		params.add(new BasicNameValuePair("cpID", cuCpId));
		params.add(new BasicNameValuePair("toneName", toneName));

		params.add(new BasicNameValuePair("singerName", singerName));

		executeRequest(params, "/v1/ring/uploadRing", callback, extra, HttpMethod.GET);
	}

	/**
	 * Uses the same uploadRing endpoint with operType "2", and sends the file, transfer and singer
	 * fields empty so that only the name and ids change. Logging therefore lands under the same
	 * cu_upload_ring event.
	 */
	public void updateRingInfo(String toneName, String ringId, String accountId, String extra, ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("toneType", "2"));
		params.add(new BasicNameValuePair("operType", "2"));
		params.add(new BasicNameValuePair("ringID", ringId));
		params.add(new BasicNameValuePair("accountID", accountId));
		params.add(new BasicNameValuePair("fileName", ""));
		// 彩铃的保存路径
		params.add(new BasicNameValuePair("ftpPath", ""));
		params.add(new BasicNameValuePair("ftpIP", ""));
		params.add(new BasicNameValuePair("ftpUser", ""));
		params.add(new BasicNameValuePair("ftpPwd", ""));
		params.add(new BasicNameValuePair("valiDate", "2018.10.23"));
		params.add(new BasicNameValuePair("tonePrice", "0"));
		String cuProductId = MobclickAgent.getConfigParams(RingDDApp.getContext(), "cu_SP_ProductID");
		if(TextUtils.isEmpty(cuProductId)){
			cuProductId = "7000102100";
		}
		params.add(new BasicNameValuePair("SP_ProductID", cuProductId));
		String cuSpId = MobclickAgent.getConfigParams(RingDDApp.getContext(), "cu_sp_id");
		if(TextUtils.isEmpty(cuSpId)){
			cuSpId = "YOUR_SP_ID";
		}
		params.add(new BasicNameValuePair("spID", cuSpId));
		String cuCpId = MobclickAgent.getConfigParams(RingDDApp.getContext(), "cu_cp_id");
		if(TextUtils.isEmpty(cuCpId)){
			cuCpId = "YOUR_CP_ID";
		}
		params.add(new BasicNameValuePair("cpID", cuCpId));
		params.add(new BasicNameValuePair("toneName", toneName));

		params.add(new BasicNameValuePair("singerName", ""));

		executeRequest(params, "/v1/ring/uploadRing", callback, extra, HttpMethod.GET);
	}

	/**
	 * 查询用户归属地信息
	 * */
	public void queryUserLocation(String phone, ResultDispatcher callback) {
		AppLog.debug("ChinaUnicomUtils", "qryUserLocation");
		String provinceName = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), phone+"_provinceName", "");
		String provinceId = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), phone+"_provinceId", "");
		// A stored provinceId marks the entry as cached, whatever provinceName holds.
		if(!TextUtils.isEmpty(provinceId)){
			ProvinceResult result = new ProvinceResult();
			result.code = "000000";
			result.message = "\u6210\u529f";
			result.provinceId = provinceId;
			result.provinceName = provinceName;
			AppLog.debug("ChinaUnicomUtils", "\u4ece\u7f13\u5b58\u83b7\u53d6\u5f52\u5c5e\u5730\uff0c provinceId:" + result.provinceId);
			callback.dispatchResult(result);
		}
		else {
			AppLog.debug("ChinaUnicomUtils", "\u4ece\u8054\u901a\u67e5\u8be2\u5f52\u5c5e\u5730");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("callNumber", phone));

			executeRequest(params, "/v1/unicomAccount/qryUserLocation", callback, "&phone="+this.phone, HttpMethod.GET);
		}
	}

	/**
	 * 查询用户网络类型
	 * */
	public void queryNetType(String phone, ResultDispatcher callback) {
		String netType = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), phone+"_netType", "");
		if (!TextUtils.isEmpty(netType)){
			NetworkCodeResult result = new NetworkCodeResult();
			result.code = "000000";
			result.message = "\u6210\u529f";
			result.networkCode = netType;
			AppLog.debug("ChinaUnicomUtils", "\u4ece\u7f13\u5b58\u83b7\u53d6\u7f51\u7edc\u7c7b\u578b\uff0c netType:" + netType);
			callback.dispatchResult(result);
		}
		else {
			AppLog.debug("ChinaUnicomUtils", "\u53bb\u8054\u901a\u67e5\u8be2\u7f51\u7edc\u7c7b\u578b");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("callNumber", phone));

			executeRequest(params, "/v1/unicomAccount/queryUserInfo", callback, "&phone="+this.phone, HttpMethod.GET);
		}
	}

	/**
	 * Picks the result type by exact path match. It returns null for null or empty content,
	 * malformed JSON and paths it does not handle. Missing JSON fields become "" through optString
	 * and 0 through optInt. Top-level JSON that is not an object throws ClassCastException, which
	 * is not caught here, so the async callers turn it into networkErrorResponse.
	 */
	private BaseResult parseResponse(String content, String path)
	{
		BaseResult result = null;
		// the token response carries the access token, so it is kept out of the log
		AppLog.debug("ChinaUnicomUtils", "content:" + (path.equals("/v1/token/codeAuthToken") ? "<hidden>" : content));
		if ( content == null || content.equals("") )
		{
			return result;
		}

		JSONTokener jsonParser = new JSONTokener(content);
		JSONObject jAll;
		try
		{
			jAll = (JSONObject) jsonParser.nextValue();
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
			return null;
		}

		if ( path.equals("/v1/uerNetInfo/genUnikey") )
		{
			TokenResult token = new TokenResult();
			token.code = jAll.optString("returnCode");
			token.message = jAll.optString("description");
			token.token = jAll.optString("unikey");
			result = token;
		}
		else if ( path.equals("/v1/uerNetInfo/qryUserMobile") )
		{
			// The ProductResult fields are reused: productName holds imsi, productId holds mobile,
			// productDesc holds rateType and productPrice holds APN.
			ProductResult product = new ProductResult();
			product.code = jAll.optString("returnCode");
			product.message = jAll.optString("description");
			product.productName = jAll.optString("imsi");
			product.productId = jAll.optString("mobile");
			product.productDesc = jAll.optString("rateType");
			product.productPrice = jAll.optString("APN");
			result = product;
		}
		else if ( path.equals("/v1/verifyCode/sendLoginCode") )
		{
			result = new BaseResult();
			result.code = jAll.optString("returnCode");
			result.message = jAll.optString("description");
		}
		else if ( path.equals("/v1/token/codeAuthToken") )
		{
			// The token string is returned in message2. As a side effect it also overwrites the
			// shared accessToken and is saved under the "accesstoken" key. That key is not the uid
			// + "_token" key read by restoreToken. If the token object is missing, accessToken
			// keeps its old value.
			MessageResult token = new MessageResult();
			token.code = jAll.optString("returnCode");
			token.message = jAll.optString("description");

			JSONObject jToken = jAll.optJSONObject("token");
			if ( jToken != null )
			{
				token.message2 = jToken.optString("access_token");
				accessToken = token.message2;
				PreferenceUtil.putStringAndApply(RingDDApp.getContext(), "accesstoken", accessToken);
			}

			result = token;
		}
		else if ( path.equals("/v1/ring/qryUserBasInfo") )
		{
			// If userInfo is missing, status keeps the StatusResult default.
			StatusResult status = new StatusResult();
			status.code = jAll.optString("returnCode");
			status.message = jAll.optString("description");

			JSONObject jToken = jAll.optJSONObject("userInfo");
			if ( jToken != null )
			{
				status.status = jToken.optString("userStatus");
			}

			result = status;
		}
		else if ( path.equals("/v1/ring/openAccount") || path.equals("/v1/ring/closeAccount")
			|| path.equals("/v1/ring/buyTone")
			|| path.equals("/v1/ring/delTone")
			|| path.equals("/v1/ring/buyVipTone")
			|| path.equals("/v1/product/unSubProduct")
			|| path.equals("/v1/ring/uploadRing")
			|| path.equals("/v1/ringSetting/setTone")
			|| path.equals("/v1/product/subscribeCurrentFee")
			|| path.equals("/v1/ringGroup/qryUserBox")
			|| path.equals("/v1/ringGroup/qryBoxMem") )
		{
			result = new BaseResult();
			result.code = jAll.optString("returnCode");
			result.message = jAll.optString("description");
		}
		else if ( path.equals("/v1/product/qrySubedProducts") )
		{
			// foundVip turns true if any entry matches, and repeated matches change nothing. A
			// missing or empty array leaves it false.
			SwitchResult openVip = new SwitchResult();
			openVip.code = jAll.optString("returnCode");
			openVip.message = jAll.optString("description");

			JSONArray jProducts = jAll.optJSONArray("subedProducts");
			boolean foundVip = false;
			if ( jProducts != null )
			{
				for ( int i = 0; i < jProducts.length(); i++ )
				{
					JSONObject jProduct = jProducts.optJSONObject(i);
					if ( jProduct != null )
					{
						String productId = jProduct.optString("productId");
						if ( productId != null && "0000001599".equals(productId ) )
						{
							foundVip = true;
						}
					}
				}
			}
			openVip.enabled = foundVip;
			result = openVip;
		}
		else if ( path.equals("/v1/product/subProduct") )
		{
			// The product fields are stored crosswise: userName gets productId and userId gets
			// productName.
			UserResult user = new UserResult();
			user.code = jAll.optString("returnCode");
			user.message = jAll.optString("description");

			JSONObject jToken = jAll.optJSONObject("product");
			if ( jToken != null )
			{
				user.user = new UserInfo();
				user.user.userName = jToken.optString("productId");
				user.user.userId = jToken.optString("productName");
			}

			result = user;
		}
		else if ( path.equals("/v1/ringSetting/qryToneSet") )
		{
			ItemListResult list = new ItemListResult();
			list.code = jAll.optString("returnCode");
			list.message = jAll.optString("description");
			// count comes from totalCount and may differ from the array length. When the array is
			// missing or empty, items keeps its default value.
			list.count = jAll.optInt("totalCount");

			JSONArray jItemArray = jAll.optJSONArray("userToneSettingInfos");
			if ( jItemArray != null && jItemArray.length() > 0 )
			{
				list.items = new ItemInfo[jItemArray.length()];
				for ( int i = 0; i < jItemArray.length(); i++ )
				{
					JSONObject jItem = jItemArray.optJSONObject(i);
					if ( jItem != null )
					{
						ItemInfo info = new ItemInfo();
						info.code = jItem.optString("settingID");
						info.name = jItem.optString("settingObjType");
						info.url = jItem.optString("toneID");
						info.icon = jItem.optString("toneType");
						info.desc = jItem.optString("timeType");
						list.items[i] = info;
					}
					else
					{
						// Null array entries are replaced with empty ItemInfo objects, so items[i]
						// always lines up with the JSON index.
						list.items[i] = new ItemInfo();
					}
				}
			}

			result = list;
		}
		else if ( path.equals("/v1/ring/qryUserTone") )
		{
			DetailListResult list = new DetailListResult();
			list.code = jAll.optString("returnCode");
			list.message = jAll.optString("description");
			list.count = jAll.optInt("totalCount");

			JSONArray jItemArray = jAll.optJSONArray("ringConciseInfos");
			if ( jItemArray != null && jItemArray.length() > 0 )
			{
				list.details = new ItemDetail[jItemArray.length()];
				for ( int i = 0; i < jItemArray.length(); i++ )
				{
					JSONObject jItem = jItemArray.optJSONObject(i);
					if ( jItem != null )
					{
						ItemDetail info = new ItemDetail();
						info.code = jItem.optString("ringID");
						info.name = jItem.optString("ringName");
						info.icon = jItem.optString("ringPrice");
						info.desc = jItem.optString("ringProvider");
						info.url = jItem.optString("ringSinger");
						info.price = jItem.optString("subcribeDate");
						info.unit = jItem.optString("validDate");

						list.details[i] = info;
					}
					else
					{
						// Same placeholder rule as the tone settings list: a null entry becomes an
						// empty ItemDetail at the same index.
						list.details[i] = new ItemDetail();
					}
				}
			}

			result = list;
		}
		else if ( path.equals("/v1/ring/qryRingById") )
		{
			DetailResult dData = new DetailResult();
			dData.code = jAll.optString("returnCode");
			dData.message = jAll.optString("description");
			// detail is created before the ring object is checked, so callers always get a
			// non-null detail, with empty fields when ring is missing.
			dData.detail = new DetailInfo();
			JSONObject jItem = jAll.optJSONObject("ring");
			if ( jItem != null )
			{
				dData.detail.name = jItem.optString("ringId");
				dData.detail.address = jItem.optString("ringName");
				dData.detail.phone = jItem.optString("ringPrice");
				dData.detail.email = jItem.optString("ringValidDate");
				dData.detail.city = jItem.optString("ringValidDays");
				dData.detail.zip = jItem.optString("singerName");
				dData.detail.country = jItem.optString("songId");
				dData.detail.remark = jItem.optString("url");
			}

			result = dData;
		}
		else if (path.equals("/v1/unicomAccount/queryUserInfo")) {
			NetworkCodeResult networkResult = new NetworkCodeResult();
			networkResult.code = jAll.optString("returnCode");
			networkResult.message = jAll.optString("description");
			networkResult.networkCode = jAll.optString("netType");
			result = networkResult;
		}
		else if (path.equals("/v1/unicomAccount/qryUserLocation")) {
			ProvinceResult provinceResult = new ProvinceResult();
			provinceResult.code = jAll.optString("returnCode");
			provinceResult.message = jAll.optString("description");
			provinceResult.provinceId = jAll.optString("provinceId");
			provinceResult.provinceName = jAll.optString("provinceName");
			result = provinceResult;
		}
		else
		{
			// The null returned here becomes maintenanceResponse in the async executors and null
			// in the sync methods.
			AppLog.debug("ChinaUnicomUtils", "not support method : " + path);
		}
		return result;
	}

	/**
	 * Same flow as executeRequest, except that POST sends body separately through
	 * HttpHelper.postWithBody. The callback runs on the TaskExecutor thread, not the caller's.
	 */
	private void executeRequestWithBody(final List<NameValuePair> params, final String path, final String body, final ResultDispatcher callback, final String extra, final HttpMethod method)
	{
		TaskExecutor.execute(new Runnable()
		{

			@Override
			public void run()
			{
				String content = null;
				BaseResult result = null;
				try
				{
					if ( method.equals(HttpMethod.POST) )
					{
						content = HttpHelper.postWithBody(params, body, path);
					}
					else if ( method.equals(HttpMethod.GET) )
					{
						content = HttpHelper.get(params, path);
					}

					// A null body and an unparsable body both end as maintenanceResponse. Only a
					// thrown exception gives networkErrorResponse.
					if ( content != null )
					{
						result = parseResponse(content, path);
						if ( result == null )
						{
							result = maintenanceResponse;
						}
					}
					else
					{
						result = maintenanceResponse;
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
					result = networkErrorResponse;
				}
				// reportResult runs before dispatch, so userCache and the preferences already
				// reflect this response when the callback sees it.
				reportResult(path, result, extra);
				callback.dispatchResult(result);
			}

		});
	}

	/**
	 * userKey is read from the user manager on the caller's thread, not from the phone field. It
	 * keys both userCache and the preferences. The worker then runs up to four blocking lookups in
	 * a fixed order (status, VIP, net type, province), each served from cache when possible. All
	 * of them are gathered into one NetworkResult, so the callback fires once.
	 */
	private void queryUserStatusAsync(final List<NameValuePair> params1, final List<NameValuePair> params2, final String extra, final ResultDispatcher callback)
	{
		final String userKey = ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum();

		TaskExecutor.execute(new Runnable()
		{

			@Override
			public void run()
			{
				// The combined result always reports "000000". Each sub-result has to be checked
				// on its own, because any of them can be maintenanceResponse.
				NetworkResult result = new NetworkResult();
				result.code = "000000";
				result.message = "\u6210\u529f";

				CachedUserState state;
				synchronized (ChinaUnicomUtils.this) {
					state = userCache.get(userKey);
				}

				try {
					// A cached status is trusted only while isActive holds. The default "-1" or
					// any other value sends a fresh query, so a user who is not yet active is
					// checked again each time.
					if (state != null && state.isActive()) {
						StatusResult status = new StatusResult();
						status.code = "000000";
						status.message = "\u6210\u529f";
						status.status = state.userStatus;
						result.cardResult = status;
						AppLog.debug("ChinaUnicomUtils", "\u4ece\u7f13\u5b58\u83b7\u53d6\u5f69\u94c3\u57fa\u7840\u4e1a\u52a1\u72b6\u6001\uff0c userStatus:" + state.userStatus);
					} else {
						String content1 = HttpHelper.get(params1, "/v1/ring/qryUserBasInfo");
						if (content1 != null) {
							BaseResult tmp = parseResponse(content1, "/v1/ring/qryUserBasInfo");
							if (tmp != null) {
								result.cardResult = tmp;
							} else {
								result.cardResult = maintenanceResponse;
							}
						} else {
							result.cardResult = maintenanceResponse;
						}

						AppLog.debug("ChinaUnicomUtils", "\u4ece\u8054\u901a\u83b7\u53d6\u5f69\u94c3\u57fa\u7840\u4e1a\u52a1\u72b6\u6001\uff0c res:" + result.cardResult.toString());
						// Runs only on the network branch, so a cache hit neither logs nor changes
						// userCache.
						reportResult("/v1/ring/qryUserBasInfo", result.cardResult, extra);

					}

					// Both open and close count as known and skip the query; only unknown goes to
					// the network. In the cached case enabled is true only for open.
					if (state != null && !state.vipStatus.equals(VipStatus.unknown)) {
						SwitchResult swi = new SwitchResult();
						swi.code = "000000";
						swi.message = "\u6210\u529f";
						swi.enabled = state.vipStatus.equals(VipStatus.open);
						result.switchResult = swi;
						AppLog.debug("ChinaUnicomUtils", "\u4ece\u7f13\u5b58\u83b7\u53d6\u5df2\u8ba2\u8d2d\u4ea7\u54c1\u72b6\u6001\uff0c vipOpen:" + swi.enabled);
					} else {
						String content2 = HttpHelper.get(params2, "/v1/product/qrySubedProducts");
						if (content2 != null) {
							BaseResult tmp = parseResponse(content2, "/v1/product/qrySubedProducts");
							if (tmp != null) {
								result.switchResult = tmp;
							} else {
								result.switchResult = maintenanceResponse;
							}
						} else {
							result.switchResult = maintenanceResponse;
						}
						AppLog.debug("ChinaUnicomUtils", "\u4ece\u8054\u901a\u83b7\u53d6\u5df2\u8ba2\u8d2d\u4ea7\u54c1\u72b6\u6001\uff0c" + " res:" + result.switchResult.toString());
						reportResult("/v1/product/qrySubedProducts", result.switchResult, extra);
					}

					// Filled by reportResult after a successful queryUserInfo under the same
					// userKey + "_netType" key.
					String netType = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), userKey+"_netType", "");
					if (!TextUtils.isEmpty(netType)){
						NetworkCodeResult networkResult = new NetworkCodeResult();
						networkResult.code = "000000";
						networkResult.message = "\u6210\u529f";
						networkResult.networkCode = netType;
						result.networkResult = networkResult;
						AppLog.debug("ChinaUnicomUtils", "\u4ece\u7f13\u5b58\u83b7\u53d6\u7f51\u7edc\u7c7b\u578b\uff0c netType:" + netType);
					}
					else {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("callNumber", userKey));
						String content = HttpHelper.get(params, "/v1/unicomAccount/queryUserInfo");
						if (content != null) {
							BaseResult tmp = parseResponse(content, "/v1/unicomAccount/queryUserInfo");
							if (tmp != null) {
								result.networkResult = tmp;
							} else {
								result.networkResult = maintenanceResponse;
							}
						} else {
							result.networkResult = maintenanceResponse;
						}
						AppLog.debug("ChinaUnicomUtils", "\u4ece\u8054\u901a\u83b7\u53d6\u7f51\u7edc\u7c7b\u578b\uff0c"+" res:" + result.networkResult.toString());
						reportResult("/v1/unicomAccount/queryUserInfo", result.networkResult, extra);
					}

					// As elsewhere, the entry counts as cached when provinceId is non-empty.
					String provinceName = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), userKey+"_provinceName", "");
					String provinceId = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), userKey+"_provinceId", "");
					if(!TextUtils.isEmpty(provinceId)){
						ProvinceResult provinceResult = new ProvinceResult();
						provinceResult.code = "000000";
						provinceResult.message = "\u6210\u529f";
						provinceResult.provinceId = provinceId;
						provinceResult.provinceName = provinceName;
						result.provinceResult = provinceResult;
						AppLog.debug("ChinaUnicomUtils", "\u4ece\u7f13\u5b58\u83b7\u53d6\u5f52\u5c5e\u5730\uff0c provinceId:" + provinceResult.provinceId);
					}
					else {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("callNumber", userKey));
						String content = HttpHelper.get(params, "/v1/unicomAccount/qryUserLocation");
						if (content != null) {
							BaseResult tmp = parseResponse(content, "/v1/unicomAccount/qryUserLocation");
							if (tmp != null) {
								result.provinceResult = tmp;
							} else {
								result.provinceResult = maintenanceResponse;
							}
						} else {
							result.provinceResult = maintenanceResponse;
						}
						AppLog.debug("ChinaUnicomUtils", "\u4ece\u8054\u901a\u83b7\u53d6\u5f52\u5c5e\u5730\uff0c"+" res:" + result.provinceResult.toString());
						reportResult("/v1/unicomAccount/qryUserLocation", result.provinceResult, extra);
					}

					callback.dispatchResult(result);
				}
				catch ( Exception e )
				{
					e.printStackTrace();
					// Any exception, including one from a later sub-query, discards the partial
					// NetworkResult and sends the plain maintenanceResponse. Callbacks must
					// therefore allow for either type.
					callback.dispatchResult(maintenanceResponse);
				}
			}

		});
	}

	/**
	 * Shorthand for calls that have nothing to log as extra: the extra is an empty string.
	 */
	private void requestAsync(final List<NameValuePair> params, final String path, final ResultDispatcher callback, final HttpMethod method) {
		executeRequest(params, path, callback, "", method);
	}

	/**
	 * POST here goes to postToPath with parameters only. Requests that need a body must use
	 * executeRequestWithBody.
	 */
	private void executeRequest(final List<NameValuePair> params, final String path, final ResultDispatcher callback, final String extra, final HttpMethod method)
	{

		TaskExecutor.execute(new Runnable()
		{

			@Override
			public void run()
			{
				String content = null;
				BaseResult result = null;
				try
				{
					if ( method.equals(HttpMethod.POST) )
					{
						content = HttpHelper.post(params, path);
					}
					else if ( method.equals(HttpMethod.GET) )
					{
						content = HttpHelper.get(params, path);
					}

					if ( content != null )
					{
						result = parseResponse(content, path);
						if ( result == null )
						{
							result = maintenanceResponse;
						}
					}
					else
					{
						result = maintenanceResponse;
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
					result = networkErrorResponse;
				}
				reportResult(path, result, extra);
				// The callback runs on the worker thread after reportResult has updated the
				// caches.
				callback.dispatchResult(result);
			}

		});
	}

	/**
	 * Per-user state kept in memory only and keyed by the user manager's phone number. It is empty
	 * after a process restart. reportResult creates entries lazily and queryUserStatusAsync reads
	 * them.
	 */
	private HashMap<String, CachedUserState> userCache = new HashMap<>();

	/**
	 * Callers in this class always pass a non-null result. The first two checks tolerate null, but
	 * the branches further down call result methods directly. Codes "40303" and "40304" are
	 * reported to MobclickAgent.onEvent for any path, before the path-specific handling.
	 */
	private synchronized void reportResult(String path, BaseResult result, String extra)
	{
		if ( result != null && result.getCode().equals("40303") )
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", path);
			MobclickAgent.onEvent(RingDDApp.getContext(), "cucc_app_reach_limit", params);
		}

		if ( result != null && result.getCode().equals("40304") )
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", path);
			MobclickAgent.onEvent(RingDDApp.getContext(), "cucc_api_reach_limit", params);
		}

		// Read fresh on each call, so cache writes follow whoever the user manager reports now,
		// not the phone field.
		String userKey = ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum();
		if ( path.equals("/v1/ring/qryUserBasInfo") )
		{
			if ( result.isSuccess() )
			{
				// The instanceof check stops a plain BaseResult from reaching the cast to
				// StatusResult.
				if ( result instanceof StatusResult )
				{
					if (userCache.get(userKey) != null)
					{
						userCache.get(userKey).userStatus = ((StatusResult) result).status;
					}
					else
					{
						CachedUserState state = new CachedUserState();
						state.userStatus = ((StatusResult) result).status;
						userCache.put(userKey, state);
					}
				}
				logEvent("cu_qry_user_basinfo", "success", extra);
			}
			else
			{
				logEvent("cu_qry_user_basinfo", "fail, " + result.toString(), extra);
			}
		}
		else if ( path.equals("/v1/ring/buyTone") || path.equals("/v1/ring/buyVipTone") ) {
			if ( result.isSuccess() )
			{
				logEvent("cu_buy_tone", "success", extra);
			}
			else
			{
				logEvent("cu_buy_tone", "fail, " + result.toString(), extra);
			}
		}
		else if ( path.equals("/v1/product/subProduct") )
		{
			// The map is sent to MobclickAgent.onEvent in both branches: "success" on success, otherwise the
			// result's toString.
			HashMap<String, String> params = new HashMap<String, String>();
			if ( result.isSuccess() )
			{
				params.put("res", "success");

				logEvent("cu_open_vip", "success", extra);
				if ( userCache.get(userKey) != null )
				{
					userCache.get(userKey).vipStatus = VipStatus.open;
				}
				else
				{
					CachedUserState state = new CachedUserState();
					state.vipStatus = VipStatus.open;
					userCache.put(userKey, state);
				}
			}
			else
			{
				params.put("res", result.toString());
				logEvent("cu_open_vip", "fail, " + result.toString(), extra);
			}

			MobclickAgent.onEvent(RingDDApp.getContext(), "cucc_open_vip", params);
		}
		else if ( path.equals("/v1/product/unSubProduct") )
		{
			if ( result.isSuccess() && userCache.get(userKey) != null )
			{
				userCache.get(userKey).vipStatus = VipStatus.close;
			}
		}
		else if ( path.equals("/v1/ring/closeAccount") )
		{
			if ( result.isSuccess() && userCache.get(userKey) != null )
			{
				userCache.get(userKey).userStatus = "-1";
			}
		}
		else if ( path.equals("/v1/ring/openAccount") )
		{
			HashMap<String, String> params = new HashMap<String, String>();
			if ( result.isSuccess() )
			{
				params.put("res", "success");
				logEvent("cu_open_cailing", "success", extra);

				if ( userCache.get(userKey) != null )
				{
					// "0" is one of the values isActive accepts, so the next checkCailingAndVip
					// serves the status from cache.
					userCache.get(userKey).userStatus = "0";
				}
				else
				{
					CachedUserState state = new CachedUserState();
					state.userStatus = "0";
					userCache.put(userKey, state);
				}
			}
			else
			{
				params.put("res", result.toString());
				logEvent("cu_open_cailing", "fail, " + result.toString(), extra);
			}

			MobclickAgent.onEvent(RingDDApp.getContext(), "cucc_open_cailing", params);
		}
		else if (path.equals("/v1/ringSetting/setTone"))
		{
			HashMap<String, String> params = new HashMap<String, String>();
			if (result.isSuccess())
			{
				params.put("res", "success");
				logEvent("cu_settone", "success", extra);
			}
			else
			{
				params.put("res", result.toString());
				logEvent("cu_settone", "fail, " + result.toString(), extra);
			}

			MobclickAgent.onEvent(RingDDApp.getContext(), "cucc_set_ring", params);
		}
		else if (path.equals("/v1/ring/uploadRing"))
		{
			HashMap<String, String> params = new HashMap<String, String>();
			if (result.isSuccess())
			{
				params.put("res", "success");
				logEvent("cu_upload_ring", "success", extra);
			}
			else
			{
				params.put("res", result.toString());
				logEvent("cu_upload_ring", "fail, " + result.toString(), extra);
			}

			MobclickAgent.onEvent(RingDDApp.getContext(), "cucc_upload_ring", params);
		}
		else if ( path.equals("/v1/ringSetting/qryToneSet") )
		{
			if ( result.isSuccess() )
			{
				logEvent("cu_qry_toneset", "success", extra);
			}
			else
			{
				logEvent("cu_qry_toneset", "fail, " + result.toString(), extra);
			}
		}
		else if ( path.equals("/v1/verifyCode/sendLoginCode") )
		{
			if ( result.isSuccess() )
			{
				logEvent("cu_send_login_code", "success", extra);
			}
			else
			{
				logEvent("cu_send_login_code", "fail, " + result.toString(), extra);
			}
		}
		else if ( path.equals("/v1/token/codeAuthToken") )
		{
			if ( result.isSuccess() )
			{
				logEvent("cu_get_token", "success", extra);
			}
			else
			{
				logEvent("cu_get_token", "fail, " + result.toString(), extra);
			}
		}
		else if ( path.equals("/v1/product/qrySubedProducts") )
		{
			if ( result.isSuccess() )
			{
				if ( result instanceof SwitchResult )
				{
					if ( userCache.get(userKey) != null )
					{
						// Turns the parsed flag into the cached enum, so a later
						// queryUserStatusAsync skips this query whether the result was open or
						// close.
						userCache.get(userKey).vipStatus = ((SwitchResult) result).enabled ? VipStatus.open : VipStatus.close;
					}
					else
					{
						CachedUserState state = new CachedUserState();
						state.vipStatus = ((SwitchResult) result).enabled ? VipStatus.open : VipStatus.close;
						userCache.put(userKey, state);
					}
				}
				logEvent("cu_qry_subed_products", "success", extra);
			}
			else
			{
				logEvent("cu_qry_subed_products", "fail, " + result.toString(), extra);
			}
		}
		else if ( path.equals("/v1/ring/qryUserTone") )
		{
			if ( result.isSuccess() )
			{
				logEvent("cu_qry_user_tone", "success", extra);
			}
			else
			{
				logEvent("cu_qry_user_tone", "fail, " + result.toString(), extra);
			}
		}
		else if (path.equals("/v1/unicomAccount/queryUserInfo")){
			if ( result.isSuccess() )
			{
				logEvent("cu_qry_user_info", "success", extra);
				if(result instanceof NetworkCodeResult){
					// Persisted so queryNetType and queryUserStatusAsync can answer from
					// preferences under userKey + "_netType" next time, even after a restart.
					PreferenceUtil.putStringAndApply(RingDDApp.getContext(), userKey+"_netType", ((NetworkCodeResult) result).networkCode);
				}
			}
			else
			{
				logEvent("cu_qry_user_info", "fail, " + result.toString(), extra);
			}
		}
		else if (path.equals("/v1/unicomAccount/qryUserLocation")){
			AppLog.warn("ChinaUnicomUtils", "log qryUserLocation");
			if ( result.isSuccess() )
			{
				logEvent("cu_qry_user_location", "success", extra);
				if(result instanceof ProvinceResult){
					// Both values are saved together; the cache readers treat the entry as present
					// when provinceId is non-empty.
					PreferenceUtil.putStringAndApply(RingDDApp.getContext(), userKey+"_provinceId", ((ProvinceResult) result).provinceId);
					PreferenceUtil.putStringAndApply(RingDDApp.getContext(), userKey+"_provinceName", ((ProvinceResult) result).provinceName);
				}
			}
			else
			{
				logEvent("cu_qry_user_location", "fail, " + result.toString(), extra);
			}
		}
		else
		{
			AppLog.info("ChinaUnicomUtils", "do not care method:" + path);
		}
	}

	private void logEvent(String event, String label, String extra)
	{
		// Every event name gets a "cu:" prefix, so "cu_buy_tone" is sent as "cu:cu_buy_tone" with
		// its label and extra.
		ApiUrls.sendLogAsync("cu:" + event, label, extra);
	}

	/**
	 * unknown means no VIP state has been learned for the user yet. queryUserStatusAsync treats
	 * open and close alike as known and skips the query for both.
	 */
	private enum VipStatus { unknown, open, close };

	/**
	 * Both fields start at "not learned" values, so an entry created to record one field makes no
	 * claim about the other.
	 */
	private class CachedUserState
	{
		public volatile VipStatus vipStatus = VipStatus.unknown;

		public volatile String userStatus = "-1";

		public boolean isActive()
		{
			// Only the status strings "0", "2" and "4" count as active. For example "1" and the
			// default "-1" both return false.
			return userStatus.equals("0") || userStatus.equals("2") || userStatus.equals("4");
		}
	}
}
