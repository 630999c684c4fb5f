/*
 * Wraps a remote ringback-tone service behind one shared instance. Public methods build name/value
 * parameters for one endpoint path, and request or requestWithBody run the call on
 * ThreadPoolUtils, turn the body into a typed BaseResult through parseResponse, log stats in
 * recordCuccResult and pass the result to the caller's ResultDispatcher. Most calls send the
 * phoneNumber field, so setPhoneNumber must come first. recordCuccResult also fills a per-uid
 * status cache and saves net type and location in preferences, which queryAllStatus and the lookup
 * methods read to skip remote calls. orderVip polls an order through a Handler with up to five
 * attempts.
 */
package com.melnodex.util.chinaunicom;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.ErrorObserver;

import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ThreadPoolUtils;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.cucc.CuccCailingResult;
import com.melnodex.util.cucc.LocationResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.cucc.UserBasInfoResult;
import com.melnodex.util.cucc.UserNetTypeResult;
import com.melnodex.util.cucc.BuyToneResult;
import com.melnodex.util.cucc.GenUnikeyResult;
import com.melnodex.util.cucc.OrderRingResult;
import com.melnodex.util.cucc.ProductInfo;
import com.melnodex.util.cucc.RingByIdResult;
import com.melnodex.util.cucc.RingConcise;
import com.melnodex.util.cucc.RingInfo;
import com.melnodex.util.cucc.SubProductResult;
import com.melnodex.util.cucc.SubedProductsResult;
import com.melnodex.util.result.TokenResult;
import com.melnodex.util.cucc.ToneSetResult;
import com.melnodex.util.cucc.ToneSetting;
import com.melnodex.util.cucc.UserMobileResult;
import com.melnodex.util.cucc.UserToneResult;
import com.melnodex.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChinaUnicomUtils {
	/**
	 * Returns the single instance that InstanceHolder builds on first use, so every caller shares
	 * its phone number, token, retry state and status cache.
	 */
	public static ChinaUnicomUtils getInstance() {
		return ChinaUnicomUtils.InstanceHolder.INSTANCE;
	}

	/**
	 * Set only by setPhoneNumber. Most requests send it as callNumber and add it to stat prefixes
	 * as "&phone=". It is also the key prefix for the net type and province that recordCuccResult
	 * saves in preferences.
	 */
	private String phoneNumber;
	/**
	 * Filled on first use by getSecondConfirmUrl from server config and kept after that.
	 */
	private String   secondConfirmUrl = null;
	/**
	 * Assigned only when parseResponse handles a token response, which also saves it in
	 * preferences. closeAccount and subProduct send it as access_token, so it stays null until
	 * such a response has been parsed.
	 */
	private String accessToken;
	private boolean provinceSupported;
	/**
	 * Non-null only while an order poll started by orderVip with type 1 or 2 is active.
	 * cancelRetry clears it, and while it is null retryQueryVipOrder does nothing.
	 */
	private Handler retryHandler = null;
	/**
	 * Attempts left for the current order poll. orderVip resets it to 5 and each failed query
	 * lowers it by one.
	 */
	private int retryCount = 5;
	/**
	 * Used when a response body is missing or parseResponse cannot map it to a result, and by
	 * queryAllStatus when anything throws. Its code "-1" keeps it apart from the network-failure
	 * result.
	 */
	private final static BaseResult SERVER_MAINTENANCE_RESULT = new BaseResult("-1", "对不起，中国联通的彩铃服务正在进行系统维护，请谅解");
	/**
	 * Used by request and requestWithBody when the HTTP call or parsing throws. Its code is "-2".
	 */
	private final static BaseResult NETWORK_FAILURE_RESULT = new BaseResult("-2", "对不起，网络好像出了点问题，请稍后再试试");
	/**
	 * Status cache keyed by the uid from the user info manager. The synchronized wrapper makes
	 * single map calls from pool threads atomic. recordCuccResult and handleOpenVipResult write
	 * entries, and queryAllStatus reads them.
	 */
	private Map<String, CachedUserState> cachedUserStates = Collections.synchronizedMap(new HashMap<String, CachedUserState>());

	/**
	 * Tells request and requestWithBody whether to call HttpHelper.get or the matching post
	 * method.
	 */
	private enum HttpMethod {
		GET, POST
	}

	public boolean isSupported() {
		return true;
	}

	/**
	 * Reads the province list from an online config key and falls back to a built-in
	 * slash-separated list when the value is empty. The match is a plain substring test on the
	 * whole string. A value containing "all" accepts every province; otherwise the test passes
	 * when provinceId appears anywhere in the text. For example, "30" matches because the fallback
	 * contains "/30/". Unless "all" is present, a null provinceId throws NullPointerException from
	 * String.contains.
	 */
	public boolean isProvinceSupported(String provinceId) {
		String cuccSupportedProvinces = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_cailing_province_new");
		if (StringUtils.isEmpty(cuccSupportedProvinces)) {
			cuccSupportedProvinces = "11/13/17/18/19/30/31/34/36/38/50/51/70/75/76/79/81//85/87/88/89/97";
		}

		return cuccSupportedProvinces.contains("all") || cuccSupportedProvinces.contains(provinceId);
	}

	/**
	 * Starts the combined check in queryAllStatus for the field phone number. Base service status
	 * and subscribed products each get their own parameter list. The "&phone=" prefix is attached
	 * to every stat reported during the check. The caller receives one CuccCailingResult, or the
	 * maintenance result if the check throws.
	 */
	public void checkCailingAndVip(ResultDispatcher callback) {
		Logger.info("ChinaUnicomUtils", "checkCailingAndVip");

		List<NameValuePair> basUserInfoParams = new ArrayList<NameValuePair>();
		basUserInfoParams.add(new BasicNameValuePair("callNumber", phoneNumber));

		List<NameValuePair> subedProductParams = new ArrayList<NameValuePair>();
		subedProductParams.add(new BasicNameValuePair("callNumber", phoneNumber));

		queryAllStatus(basUserInfoParams, subedProductParams, "&phone=" + phoneNumber, callback);
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Stores the flag. Only for a supported province does it send an analytics event with the
	 * province id and name; an unsupported province sends nothing.
	 */
	public void setProvinceSupport(boolean supported, String provinceId, String provinceName) {
		this.provinceSupported = supported;
		if (supported) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("provinceId", provinceId);
			map.put("provinceName", provinceName);
			MobclickAgent.onEvent(RingDDApp.getAppContext(),"area_support_cucc", map);
		}
	}

	/**
	 * Uses the number passed in, not the field, both for callNumber and for the stat prefix.
	 * parseResponse returns a plain BaseResult built from returnCode and description.
	 */
	public void sendLoginCode(String phoneNumber, ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		request(params, "/v1/verifyCode/sendLoginCode", callback, "&phone=" + phoneNumber, HttpMethod.GET);
	}

	/**
	 * Sends the number and the code as query parameters. A successful login does not change the
	 * phoneNumber field or the cache; only the stat is recorded.
	 */
	public void codeLogin(String phoneNumber, String verifyCode, ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		params.add(new BasicNameValuePair("verifyCode", verifyCode));
		request(params, "/v1/verifyCode/codeLogin", callback, "&phone=" + phoneNumber, HttpMethod.GET);
	}

	/**
	 * operType is "2" when setting a tone and "1" when cancelling one. The stat prefix is
	 * "&phone=" plus the field number.
	 */
	public void setTone(String ringId, boolean set, String settingId, ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		params.add(new BasicNameValuePair("operType", set ? "2" : "1"));


		// 取消设置时settingID传"0000000000"
		StringBuilder settingBuilder = new StringBuilder();
		// The body is the text "setting=" followed by a JSON object written by string
		// concatenation. requestWithBody posts it together with params, and recordCuccResult
		// reports the reply under cu_settone with an analytics event.
		settingBuilder.append("setting=");
		settingBuilder.append("{");
		settingBuilder.append("\"settingObjType\":\"1\",  ");
		settingBuilder.append("\"timeType\":\"0\",  ");
		settingBuilder.append("\"startTime\":\"0\",  ");
		settingBuilder.append("\"settingID\":\"" + (set ? settingId : "0000000000") + "\",  ");
		settingBuilder.append("\"endTime\":\"0\",  ");
		settingBuilder.append("\"toneType\":\"0\",  ");
		settingBuilder.append("\"toneID\":\"" + ringId + "\"");
		settingBuilder.append("}");

		Logger.info("ChinaUnicomUtils", "setTone, json:" + settingBuilder.toString());
		requestWithBody(params, "/v2/ringSetting/setTone", settingBuilder.toString(), callback, "&phone=" + phoneNumber, HttpMethod.POST);
	}

	/**
	 * 关闭彩铃业务
	 * @param callback
	 */
	public void closeAccount(ResultDispatcher callback) {
		// Depends on accessToken having been set from a token response. requestGet passes an empty
		// stat prefix, and recordCuccResult has no branch for this path, so only a debug line is
		// logged.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("serviceType", "0"));
		requestGet(params, "/v1/ring/closeAccount", callback, HttpMethod.GET);
	}

	/**
	 * 开通彩铃业务
	 * @param callback
	 */
	public void openAccount(String extra, ResultDispatcher callback) {
		// On success recordCuccResult stores user status "0" for the current uid.
		// isUserStatusValid accepts "0", so the next checkCailingAndVip for that uid takes base
		// status from the cache instead of the network.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		request(params, "/v2/ring/openAccount", callback, extra, HttpMethod.GET);
	}

	/**
	 * Needs accessToken. A successful reply marks the current uid's cached VIP status open in
	 * recordCuccResult. The product id is the same one that parsing of subscribed products looks
	 * for and that unSubProduct cancels.
	 */
	public void subProduct(String extra, ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("productId", "0000001599"));
		request(params, "/v1/product/subProduct", callback, extra, HttpMethod.GET);
	}

	/**
	 * Orders a product that needs a second confirmation. parseResponse returns the reply's
	 * confirmUrl and orderId in a SubProductResult. The redirect URL comes from
	 * getSecondConfirmUrl, which reads server config once and keeps the value.
	 */
	public void subProductWithSecondConfirm(String extra, ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("orderType", "1"));
		params.add(new BasicNameValuePair("productId", "4900161300"));
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		params.add(new BasicNameValuePair("redirectUrl", getSecondConfirmUrl()));
		params.add(new BasicNameValuePair("orderMethod", "05"));
		Logger.info("ChinaUnicomUtils", "subProductWidthSecondConfirm: callNumber - " + phoneNumber);
		request(params, "/secondConfirm/order", callback, extra, HttpMethod.GET);
	}

	/**
	 * Uses the token-free endpoint with callNumber, so accessToken is not needed. recordCuccResult
	 * has no branch for this path, so the cached VIP status for the uid is not changed by the
	 * reply.
	 */
	public void unSubProduct(ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		params.add(new BasicNameValuePair("productId", "0000001599"));
		requestGet(params, "/v1/product/unSubProductNoToken", callback, HttpMethod.GET);
	}

	/**
	 * Blocks the calling thread on HttpHelper.get for the first page of up to 30 user tones. It
	 * returns the parsed result, or null when the body is missing, cannot be parsed or the call
	 * throws. Unlike the async helpers, it skips recordCuccResult, so no stats are logged and no
	 * cache is touched.
	 */
	public BaseResult retryQueryVipOrderSync(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		params.add(new BasicNameValuePair("showNum", "30"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		params.add(new BasicNameValuePair("oprType", "00"));
		try{
			String content = HttpHelper.get(params,  "/v2/ring/qryUserTone");

			if (content != null) {
				BaseResult result = parseResponse(content, "/v2/ring/qryUserTone");
				if(result != null){
					return result;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 订单查询
	 */
	public void orderVip(String orderId, final int type, final String ringId, final String extra){

		// Only types 1 and 2 get a retry handler. Any other type runs one query, and its failure
		// is not retried, because onFailure reacts only to those two types.
		if(type == 1 || type == 2){
				// Resets the attempt budget to 5 and builds a Handler on the calling thread's
				// Looper, which the no-argument constructor requires. The new handler replaces any
				// earlier one in the field.
				retryCount = 5;
				//开通会员不成功重试机制
				retryHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// What 1 is the only message retryQueryVipOrder posts. Each delivery
						// reruns the query on the handler's thread with the same order id, type,
						// ring id and prefix.
						if(msg.what == 1){
							queryOrder(orderId,type,ringId, extra);
						}
					}
				};
		}
		// The first query always runs at once; later attempts come only through the handler.
		queryOrder(orderId,type,ringId, extra);
	}
	/**
	 * Queries the order status once through request, and parseResponse maps the reply to a plain
	 * BaseResult. The anonymous dispatcher sends failures to retryQueryVipOrder and successes to
	 * the follow-up for the order type. Both paths act only on non-null results of type 1 or 2.
	 */
	private void queryOrder(String orderId, final int type, final String ringId, final String extra){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("orderId", orderId));
		request(params, "/secondConfirm/qryOrder", new ResultDispatcher(){
			@Override
			public void onFailure(BaseResult result) {
				super.onFailure(result);
				if (result != null){
					Logger.info("ChinaUnicomUtils", "onFailure: " + result.code + " , resmsg:" + result.message);
					if(type == 1){
						retryQueryVipOrder();
					}else if(type == 2){
						retryQueryVipOrder();
					}
				}
			}

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				if(result != null){
					Logger.info("ChinaUnicomUtils", "onSuccess: " + result.code + " , resmsg:" + result.message);
					// For type 1, the result goes to handleOpenVipResult, which checks isSuccess
					// itself. The open-vip report is sent with the ring id and polling stops. Type
					// 2 only stops polling.
					if(type == 1){
						handleOpenVipResult(result, extra);
						reportOpenVip(ringId);
						cancelRetry();
					}else if(type == 2){
						cancelRetry();
					}
				}
			}
		},extra, HttpMethod.GET);
	}
	/**
	 * Uses up one attempt and, while attempts remain, posts message 1 ten seconds later. Starting
	 * from 5, failures leave 4, 3, 2 and 1 and schedule four retries; the fifth failure reaches 0
	 * and cancels. An order is therefore queried at most five times. When there is no handler,
	 * because the type was not 1 or 2 or polling was already cancelled, nothing happens.
	 */
	private void retryQueryVipOrder(){
		if(retryHandler != null){
			retryCount --;
			Logger.info("ChinaUnicomUtils", "reQryVipOrder: " + retryCount);
			if(retryCount > 0){
				retryHandler.sendEmptyMessageDelayed(1, 10000);
			}else{
				cancelRetry();
			}
		}
	}
	/**
	 * Removes any pending retry message and clears the field. A query still in flight that fails
	 * later then finds no handler and schedules nothing.
	 */
	private void cancelRetry(){
		if(retryHandler != null){
			retryHandler.removeCallbacksAndMessages(null);
			retryHandler = null;
		}
	}
	/**
	 * On success, sets the current uid's cached VIP status to open, creating the entry when
	 * missing. It then reports the stat and updates the stored user through syncUserState. On
	 * failure it shows a toast with the server message and reports the failure text. In both cases
	 * one analytics event records the outcome.
	 */
	private void handleOpenVipResult(BaseResult result, String extra){
		String trackId = ModuleRegistry.getUserInfoMgr().getUid();
		HashMap<String, String> map = new HashMap<String, String>();
		if (result.isSuccess()) {
			map.put("res", "success");
			reportStat("cu_open_vip", "success",extra);
			if(cachedUserStates.get(trackId) != null){
				cachedUserStates.get(trackId).vipStatus = VipStatus.open;
			}else{
				CachedUserState state = new CachedUserState();
				state.vipStatus = VipStatus.open;
				cachedUserStates.put(trackId, state);
			}
			syncUserState();
		} else {
			ToastUtil.show("开通vip失败：" + result.message);
			map.put("res", result.toString());
			reportStat("cu_open_vip", "fail, " + result.toString(),extra);
		}
		MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_open_vip", map);
	}

	/**
	 * Sets the stored user's bind id and phone number. A user not yet logged in becomes a phone
	 * login: the avatar field is set to the number, the nickname to "phone_" plus the number, and
	 * user-center observers are notified. A logged-in user is only saved. VIP observers are
	 * notified in both cases.
	 */
	private void syncUserState(){
		LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
		userInfo.setBindId(3);
		userInfo.setPhoneNum(phoneNumber);
		if(!userInfo.isLoggedIn()){
			userInfo.setAvatarUrl(phoneNumber);
			userInfo.setNickname("phone_" + phoneNumber);
			userInfo.setLoginType(1);
			ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
			ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
				@Override
				public void call() {
					observer.onDownloadFinished(1, true, "", "");
				}
			});
		}else{
			ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
		}
		ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
			@Override
			public void call() {
				observer.onError(3);
			}
		});
	}

	/**
	 * Posts a JSON body holding the field phone number and the ring id, with an empty parameter
	 * list. parseResponse returns an OrderRingResult, and recordCuccResult reports it as
	 * cu_buy_tone_5g under the caller's extra prefix.
	 */
	public void buyVipTone5G(String ringId, final String extra, ResultDispatcher callback) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		StringBuilder jsonBuilder = new StringBuilder();
		jsonBuilder.append("{");
		jsonBuilder.append("\"phoneNumber\":\"" + phoneNumber + "\", ");
		jsonBuilder.append("\"ringId\":\"" + ringId + "\"");
		jsonBuilder.append("}");

		Logger.info("ChinaUnicomUtils", "buyVipTone5G, json:" + jsonBuilder.toString());
		requestWithBody(params, "/fusionManagement/orderRingOnePointMon", jsonBuilder.toString(),callback, extra, HttpMethod.POST);
	}

	/**
	 * Converts only an 11-digit number: it drops the first digit and appends the other 10 to the
	 * fixed prefix. For "12345678901" the result is the prefix followed by "2345678901". Any other
	 * length gives an empty string, and a null number throws NullPointerException.
	 */
	public static String toUnicomPhone(String phoneNumber) {
		if (phoneNumber.length() == 11) {
			return "917890004860" + phoneNumber.substring(1);
		}
		return "";
	}

	/**
	 * 用户彩铃基础业务状态查询
	 * @param callback
	 */
	public void queryUserBasInfo(ResultDispatcher callback){
		// On success recordCuccResult caches userStatus for the current uid. queryAllStatus reuses
		// it later only if it is "0", "2" or "4".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		request(params, "/v2/ring/qryUserBasInfo", callback, "&phone=" + phoneNumber, HttpMethod.GET);
	}

	/**
	 * 彩铃产品状态查询接口，用于查询客户是否订购联通的彩铃产品
	 *
	 * @param callback
	 */
	public void querySubedProducts(ResultDispatcher callback) {
		// parseResponse sets subscribed when any listed product has the id that subProduct orders.
		// recordCuccResult turns that into cached VIP status open or close for the current uid.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		request(params, "/v1/product/qrySubedProductsNoToken", callback, "&phone=" + phoneNumber, HttpMethod.GET);
	}

	public void queryToneSettings(ResultDispatcher callback){
		// Asks for the first page of up to 100 settings, and parseResponse turns each entry into a
		// ToneSetting. Success and failure are reported as cu_qry_toneset.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		params.add(new BasicNameValuePair("showNum", "100"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		params.add(new BasicNameValuePair("oprType", "00"));
		request(params, "/v2/ringSetting/qryToneSet", callback, "&phone=" + phoneNumber, HttpMethod.GET);
	}

	/**
	 * 根据彩铃 id，查询彩铃名称、歌手以及价格等详细信息
	 */
	public void queryRingById(String ringId, ResultDispatcher callback){
		// Needs neither phone number nor token. requestGet passes an empty prefix, and
		// recordCuccResult has no branch for this path, so only a debug line is logged.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ringId", ringId));
		requestGet(params, "/v1/ring/qryRingById", callback, HttpMethod.GET);
	}

	/**
	 * Blocks on HttpHelper.get and returns the parsed reply only when parseResponse yields a
	 * RingByIdResult. A missing body, a failed parse or a thrown exception gives null, and no
	 * stats are recorded.
	 */
	public RingByIdResult queryRingByIdSync(String ringId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ringId", ringId));
		try{
			String content = HttpHelper.get(params, "/v1/ring/qryRingById");
			if (content != null) {
				BaseResult baseResult = parseResponse(content, "/v1/ring/qryRingById");
				if (baseResult != null && baseResult instanceof RingByIdResult) {
					return (RingByIdResult)baseResult;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除铃音
	 */
	public void deleteTone(String toneId, ResultDispatcher callback) {
		// Deletes one tone of type "1" for the field number. The reply is mapped to a plain
		// BaseResult and reported only at debug level, because recordCuccResult has no branch for
		// this path.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		params.add(new BasicNameValuePair("toneType", "1"));
		params.add(new BasicNameValuePair("toneID", toneId));
		params.add(new BasicNameValuePair("oprType", "00"));
		request(params, "/v2/ring/delTone", callback, "&phone=" + phoneNumber, HttpMethod.GET);
	}

	/**
	 * 个人铃音上传
	 * @param isCancel
	 * @param ringName
	 * @param ringId
	 * @param accountId
	 * @param ftpPath
	 * @param fileName
	 * @param singerName
	 * @param extra
	 * @param callback
	 */
	public void uploadRing(boolean isCancel, String ringName, String ringId, String accountId, String ftpPath, String fileName, String singerName, final String extra, ResultDispatcher callback) {
		// operType is "4" when cancelling an upload and "1" otherwise. Success and failure are
		// reported as cu_upload_ring under the caller's extra prefix.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("toneType", "2"));
		params.add(new BasicNameValuePair("operType",isCancel ? "4" : "1"));
		params.add(new BasicNameValuePair("ringID",ringId));
		params.add(new BasicNameValuePair("accountID",accountId));
		params.add(new BasicNameValuePair("fileName",fileName));
		params.add(new BasicNameValuePair("ftpPath",ftpPath));
		// The FTP host, SP product id, SP id and CP id each come from an online config key. Each
		// one falls back to a built-in default when the config value is empty.
		String cuFtpIp = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_ftp_ip");
		if (TextUtils.isEmpty(cuFtpIp)) {
			cuFtpIp = "10.123.254.218";
		}
		params.add(new BasicNameValuePair("ftpIP",cuFtpIp));
		params.add(new BasicNameValuePair("ftpUser","ringdiy"));
		params.add(new BasicNameValuePair("ftpPwd","FTP_PASSWORD_PLACEHOLDER"));
		params.add(new BasicNameValuePair("valiDate","2018.10.23"));
		params.add(new BasicNameValuePair("tonePrice","0"));
		String spProductId = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_SP_ProductID");
		if (TextUtils.isEmpty(spProductId)) {
			spProductId = "7000102100";
		}
		params.add(new BasicNameValuePair("SP_ProductID",spProductId));
		String spId = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_sp_id");
		if (TextUtils.isEmpty(spId)) {
			spId = "SP_ID_PLACEHOLDER";
		}
		params.add(new BasicNameValuePair("spID",spId));
		String cpId = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_cp_id");
		if (TextUtils.isEmpty(cpId)) {
			cpId = "CP_ID_PLACEHOLDER";
		}
		params.add(new BasicNameValuePair("cpID",cpId));
		params.add(new BasicNameValuePair("toneName",ringName));
		params.add(new BasicNameValuePair("singerName",singerName));
		request(params, "/v1/ring/uploadRing", callback,extra, HttpMethod.GET);
	}

	/**
	 * Calls the same upload endpoint with operType "2", empty FTP fields and an empty singer, so
	 * the ring id, account id and tone name identify the upload. The SP and CP ids use the same
	 * config lookup with defaults as uploadRing.
	 */
	public void uploadRingWithoutFtp(String ringName, String ringId, String accountId, final String extra, ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("toneType", "2"));
		params.add(new BasicNameValuePair("operType", "2"));
		params.add(new BasicNameValuePair("ringID", ringId));
		params.add(new BasicNameValuePair("accountID", accountId));
		params.add(new BasicNameValuePair("fileName", ""));
		params.add(new BasicNameValuePair("ftpPath", ""));
		params.add(new BasicNameValuePair("ftpIP", ""));
		params.add(new BasicNameValuePair("ftpUser", ""));
		params.add(new BasicNameValuePair("ftpPwd", ""));
		params.add(new BasicNameValuePair("valiDate", "2018.10.23"));
		params.add(new BasicNameValuePair("tonePrice", "0"));
		String spProductId = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_SP_ProductID");
		if (TextUtils.isEmpty(spProductId)) {
			spProductId = "7000102100";
		}
		params.add(new BasicNameValuePair("SP_ProductID", spProductId));
		String spId = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_sp_id");
		if (TextUtils.isEmpty(spId)) {
			spId = "SP_ID_PLACEHOLDER";
		}
		params.add(new BasicNameValuePair("spID", spId));
		String cpId = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_cp_id");
		if (TextUtils.isEmpty(cpId)) {
			cpId = "CP_ID_PLACEHOLDER";
		}
		params.add(new BasicNameValuePair("cpID", cpId));
		params.add(new BasicNameValuePair("toneName", ringName));
		params.add(new BasicNameValuePair("singerName", ""));
		request(params, "/v1/ring/uploadRing", callback, extra, HttpMethod.GET);
	}

	/**
	 * 查询用户的彩铃
	 */
	public void queryUserTones(ResultDispatcher callback) {
		// Requests the first page of up to 30 tones. parseResponse assigns userTones only when the
		// reply has a non-empty array, so an empty list leaves that field unassigned.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		params.add(new BasicNameValuePair("showNum", "30"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		params.add(new BasicNameValuePair("oprType", "00"));
		request(params, "/v2/ring/qryUserTone", callback, "&phone=" + phoneNumber, HttpMethod.GET);
	}

	public void queryUserBox(ResultDispatcher callback) {
		// Requests the first page of up to 50 entries. parseResponse keeps only returnCode and
		// description for this path.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("callNumber", phoneNumber));
		params.add(new BasicNameValuePair("showNum", "50"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		requestGet(params, "/v2/ringGroup/qryUserBox", callback, HttpMethod.GET);
	}

	/**
	 * 查询用户归属地
	 * @param callback
	 */
	public void queryUserLocation(String phoneNumber, ResultDispatcher callback){
		// When a province id is stored under the given number, it answers from preferences with a
		// success result, code "000000", and dispatches it at once on the calling thread.
		// Otherwise it queries remotely. recordCuccResult saves the reply under the phoneNumber
		// field, not under this parameter, so the stored entry is found only when the two numbers
		// match.
		Logger.info("ChinaUnicomUtils", "qryUserLocation");
		String provinceName = PrefsUtil.getStringWithDefault(RingDDApp.getAppContext(),phoneNumber + "_provinceName", "");
		String provinceId = PrefsUtil.getStringWithDefault(RingDDApp.getAppContext(), phoneNumber + "_provinceId", "");
		if (!TextUtils.isEmpty(provinceId)) {
			LocationResult locationResult = new LocationResult();
			locationResult.code = "000000";
			locationResult.message = "成功";
			locationResult.provinceId = provinceId;
			locationResult.provinceName = provinceName;
			Logger.info("ChinaUnicomUtils", "从缓存获取归属地， provinceId:" + locationResult.provinceId);
			callback.dispatchResult(locationResult);
		} else {
			Logger.info("ChinaUnicomUtils", "从联通查询归属地");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("callNumber", phoneNumber));
			request(params, "/v1/unicomAccount/qryUserLocation", callback, "&phone=" + this.phoneNumber, HttpMethod.GET);

		}
	}

	/**
	 * 查询用户在网类型
	 * @param callback
	 */
	public void queryNetType(String phoneNumber, ResultDispatcher callback){
		// Follows the same pattern as queryUserLocation, with the net type as the cached value. A
		// hit is dispatched synchronously, and a remote reply is saved by recordCuccResult under
		// the field number.
		String netType = PrefsUtil.getStringWithDefault(RingDDApp.getAppContext(), phoneNumber + "_netType", "");
		if (!TextUtils.isEmpty(netType)) {
			UserNetTypeResult userNetTypeResult = new UserNetTypeResult();
			userNetTypeResult.code = "000000";
			userNetTypeResult.message = "成功";
			userNetTypeResult.netType = netType;
			Logger.info("ChinaUnicomUtils", "从缓存获取网络类型， netType:" + netType);
			callback.dispatchResult(userNetTypeResult);
		} else {
			Logger.info("ChinaUnicomUtils", "去联通查询网络类型");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("callNumber", phoneNumber));
			request(params, "/v1/unicomAccount/queryUserInfo", callback, "&phone=" + this.phoneNumber, HttpMethod.GET);
		}
	}

	/**
	 * Sends no parameters. parseResponse returns a GenUnikeyResult whose unikey field holds the
	 * reply's unikey, and queryUserMobile sends a unikey parameter to the same service.
	 */
	public void genUnikey(ResultDispatcher callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		requestGet(params, "/v1/uerNetInfo/genUnikey", callback, HttpMethod.GET);
	}


	/**
	 * The result carries imsi, mobile, rateType and the APN field. recordCuccResult has no branch
	 * for this path, so only a debug line is logged.
	 */
	public void queryUserMobile(String unikey,ResultDispatcher callback){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("unikey",unikey));
		requestGet(params, "/v1/uerNetInfo/qryUserMobile", callback, HttpMethod.GET);
	}

	/**
	 * Maps a raw body to the result type for its endpoint path. Every case copies returnCode into
	 * code and description into message, then adds the endpoint's own fields. Null or empty
	 * content, a JSON syntax error or a path without a case return null, which the async helpers
	 * replace with the maintenance result. A top-level value that is not an object throws
	 * ClassCastException from the cast, which each caller's catch block handles.
	 */
	private BaseResult parseResponse(String content, String path) {
		// token responses carry the access token, so their body is not logged
		Logger.info("ChinaUnicomUtils", "content:" + ("/v1/token/codeAuthToken".equals(path) ? "<token response>" : content));
		if (content != null && !content.equals("")) {
			JSONTokener jsonTokener = new JSONTokener(content);
			JSONObject jsonObject;

			try {
				jsonObject = (JSONObject) jsonTokener.nextValue();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			switch (path) {
				case "/v1/verifyCode/sendLoginCode":
					BaseResult baseResult = new BaseResult();
					baseResult.message = jsonObject.optString("description");
					baseResult.code = jsonObject.optString("returnCode");
					return baseResult;
				case "/v1/verifyCode/codeLogin": {
					baseResult = new BaseResult();
					baseResult.message = jsonObject.optString("description");
					baseResult.code = jsonObject.optString("returnCode");
					return baseResult;
				}
				case "/v1/product/subProduct": {
					SubProductResult subProductResult = new SubProductResult();
					subProductResult.message = jsonObject.optString("description");
					subProductResult.code = jsonObject.optString("returnCode");
					JSONObject productObject = jsonObject.optJSONObject("product");
					if (productObject != null) {
						subProductResult.product = new ProductInfo();
						productObject.optString("productId");
						subProductResult.product.productName = productObject.optString("productName");
					}

					return subProductResult;
				}
				case "/secondConfirm/order":
					SubProductResult subProductResult = new SubProductResult();
					subProductResult.message = jsonObject.optString("description");
					subProductResult.code = jsonObject.optString("returnCode");
					subProductResult.confirmUrl = jsonObject.optString("confirmUrl");
					subProductResult.orderId = jsonObject.optString("orderId");
					return subProductResult;
				case "/secondConfirm/buyTone":
					BuyToneResult buyToneResult = new BuyToneResult();
					buyToneResult.message = jsonObject.optString("description");
					buyToneResult.code = jsonObject.optString("returnCode");
					jsonObject.optString("confirmUrl");
					jsonObject.optString("orderId");
					return buyToneResult;
				case "/secondConfirm/qryOrder":
					baseResult = new BaseResult();
					baseResult.message = jsonObject.optString("description");
					baseResult.code = jsonObject.optString("returnCode");
					return baseResult;
				case "/v1/token/codeAuthToken":
					TokenResult tokenResult = new TokenResult();
					tokenResult.message = jsonObject.optString("description");
					tokenResult.code = jsonObject.optString("returnCode");
					JSONObject tokenObject = jsonObject.optJSONObject("token");
					if (tokenObject != null) {
						// This is the only place accessToken is assigned: the value goes into the
						// field and into preferences under "accesstoken". A reply without a token
						// object leaves the previous token in place.
						accessToken = tokenResult.token = tokenObject.optString("access_token");
						PrefsUtil.putString(RingDDApp.getAppContext(), "accesstoken", accessToken);
					}
					return tokenResult;
				// These endpoints return only a status, so they share one plain BaseResult
				// mapping.
				case "/v2/ringSetting/setTone":
				case "/v1/ring/buyTone":
				case "/v2/ring/buyVipTone":
				case "/v2/ring/delTone":
				case "/v1/ring/closeAccount":
				case "/v2/ring/openAccount":
				case "/v1/ring/uploadRing":
				case "/v1/product/subscribeCurrentFee":
				case "/v2/ringGroup/qryUserBox":
                case "/v1/product/unSubProductNoToken": {
					baseResult = new BaseResult();
					baseResult.message = jsonObject.optString("description");
					baseResult.code = jsonObject.optString("returnCode");
					return baseResult;
				}
				case "/fusionManagement/orderRingOnePointMon":{
					OrderRingResult orderRingResult = new OrderRingResult();
					orderRingResult.message = jsonObject.optString("description");
					orderRingResult.code = jsonObject.optString("returnCode");
					jsonObject.optString("orderId");
					return orderRingResult;
				}
				case "/v1/unicomAccount/queryUserInfo":
					UserNetTypeResult userNetTypeResult = new UserNetTypeResult();
					userNetTypeResult.message = jsonObject.optString("description");
					userNetTypeResult.code = jsonObject.optString("returnCode");
					userNetTypeResult.netType = jsonObject.optString("netType");
					return userNetTypeResult;
				case "/v1/unicomAccount/qryUserLocation":
					LocationResult locationResult = new LocationResult();
					locationResult.message = jsonObject.optString("description");
					locationResult.code = jsonObject.optString("returnCode");
					locationResult.provinceId = jsonObject.optString("provinceId");
					locationResult.provinceName = jsonObject.optString("provinceName");
					return locationResult;
				case "/v1/product/qrySubedProductsNoToken": {
					SubedProductsResult subedProductsResult = new SubedProductsResult();
					subedProductsResult.message = jsonObject.optString("description");
					subedProductsResult.code = jsonObject.optString("returnCode");
					boolean subscribed = false;
					JSONArray array = jsonObject.optJSONArray("subedProducts");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject productObject = array.optJSONObject(i);
							if (productObject != null) {
								String productId = productObject.optString("productId");
								if (productId != null) {
									// The flag becomes true when any entry carries the product id
									// that subProduct and unSubProduct send. Entries that are not
									// objects are skipped, and a missing array leaves the flag
									// false.
									if ("0000001599".equals(productId)) {
										subscribed = true;
									}
								}
							}
						}
					}
					subedProductsResult.subscribed = subscribed;
					return subedProductsResult;
				}
				case "/v2/ring/qryUserBasInfo": {
					UserBasInfoResult userBasInfoResult = new UserBasInfoResult();
					userBasInfoResult.message = jsonObject.optString("description");
					userBasInfoResult.code = jsonObject.optString("returnCode");
					JSONObject userInfoObject = jsonObject.optJSONObject("userInfo");
					if (userInfoObject != null) {
						userBasInfoResult.userStatus = userInfoObject.optString("userStatus");
					}
					return userBasInfoResult;
				}
				case "/v2/ring/qryUserTone": {
					UserToneResult userToneResult = new UserToneResult();
					userToneResult.code = jsonObject.optString("returnCode");
					userToneResult.message = jsonObject.optString("description");
					jsonObject.optInt("totalCount");
					JSONArray array = jsonObject.optJSONArray("ringConciseInfos");
					// The array is sized from the reply only when it has entries. A missing or
					// empty list leaves userTones unassigned.
					if (array != null && array.length() > 0) {
						userToneResult.userTones = new RingConcise[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.optJSONObject(i);
							if (object != null) {
								RingConcise userTone = new RingConcise();
								userTone.ringId = object.optString("ringID");
								userTone.ringName = object.optString("ringName");
								object.optString("ringPrice");
								object.optString("ringProvider");
								userTone.ringSinger = object.optString("ringSinger");
								object.optString("subcribeDate");
								userTone.validDate = object.optString("validDate");
								userToneResult.userTones[i] = userTone;
							} else {
								// An entry that is not an object still gets an empty RingConcise,
								// so the array has no null slots and keeps the server's positions.
								userToneResult.userTones[i] = new RingConcise();
							}
						}
					}
					return userToneResult;
				}
				case "/v2/ringSetting/qryToneSet": {
					ToneSetResult toneSetResult = new ToneSetResult();
					toneSetResult.code = jsonObject.optString("returnCode");
					toneSetResult.message = jsonObject.optString("description");
					jsonObject.optInt("totalCount");
					JSONArray array = jsonObject.optJSONArray("userToneSettingInfos");
					if (array != null && array.length() > 0) {
						toneSetResult.toneSettings = new ToneSetting[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.optJSONObject(i);
							if (object != null) {
								ToneSetting setInfo = new ToneSetting();
								setInfo.settingId = object.optString("settingID");
								object.optString("settingObjType");
								setInfo.toneId = object.optString("toneID");
								setInfo.toneType = object.optString("toneType");
								object.optString("timeType");

								toneSetResult.toneSettings[i] = setInfo;
							} else {
								// An entry that is not an object gets an empty ToneSetting, so
								// toneSettings also has no null slots.
								toneSetResult.toneSettings[i] = new ToneSetting();
							}
						}
					}
					return toneSetResult;
				}
				case "/v1/ring/qryRingById": {
					RingByIdResult ringByIdResult = new RingByIdResult();
					ringByIdResult.code = jsonObject.optString("returnCode");
					ringByIdResult.message = jsonObject.optString("description");
					// ring is always created, so callers get a non-null RingInfo even when the
					// reply has no ring object; in that case its fields keep their defaults.
					ringByIdResult.ring = new RingInfo();
					JSONObject ringInfo = jsonObject.optJSONObject("ring");
					if (ringInfo != null) {
						ringByIdResult.ring.ringId = ringInfo.optString("ringId");
						ringByIdResult.ring.ringName = ringInfo.optString("ringName");
						ringByIdResult.ring.ringPrice = ringInfo.optString("ringPrice");
						ringByIdResult.ring.validDate = ringInfo.optString("ringValidDate");
						ringByIdResult.ring.validDays = ringInfo.optString("ringValidDays");
						ringByIdResult.ring.singerName = ringInfo.optString("singerName");
						ringByIdResult.ring.songId = ringInfo.optString("songId");
						ringByIdResult.ring.url = ringInfo.optString("url");
					}

					return ringByIdResult;
				}
				case "/v1/uerNetInfo/qryUserMobile":
					UserMobileResult userMobileResult = new UserMobileResult();
					userMobileResult.code = jsonObject.optString("returnCode");
					userMobileResult.message = jsonObject.optString("description");
					userMobileResult.imsi = jsonObject.optString("imsi");
					userMobileResult.mobile = jsonObject.optString("mobile");
					userMobileResult.rateType = jsonObject.optString("rateType");
					userMobileResult.apn = jsonObject.optString("APN");
					return userMobileResult;
				case "/v1/uerNetInfo/genUnikey":
					GenUnikeyResult genUnikeyResult = new GenUnikeyResult();
					genUnikeyResult.code = jsonObject.optString("returnCode");
					genUnikeyResult.message = jsonObject.optString("description");
					genUnikeyResult.unikey = jsonObject.optString("unikey");
					return genUnikeyResult;
			}
			// Reached only for a path without a case, and the method then returns null.
			Logger.info("ChinaUnicomUtils", "not support method : " + path);
		}
		return null;
	}

	/**
	 * Puts "cu:" in front of the tag and passes it to RingServerApi.logEventWithParam together
	 * with the event text and the caller's prefix. For example, tag cu_settone goes out as
	 * "cu:cu_settone".
	 */
	private void reportStat(String tag, String event, String message) {
		RingServerApi.logEventWithParam("cu:" + tag, event, message);
	}

	/**
	 * Maps four known login types to names, and any other type to an empty string. It then builds
	 * a query string with IMSI, phone, carrier type, login name, ring id and a fixed viptype. The
	 * call runs on the thread pool and is repeated once when the reply is not "ok" ignoring case;
	 * the second reply is only logged.
	 */
	private void reportOpenVip(final String ringId){
		int loginType = ModuleRegistry.getUserInfoMgr().getUserInfo().getLoginType();
		String loginTypeStr = "";
		switch (loginType) {
			case 1:
				loginTypeStr = "phone";
				break;
			case 2:
				loginTypeStr = "qq";
				break;
			case 5:
				loginTypeStr = "weixin";
				break;
			case 3:
				loginTypeStr = "weibo";
				break;
		}

		final StringBuilder params = new StringBuilder();
		params.append("&newimsi=")
				.append(DeviceInfo.getImsi())
				.append("&phone=")
				.append(phoneNumber)
				.append("&st=")
				.append(DeviceInfo.getCarrierType().toString())
				.append("&3rd=")
				.append(loginTypeStr)
				.append("&rid=")
				.append(ringId)
				.append("&viptype=")
				.append("cu_open_vip");

		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				String content = RingServerApi.callMethod("&type=openvip", params.toString());
				if(!"ok".equalsIgnoreCase(content)){
					content = RingServerApi.callMethod("&type=openvip", params.toString());
				}
				Logger.info("ChinaUnicomUtils", "open vip report res:" + content);
			}

		});
	}

	/**
	 * Runs after every async request and after each remote lookup in queryAllStatus. Codes 40303
	 * and 40304 each raise their own analytics event naming the path. Then, by path, it reports
	 * success or failure through reportStat and updates shared state: cached user and VIP status
	 * for the current uid, and net type and province in preferences under the field phone number.
	 * Paths without a branch only log at debug level.
	 */
	private void recordCuccResult(String path, BaseResult baseResult, String prefix){
		if (baseResult != null && baseResult.getCode().equals("40303")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("method", path);
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_app_reach_limit", map);
		}
		if (baseResult != null && baseResult.getCode().equals("40304")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("method", path);
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_api_reach_limit", map);
		}
		// The uid is read when the result is recorded, not when the request started.
		String trackId = ModuleRegistry.getUserInfoMgr().getUid();
		if (path.equals("/v2/ring/qryUserBasInfo")) {
			if (baseResult.isSuccess()) {
				if (baseResult instanceof UserBasInfoResult) {
					if(cachedUserStates.get(trackId) != null){
						cachedUserStates.get(trackId).userStatus = ((UserBasInfoResult) baseResult).userStatus;
					}else{
						CachedUserState state = new CachedUserState();
						state.userStatus = ((UserBasInfoResult) baseResult).userStatus;
						cachedUserStates.put(trackId, state);
					}
				}
				reportStat("cu_qry_user_basinfo", "success", prefix);
			} else {
				reportStat("cu_qry_user_basinfo", "fail, " + baseResult.toString(), prefix);
			}
		}else if(path.equals("/v1/ring/buyTone") || path.equals("/v2/ring/buyVipTone")){
			if(baseResult.isSuccess()){
				reportStat("cu_buy_tone", "success", prefix);
			}else{
				reportStat("cu_buy_tone", "fail, " + baseResult.toString(), prefix);
			}
		}else if (path.equals("/fusionManagement/orderRingOnePointMon")) {
			if(baseResult.isSuccess()){
				reportStat("cu_buy_tone_5g", "success", prefix);
			}else{
				reportStat("cu_buy_tone_5g", "fail, " + baseResult.toString(), prefix);
			}
		} else if (path.equals("/v1/product/subProduct")) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (baseResult.isSuccess()) {
				map.put("res", "success");
				reportStat("cu_open_vip", "success",prefix);
				if(cachedUserStates.get(trackId) != null){
					cachedUserStates.get(trackId).vipStatus = VipStatus.open;
				}else{
					CachedUserState state = new CachedUserState();
					state.vipStatus = VipStatus.open;
					cachedUserStates.put(trackId, state);
				}
			} else {
				map.put("res", baseResult.toString());
				reportStat("cu_open_vip", "fail, " + baseResult.toString(),prefix);
			}
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_open_vip", map);
		} else if (path.equals("/v2/ring/openAccount")) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (baseResult.isSuccess()) {
				map.put("res", "success");
				reportStat("cu_open_cailing", "success",prefix);
				if(cachedUserStates.get(trackId) != null){
					// A successful open stores status "0", which isUserStatusValid accepts, so
					// later checks for this uid skip the base status query.
					cachedUserStates.get(trackId).userStatus = "0";
				}else{
					CachedUserState state = new CachedUserState();
					state.userStatus = "0";
					cachedUserStates.put(trackId, state);
				}
			} else {
				map.put("res", baseResult.toString());
				reportStat("cu_open_cailing", "fail, " + baseResult.toString(),prefix);
			}
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_open_cailing", map);
		} else if (path.equals("/v2/ringSetting/setTone")) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (baseResult.isSuccess()) {
				map.put("res", "success");
				reportStat("cu_settone", "success",prefix);
			} else {
				map.put("res", baseResult.toString());
				reportStat("cu_settone", "fail, " + baseResult.toString(),prefix);
			}
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_set_ring", map);
		} else if (path.equals("/v1/ring/uploadRing")) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (baseResult.isSuccess()) {
				map.put("res", "success");
				reportStat("cu_upload_ring", "success",prefix);
			} else {
				map.put("res", baseResult.toString());
				reportStat("cu_upload_ring", "fail, " + baseResult.toString(),prefix);
			}
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_upload_ring", map);
		} else if (path.equals("/v2/ringSetting/qryToneSet")) {
			if (baseResult.isSuccess()) {
				reportStat("cu_qry_toneset", "success",prefix);
			} else {
				reportStat("cu_qry_toneset", "fail, " + baseResult.toString(),prefix);
			}
		} else if (path.equals("/v1/verifyCode/sendLoginCode")) {
			if (baseResult.isSuccess()) {
				reportStat("cu_send_login_code", "success",prefix);
			} else {
				reportStat("cu_send_login_code", "fail, " + baseResult.toString(),prefix);
			}
		} else if (path.equals("/v1/verifyCode/codeLogin")) {
			if (baseResult.isSuccess()) {
				reportStat("cu_code_login", "success",prefix);
			} else {
				reportStat("cu_code_login", "fail, " + baseResult.toString(),prefix);
			}
		} else if (path.equals("/v1/token/codeAuthToken")) {
			if (baseResult.isSuccess()) {
				reportStat("cu_get_token", "success",prefix);
			} else {
				reportStat("cu_get_token", "fail, " + baseResult.toString(),prefix);
			}
		} else if (path.equals("/v1/product/qrySubedProductsNoToken")) {
			if (baseResult.isSuccess()) {
				if (baseResult instanceof SubedProductsResult) {
					if(cachedUserStates.get(trackId) != null){
						// The subscribed flag decides between open and close. Either value stops
						// queryAllStatus from fetching products again for this uid.
						cachedUserStates.get(trackId).vipStatus = ((SubedProductsResult) baseResult).subscribed ? VipStatus.open : VipStatus.close;
					}else{
						CachedUserState state = new CachedUserState();
						state.vipStatus = ((SubedProductsResult) baseResult).subscribed ? VipStatus.open : VipStatus.close;
						cachedUserStates.put(trackId, state);
					}
				}
				reportStat("cu_qry_subed_products", "success",prefix);
			} else {
				reportStat("cu_qry_subed_products", "fail, " + baseResult.toString(),prefix);
			}
		} else if(path.equals("/v2/ring/qryUserTone")){
			if(baseResult.isSuccess()){
				reportStat("cu_qry_user_tone", "success",prefix);
			}else{
				reportStat("cu_qry_user_tone", "fail, " + baseResult.toString(),prefix);
			}
		} else if(path.equals("/v1/unicomAccount/queryUserInfo")){
			if(baseResult.isSuccess()) {
				reportStat("cu_qry_user_info", "success",prefix);
				if (baseResult instanceof UserNetTypeResult) {
					// The net type is stored under the phoneNumber field even when the request was
					// sent for a different number.
					PrefsUtil.putString(RingDDApp.getAppContext(), phoneNumber + "_netType", ((UserNetTypeResult) baseResult).netType);
				}
			} else {
				reportStat("cu_qry_user_info", "fail, " + baseResult.toString(),prefix);
			}
		} else if(path.equals("/v1/unicomAccount/qryUserLocation")){
			Logger.warn("ChinaUnicomUtils", "log qryUserLocation");
			if(baseResult.isSuccess()){
				reportStat("cu_qry_user_location", "success",prefix);
				if (baseResult instanceof LocationResult) {
					// Both province id and name are saved. The lookup methods treat a stored id as
					// a cache hit even if the saved name is empty.
					PrefsUtil.putString(RingDDApp.getAppContext(),phoneNumber +"_provinceId", ((LocationResult) baseResult).provinceId);
					PrefsUtil.putString(RingDDApp.getAppContext(),phoneNumber +"_provinceName", ((LocationResult) baseResult).provinceName);
				}
			}else{
				reportStat("cu_qry_user_location", "fail, " + baseResult.toString(),prefix);
			}
		} else {
			Logger.debug("ChinaUnicomUtils", "do not care method:" + path);
		}
	}

	/**
	 * Forwards to request with an empty stat prefix; the method argument still decides between GET
	 * and POST.
	 */
	private void requestGet(List<NameValuePair> params, String path, ResultDispatcher callback, HttpMethod method) {
		request(params, path, callback, "", method);
	}

	/**
	 * Runs one call on the thread pool. It chooses HttpHelper.post or get by method and parses the
	 * body for the path. A null body or a null parse becomes the maintenance result, and any
	 * exception becomes the network-failure result. It then records stats and hands the result to
	 * callback.dispatchResult on the pool thread, so the result passed on is never null.
	 */
	private void request(final List<NameValuePair> params, final String path, final ResultDispatcher callback,final String prefix, final HttpMethod method) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				BaseResult baseResult;
				String content = null;
				try {
					// The enum is compared with equals, so a null method throws
					// NullPointerException inside the try and ends up as the network-failure
					// result.
					if (method.equals(HttpMethod.POST)) {
						content = HttpHelper.post(params, path);
					} else if (method.equals(HttpMethod.GET)) {
						content = HttpHelper.get(params, path);
					}

					if (content != null) {
						baseResult = parseResponse(content, path);
						if(baseResult == null){
							baseResult = SERVER_MAINTENANCE_RESULT;
						}
					} else {
						baseResult = SERVER_MAINTENANCE_RESULT;
					}
				} catch (Exception e) {
					e.printStackTrace();
					baseResult = NETWORK_FAILURE_RESULT;
				}

				// Stats are recorded before dispatch, so the cache and preference updates for this
				// path are finished by the time the callback runs.
				recordCuccResult(path, baseResult,prefix);

				callback.dispatchResult(baseResult);
			}
		});
	}

	/**
	 * Works like request, except that POST sends body through HttpHelper.postWithBody; with GET
	 * the body is ignored.
	 */
	private void requestWithBody(final List<NameValuePair> params, final String path,final  String body, final ResultDispatcher callback, final String prefix, final HttpMethod method) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				String content = null;
				BaseResult baseResult;
				try {
					if (method.equals(HttpMethod.POST)) {
						content = HttpHelper.postWithBody(params,body, path);
					} else if (method.equals(HttpMethod.GET)) {
						content = HttpHelper.get(params, path);
					}

					if (content != null) {
						baseResult = parseResponse(content, path);
						if(baseResult == null){
							baseResult = SERVER_MAINTENANCE_RESULT;
						}
					} else {
						baseResult = SERVER_MAINTENANCE_RESULT;
					}
				} catch (Exception e) {
					e.printStackTrace();
					baseResult = NETWORK_FAILURE_RESULT;
				}

				recordCuccResult(path,baseResult,prefix);

				callback.dispatchResult(baseResult);
			}
		});
	}

	/**
	 * Fills one CuccCailingResult on a pool thread from four lookups in a fixed order: base
	 * service status, subscribed products, net type and location. Each is answered from cache when
	 * possible; otherwise it is fetched, parsed and recorded. The overall code is always "000000",
	 * and a failed part appears as the maintenance result in its own slot. Any exception replaces
	 * the whole answer with the maintenance result.
	 */
	private void queryAllStatus(final List<NameValuePair> basUserInfoParams,final List<NameValuePair> subedProductParams,final String prefix, final ResultDispatcher callback){
		// The uid is captured on the calling thread to pick the cache entry; recordCuccResult
		// reads it again when storing results.
		final String trackId = ModuleRegistry.getUserInfoMgr().getUid();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				CuccCailingResult checkResult = new CuccCailingResult();
				checkResult.code = "000000";
				checkResult.message = "成功";

				BaseResult baseResult;
				String content = null;
				CachedUserState cachedUserState = cachedUserStates.get(trackId);
				try {
					// Cached base status is reused only when isUserStatusValid accepts it. The
					// default "-1" and any other value force a remote query.
					if(cachedUserState != null && cachedUserState.isUserStatusValid()){
						UserBasInfoResult userBasInfoResult = new UserBasInfoResult();
						userBasInfoResult.code = "000000";
						userBasInfoResult.message = "成功";
						userBasInfoResult.userStatus = cachedUserState.userStatus;
						checkResult.userBasInfo = userBasInfoResult;
						Logger.info("ChinaUnicomUtils", "从缓存获取彩铃基础业务状态， userStatus:" + cachedUserState.userStatus);
					}else{
						content = HttpHelper.get(basUserInfoParams, "/v2/ring/qryUserBasInfo");
						if (content != null) {
							baseResult = parseResponse(content, "/v2/ring/qryUserBasInfo");
							if(baseResult != null){
								checkResult.userBasInfo = baseResult;
							}else{
								checkResult.userBasInfo = SERVER_MAINTENANCE_RESULT;
							}
						} else {
							checkResult.userBasInfo = SERVER_MAINTENANCE_RESULT;
						}
						Logger.info("ChinaUnicomUtils", "从联通获取彩铃基础业务状态， res:" + checkResult.userBasInfo.toString());
						recordCuccResult("/v2/ring/qryUserBasInfo",checkResult.userBasInfo,prefix);
					}

					// Products are fetched when there is no entry or the VIP status is still
					// unknown. A known open or close is turned into a success result built
					// locally.
					if (cachedUserState == null || cachedUserState.vipStatus.equals(VipStatus.unknown)) {
						content = HttpHelper.get(subedProductParams, "/v1/product/qrySubedProductsNoToken");
						if (content != null) {
							baseResult = parseResponse(content, "/v1/product/qrySubedProductsNoToken");
							if(baseResult != null){
								checkResult.subedProducts = baseResult;
							}else{
								checkResult.subedProducts = SERVER_MAINTENANCE_RESULT;
							}
						} else {
							checkResult.subedProducts = SERVER_MAINTENANCE_RESULT;
						}
						Logger.info("ChinaUnicomUtils", "从联通获取已订购产品状态， res:" + checkResult.subedProducts.toString());
						recordCuccResult("/v1/product/qrySubedProductsNoToken",checkResult.subedProducts,prefix);
					}else{
						SubedProductsResult subedProductsResult = new SubedProductsResult();
						subedProductsResult.code = "000000";
						subedProductsResult.message = "成功";
						subedProductsResult.subscribed = cachedUserState.vipStatus.equals(VipStatus.open);
						checkResult.subedProducts = subedProductsResult;
						Logger.info("ChinaUnicomUtils", "从缓存获取已订购产品状态， duoduovipOpen:" + subedProductsResult.subscribed);
					}

					// Net type and location are read from the preferences entries that
					// recordCuccResult writes under the field phone number on success, so after
					// one successful lookup later checks skip the network.
					String cachedNetType = PrefsUtil.getStringWithDefault(RingDDApp.getAppContext(),phoneNumber + "_netType", "");
					if (!TextUtils.isEmpty(cachedNetType)) {
						UserNetTypeResult userNetTypeResult = new UserNetTypeResult();
						userNetTypeResult.code = "000000";
						userNetTypeResult.message = "成功";
						userNetTypeResult.netType = cachedNetType;
						checkResult.netType = userNetTypeResult;
						Logger.info("ChinaUnicomUtils", "从缓存获取网络类型， netType:" + cachedNetType);
					} else {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("callNumber", phoneNumber));
						content = HttpHelper.get(params, "/v1/unicomAccount/queryUserInfo");
						if (content != null) {
							baseResult = parseResponse(content, "/v1/unicomAccount/queryUserInfo");
							if (baseResult != null) {
								checkResult.netType = baseResult;
							} else {
								checkResult.netType = SERVER_MAINTENANCE_RESULT;
							}
						} else {
							checkResult.netType = SERVER_MAINTENANCE_RESULT;
						}
						Logger.info("ChinaUnicomUtils", "从联通获取网络类型， res:" + checkResult.netType.toString());
						recordCuccResult("/v1/unicomAccount/queryUserInfo", checkResult.netType, prefix);
					}

					String cachedProvinceName = PrefsUtil.getStringWithDefault(RingDDApp.getAppContext(),phoneNumber + "_provinceName", "");
					String cachedProvinceId = PrefsUtil.getStringWithDefault(RingDDApp.getAppContext(),phoneNumber + "_provinceId", "");
					if (!TextUtils.isEmpty(cachedProvinceId)) {
						LocationResult locationResult = new LocationResult();
						locationResult.code = "000000";
						locationResult.message = "成功";
						locationResult.provinceId = cachedProvinceId;
						locationResult.provinceName = cachedProvinceName;
						checkResult.location = locationResult;
						Logger.info("ChinaUnicomUtils", "从缓存获取归属地， provinceId:" + locationResult.provinceId);
					} else {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("callNumber", phoneNumber));
						content = HttpHelper.get(params, "/v1/unicomAccount/qryUserLocation");
						if (content != null) {
							baseResult = parseResponse(content, "/v1/unicomAccount/qryUserLocation");
							if (baseResult != null) {
								checkResult.location = baseResult;
							} else {
								checkResult.location = SERVER_MAINTENANCE_RESULT;
							}
						} else {
							checkResult.location = SERVER_MAINTENANCE_RESULT;
						}
						Logger.info("ChinaUnicomUtils", "从联通获取归属地， res:" + checkResult.location.toString());
						recordCuccResult("/v1/unicomAccount/qryUserLocation", checkResult.location, prefix);
					}

					// Dispatched only after all four parts have been filled.
					callback.dispatchResult(checkResult);
				} catch (Exception e) {
					// Any exception in the four steps, including a parse cast error, drops the
					// parts already gathered.
					e.printStackTrace();
					callback.dispatchResult(SERVER_MAINTENANCE_RESULT);
				}
			}
		});

	}

	/**
	 * Reads the URL from server config on first use and keeps it. A null value is not kept, so the
	 * next call reads the config again.
	 */
	private String getSecondConfirmUrl(){
		if(secondConfirmUrl == null){
			secondConfirmUrl = ServerConfig.getInstance().getString("cucc_second_confirm_url");
		}
		return secondConfirmUrl;
	}

	/**
	 * INSTANCE is created when getInstance first touches this class, and JVM class initialization
	 * makes that construction happen once.
	 */
	private static class InstanceHolder {
		public static ChinaUnicomUtils INSTANCE = new ChinaUnicomUtils();
	}
	/**
	 * unknown is the cache default and makes queryAllStatus fetch subscribed products. open and
	 * close come from replies or from a successful VIP open.
	 */
	private enum VipStatus{
		unknown, open, close
	}
	/**
	 * Cache entry for one uid. Both fields start with values that queryAllStatus treats as
	 * missing, so a new entry triggers remote queries.
	 */
	private class CachedUserState{
		public VipStatus vipStatus = VipStatus.unknown;
		public String userStatus = "-1";

		/**
		 * Only statuses "0", "2" and "4" count as usable. A successful openAccount stores "0", so
		 * it passes this check.
		 */
		public boolean isUserStatusValid(){
			return userStatus.equals("0") || userStatus.equals("2") || userStatus.equals("4");
		}
	}
}
