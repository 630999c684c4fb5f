/*
 * Wraps a telecom ring-back-tone open API. Most public methods build form parameters and pass them
 * to a pool task, which performs a GET or POST, parses the JSON reply into a typed result and
 * hands it to the caller's ResultDispatcher. The parser chooses the result type from the top-level
 * key the reply carries, or from the request path for three newer endpoints. Before the listener
 * runs, trackResult logs analytics events and updates two per-number caches: ring-back open state
 * and package (VIP and DIY) state. Later queries read these caches to skip network calls, and the
 * caches live in the one shared instance. A few methods block and return their result directly
 * instead.
 */
package com.melnodex.util.chinatelecom;

import android.text.TextUtils;

import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.ThreadPoolUtils;
import com.melnodex.util.model.AccountInfoResult;
import com.melnodex.util.model.AudioFileItem;
import com.melnodex.util.model.AudioFileResult;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.model.CtccRingStatusResult;
import com.melnodex.util.model.DiyResult;
import com.melnodex.util.model.EmpPackageResult;
import com.melnodex.util.model.MusicProductResult;
import com.melnodex.util.model.OrderResult;
import com.melnodex.util.model.PackageStatusResult;
import com.melnodex.util.model.PlayModeResult;
import com.melnodex.util.model.QueryOrderResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.model.RingClipResult;
import com.melnodex.util.model.RingItem;
import com.melnodex.util.model.RingListResult;
import com.melnodex.util.model.RingStatusResult;
import com.melnodex.util.model.UserInfoResult;
import com.melnodex.util.model.UserPackage;
import com.melnodex.util.RingServerApi;
import com.umeng.analytics.MobclickAgent;

import app.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChinaTelecomUtils {

    //服务维护错误
    private static final BaseResult FAIL_MAINTENANCE = new BaseResult("-1", "对不起，中国电信的彩铃服务正在进行系统维护，请谅解");
    //网络错误
    private static final BaseResult FAIL_NETWORK = new BaseResult("-2", "对不起，网络好像出了点问题，请稍后再试试");

    /**
     * Per-number ring-back state held in openStates. wait_open is stored when an open request is
     * accepted or returns one of the codes trackResult lists. open is stored once the iscrbtuser
     * check succeeds. unknown is what getOpenState reports for a number that has no entry.
     */
    public enum OpenState {
        wait_open, open, close, unknown,
    }

    /**
     * Mutable per-number package flags held in vipStates. trackResult sets vipOpen from the main
     * package query and diyVipOpen from the DIY package query. getVipState hands out the cached
     * instance itself, so a caller that writes these fields changes the cache.
     */
    public static class VipState {
        public VipState() {
            vipOpen = false;
            diyVipOpen = false;
        }

        public VipState(boolean vipOpen, boolean diyVipOpen) {
            this.vipOpen = vipOpen;
            this.diyVipOpen = diyVipOpen;
        }

        /**
         * When true, checkCrbtAndVip reports the main package as open without asking the server.
         */
        public boolean vipOpen;
        /**
         * When true, checkCrbtAndVip skips the DIY package query, and orderCrbtNoFee orders under
         * the DIY package id instead of the main one.
         */
        public boolean diyVipOpen;
    }

    /**
     * Keyed by phone number. It is written only inside the synchronized trackResult and read only
     * through the synchronized getOpenState, so every access takes this instance's lock.
     */
    private HashMap<String, OpenState> openStates = new HashMap<String, OpenState>();
    /**
     * Keyed by phone number and holds the same VipState objects that getVipState returns. An entry
     * is created by the first successful package query for a number and removed by a successful
     * unsubscribe.
     */
    private HashMap<String, VipState> vipStates = new HashMap<String, VipState>();

    /**
     * Last number passed to openCrbt, openCrbtByEmp, subscribeVipByEmp, unsubscribeVip,
     * queryUserStatus, or checkCrbtOpen on a cache miss. executeRequest snapshots it when a
     * request is submitted, and trackResult uses that snapshot as the cache key.
     */
    private String phone;
    /**
     * Event name used by the two EMP package paths in trackResult. openCrbtByEmp or
     * subscribeVipByEmp sets it. It is read when the result is tracked, so it holds whichever
     * value was set last at that moment.
     */
    private String eventName;       // 统计命名

    /**
     * The holder class delays creating the instance until getInstance first touches it, and JVM
     * class initialisation runs that creation once.
     */
    private static class SingletonHolder {
        public static ChinaTelecomUtils instance = new ChinaTelecomUtils();
    }

    /**
     * Returns the same instance on every call, so all callers share the caches and the phone and
     * eventName fields.
     */
    public static ChinaTelecomUtils getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Chooses between HttpUtils.httpPost and httpGet in executeRequest; both calls pass the path
     * with a ".json" suffix.
     */
    private enum HttpMethod {
        GET, POST
    }

    /**
     *---------------------- 内部调用 ----------------------
     **/

    // 解析
    private BaseResult parseResponse(String content) {
        // Turns a raw reply into a result object by testing known top-level keys in a fixed order
        // and returning on the first match. Returns null for null or empty content, for JSON that
        // fails to parse, and for a reply with no known key and no usable code and message. The
        // asynchronous callers turn that null into FAIL_MAINTENANCE.
        Logger.debug("ChinaTelecomUtils", "content:" + content);
        if (content == null || content.equals(""))
            return null;
        JSONTokener jsonParser = new JSONTokener(content);
        JSONObject root;

        BaseResult retlt;

        try {
            // nextValue parses only the first JSON value, and the cast expects the reply's top
            // level to be an object.
            root = (JSONObject) jsonParser.nextValue();
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }

        // Ordering replies carry their fields at the top level. Checking order_no first keeps them
        // from falling through to the generic res_code/res_message fallback at the end, and it
        // wins even if other known keys are present.
        if (root.has("order_no")) {
            OrderResult result = new OrderResult();
            result.code = root.optString("res_code");
            result.message = root.optString("res_message");
            result.orderNo = root.optString("order_no");
            return result;
        }

        // 解析返回的BasicJTResponse字段
        JSONObject BasicJTResponseObj = root.optJSONObject("BasicJTResponse");
        // Generic wrapper: only the status code and message are kept, as a plain BaseResult.
        if (BasicJTResponseObj != null) {
            retlt = new BaseResult();
            retlt.code = BasicJTResponseObj.optString("res_code");
            retlt.message = BasicJTResponseObj.optString("res_message");
            return retlt;
        }

        // 解析返回的playModeResponse字段
        JSONObject playModeResponseObj = root.optJSONObject("playModeResponse");

        // The result is a PlayModeResult, but only its code and message are filled in.
        if (playModeResponseObj != null) {
            retlt = new PlayModeResult();
            retlt.code = playModeResponseObj.optString("res_code");
            retlt.message = playModeResponseObj.optString("res_message");

            String mode = playModeResponseObj.optString("play_mode");
            return retlt;
        }

        // 查询彩铃返回的queryRingResponse字段
        JSONObject queryRingResponseObj = root.optJSONObject("queryRingResponse");

        // The ring box reply's ring_item may be a JSON array or, for a single ring, a bare object,
        // and both shapes are handled below. ringList is created before either branch, so a reply
        // with no items yields an empty list rather than null.
        if (queryRingResponseObj != null) {
            RingListResult result = new RingListResult();
            result.code = queryRingResponseObj.optString("res_code");
            result.message = queryRingResponseObj.optString("res_message");
            result.ringList = new ArrayList<RingItem>();

            // 返回的铃音列表
            JSONArray tmpJson = queryRingResponseObj.optJSONArray("ring_item");
            if (tmpJson != null) {

                for (int i = 0; i < tmpJson.length(); i++) {
                    RingItem data;

                    // optJSONObject returns null for entries that are not objects, and those
                    // entries are skipped without stopping the loop.
                    JSONObject obj = tmpJson.optJSONObject(i);

                    if (obj != null) {
                        data = new RingItem();
                        data.ringId = obj.optString("ringId");
                        obj.optString("price");
                        data.ringName = obj.optString("ringName");
                        data.author = obj.optString("author");

                        // 彩铃的有效期
                        String vailDate = obj.optString("validDate");
                        // 长度不小于10时只保留前10个字符
                        if (!TextUtils.isEmpty(vailDate) && vailDate.length() >= 10) {
                            vailDate = vailDate.substring(0, 10);
                        }
                        // validDate keeps only its first 10 characters when it has at least 10. A
                        // 19-character value is cut to its first 10; a 7-character or empty value
                        // is stored unchanged.
                        data.validDate = vailDate;

                        result.ringList.add(data);
                    }
                }
            } else {
                // Single-ring form of the same reply; the fields read and the 10-character
                // validDate cut match the array branch.
                JSONObject tmpJSonObj = queryRingResponseObj.optJSONObject("ring_item");
                if (tmpJSonObj != null) {
                    RingItem data = new RingItem();
                    data.ringId = tmpJSonObj.optString("ringId");
                    tmpJSonObj.optString("price");
                    data.ringName = tmpJSonObj.optString("ringName");
                    data.author = tmpJSonObj.optString("author");

                    // 彩铃的有效期
                    String vailDate = tmpJSonObj.optString("validDate");
                    // 长度不小于10时只保留前10个字符
                    if (!TextUtils.isEmpty(vailDate) && vailDate.length() >= 10) {
                        vailDate = vailDate.substring(0, 10);
                    }
                    data.validDate = vailDate;

                    result.ringList.add(data);
                }
            }

            return result;
        }

        // 查询默认彩铃返回的defaultRingResponse字段
        JSONObject queryDefRingOBj = root.optJSONObject("defaultRingResponse");
        // Default ring reply. ringList is assigned only when crbt_id_list is an object, and then
        // holds one RingItem with just ringId set.
        if (queryDefRingOBj != null) {
            RingListResult result = new RingListResult();
            result.code = queryDefRingOBj.optString("res_code");
            result.message = queryDefRingOBj.optString("res_message");
            // 返回的彩铃ID
            JSONObject tmp = queryDefRingOBj.optJSONObject("crbt_id_list");
            if (tmp != null) {
                result.ringList = new ArrayList<RingItem>();
                RingItem data = new RingItem();
                data.ringId = tmp.optString("crbt_id");
                result.ringList.add(data);
            }
            return result;
        }

        // 获取铃音地址
        JSONObject audioFileResponse = root.optJSONObject("audioFileResponse");
        // Audio address reply. The item list may be an array or a single object, and only one
        // item's address, bit rate and format end up on the result.
        if (audioFileResponse != null) {
            AudioFileResult result = new AudioFileResult();
            result.code = audioFileResponse.optString("res_code");
            result.message = audioFileResponse.optString("res_message");
            audioFileResponse.optString("resource_id");
            JSONObject audioFileItemList = audioFileResponse.optJSONObject("audioFileItemList");
            if (audioFileItemList != null) {
                JSONArray tmpJson = audioFileItemList.optJSONArray("audioFileItem");
                if (tmpJson != null) {
                    int findex = 0;
                    // Picks the last non-null item whose bit_rate, read as 0 when absent, is not
                    // negative. With bit rates 64, 128 and -1, the loop ends with findex 1. If no
                    // item qualifies, findex stays 0 and the first entry is used.
                    for (int i = 0; i < tmpJson.length(); i++) {
                        JSONObject audioFileItem = tmpJson.optJSONObject(i);
                        if (audioFileItem != null) {
                            if (audioFileItem.optInt("bit_rate", 0) >= 0) {
                                findex = i;
                            }
                        }
                    }
                    // The chosen item is fetched again. It is null only when the array is empty or
                    // that slot is not an object, and then the address fields stay unset.
                    JSONObject audioFileItem = tmpJson.optJSONObject(findex);
                    if (audioFileItem != null) {
                        result.address = audioFileItem.optString("file_address");
                        // A missing bit_rate falls back to 128 and a missing format to mp3, unlike
                        // the 0 default used while choosing the item.
                        result.bitRate = audioFileItem.optInt("bit_rate", 128);
                        result.format = audioFileItem.optString("format", "mp3");
                    }
                } else {
                    JSONObject audioFileItem = audioFileItemList.optJSONObject("audioFileItem");
                    if (audioFileItem != null) {
                        result.address = audioFileItem.optString("file_address");
                        result.bitRate = audioFileItem.optInt("bit_rate", 128);
                        result.format = audioFileItem.optString("format", "mp3");
                    }
                }
            }
            return result;
        }

        // 返回的铃音信息
        JSONObject musicProductResponse = root.optJSONObject("music_product");
        // Music product reply. The inner array is named audioFileItemList and sits inside an
        // object of the same name.
        if (musicProductResponse != null) {
            MusicProductResult result = new MusicProductResult();
            result.code = musicProductResponse.optString("res_code");
            result.message = musicProductResponse.optString("res_message");
            musicProductResponse.optString("resource_id");
            musicProductResponse.optString("product_id");
            musicProductResponse.optString("content_id");
            musicProductResponse.optString("invalid_time");
            musicProductResponse.optString("song_name");
            musicProductResponse.optString("singer_name");
            JSONObject audioFileItemListJ = musicProductResponse.optJSONObject("audioFileItemList");
            if (audioFileItemListJ != null) {
                JSONArray tmpJson = audioFileItemListJ.optJSONArray("audioFileItemList");
                if (tmpJson != null) {
                    result.audioFileList = new ArrayList<AudioFileItem>();
                    // Only an entry with bit rate 128 is kept, and the method returns at the first
                    // one found. If none matches, audioFileList comes back empty but not null.
                    for (int i = 0; i < tmpJson.length(); i++) {
                        JSONObject tmpItem = tmpJson.optJSONObject(i);
                        if (tmpItem != null) {
                            int bitrate = tmpItem.optInt("bit_rate", 0);
                            if (bitrate == 128) {
                                AudioFileItem item = new AudioFileItem();
                                item.fileSize = tmpItem.optInt("file_size");
                                item.address = tmpItem.optString("file_address");
                                item.format = tmpItem.optString("format");
                                item.resourceId = tmpItem.optString("resource_id");
                                item.contentId = tmpItem.optString("content_id");
                                item.bitRate = bitrate;
                                item.playTime = tmpItem.optInt("play_time");

                                result.audioFileList.add(item);
                                return result;
                            }
                        }
                    }
                    return result;
                } else {
                    // When no inner array is present, the list object itself is read as the single
                    // file entry. There is no bit-rate filter here, and bit_rate defaults to 0.
                    result.audioFileList = new ArrayList<AudioFileItem>();
                    AudioFileItem item = new AudioFileItem();
                    item.fileSize = audioFileItemListJ.optInt("file_size");
                    item.address = audioFileItemListJ.optString("file_address");
                    item.format = audioFileItemListJ.optString("format");
                    item.resourceId = audioFileItemListJ.optString("resource_id");
                    item.contentId = audioFileItemListJ.optString("content_id");
                    item.bitRate = audioFileItemListJ.optInt("bit_rate");
                    item.playTime = audioFileItemListJ.optInt("play_time");

                    result.audioFileList.add(item);
                }
            }
            return result;
        }

        // 查询用户套餐
        JSONObject UserPackageListResp = root.optJSONObject("UserPackageListResp");
        // Package query reply. Only a single user_package object is read; if user_package arrives
        // as an array, optJSONObject yields null and isOpen is left as it was.
        if (UserPackageListResp != null) {
            PackageStatusResult result = new PackageStatusResult();
            result.code = UserPackageListResp.optString("res_code");
            result.message = UserPackageListResp.optString("res_message");
            JSONObject user_package_list = UserPackageListResp.optJSONObject("user_package_list");
            if (user_package_list != null) {
                JSONObject tmpJSonObj = user_package_list.optJSONObject("user_package");
                if (tmpJSonObj != null) {

                    UserPackage user_package = new UserPackage();
                    tmpJSonObj.optString("package_id");
                    tmpJSonObj.optString("count_down_num");
                    tmpJSonObj.optString("order_time");
                    tmpJSonObj.optString("unsubscribe_time");
                    user_package.status = tmpJSonObj.optString("status");

                    String status = tmpJSonObj.optString("status");
                    // optString gives an empty string for a missing status, so these comparisons
                    // never meet null. Only status 0 or 2 sets isOpen; any other value leaves it
                    // untouched.
                    if (user_package.status.equals("0") || user_package.status.equals("2")) {
                        result.isOpen = true;
                    }
                }
            }
            return result;
        }

        // 通过EMP订购
        JSONObject EmpPackageResp = root.optJSONObject("EmpPackageResp");
        // EMP order reply: fee_type is kept alongside the code and message.
        if (EmpPackageResp != null) {
            EmpPackageResult result = new EmpPackageResult();
            result.code = EmpPackageResp.optString("res_code");
            result.message = EmpPackageResp.optString("res_message");
            result.feeType = EmpPackageResp.optString("fee_type");
            return result;
        }

        // 查询彩铃用户的信息
        JSONObject DepUserInfoResp = root.optJSONObject("DEPUserInfoResponse");
        // Read as a UserInfoResult that carries only the code and message.
        if (DepUserInfoResp != null) {
            retlt = new UserInfoResult();
            retlt.code = DepUserInfoResp.optString("res_code");
            retlt.message = DepUserInfoResp.optString("res_message");
            DepUserInfoResp.optString("mdn");
            return retlt;
        }

        // 彩铃截取
        JSONObject crbtclipResp = root.optJSONObject("ringClipJTResponse");
        // Clip reply: audio_id and audio_url are copied onto a RingClipResult together with the
        // code and message.
        if (crbtclipResp != null) {
            RingClipResult result = new RingClipResult();
            result.code = crbtclipResp.optString("res_code");
            result.message = crbtclipResp.optString("res_message");

            result.audioId = crbtclipResp.optString("audio_id");
            result.audioUrl = crbtclipResp.optString("audio_url");
            return result;
        }

        // 查询铃音状态
        JSONObject queryRingStateResponse = root.optJSONObject("queryRingStatueJTResponse");
        // Status reply. queryRingStatus casts to RingStatusResult, so this branch is the only one
        // that gives it a non-null return.
        if (queryRingStateResponse != null) {
            RingStatusResult result = new RingStatusResult();
            result.code = queryRingStateResponse.optString("res_code");
            result.message = queryRingStateResponse.optString("res_message");

            queryRingStateResponse.optString("ring_id");
            queryRingStateResponse.optString("ringStatus");
            result.audioUrl = queryRingStateResponse.optString("audio_url");
            return result;
        }

        // Fallback for replies without a known wrapper. It tries top-level res_code and
        // res_message first, then code and message. A pair is used only when StringUtils.isEmpty
        // is false for both, so a reply with a code but no message returns null.
        String errorCode = root.optString("res_code");
        String errorMsg = root.optString("res_message");
        if (!com.melnodex.util.StringUtils.isEmpty(errorCode) && !com.melnodex.util.StringUtils.isEmpty(errorMsg)) {
            retlt = new BaseResult();
            retlt.code = errorCode;
            retlt.message = errorMsg;
            return retlt;
        } else {
            errorCode = root.optString("code");
            errorMsg = root.optString("message");
            if (!com.melnodex.util.StringUtils.isEmpty(errorCode) && !com.melnodex.util.StringUtils.isEmpty(errorMsg)) {
                retlt = new BaseResult();
                retlt.code = errorCode;
                retlt.message = errorMsg;
                return retlt;
            } else {
                return null;
            }
        }
    }

    // 解析新接口封装的数据
    private BaseResult parseResponseByPath(String path, String content){
        // Three newer endpoints are parsed by path into their own result types. Any other path, an
        // empty path, or a JSONException in one of these branches falls through to parseResponse.
        // A JSONException can come from content that is not an object or from a missing
        // res_message, which getString requires.
        if(!TextUtils.isEmpty(path)){
            // One-key order query: copies the order, package and state fields. optInt gives 0 for
            // any missing numeric field, so state and the flags read 0 when absent.
            if("/openapi/services/v3/vrbtservice/onekey/query_order".equals(path)){
                QueryOrderResult result = new QueryOrderResult();
                try{
                    JSONObject root = new JSONObject(content);
                    result.code = root.optString("res_code");
                    result.message = root.getString("res_message");
                    result.orderNo = root.optString("order_no");
                    result.mdn = root.optString("mdn");
                    result.packageId = root.optString("package_id");
                    result.state = root.optInt("state");
                    result.openVrbtFlag = root.optInt("open_vrbt_flag");
                    result.openVrbtCode = root.optString("open_vrbt_code");
                    result.openVrbtDesc = root.optString("open_vrbt_desc");
                    result.orderPackageFlag = root.optInt("order_package_flag");
                    result.orderPackageCode = root.optString("order_package_code");
                    result.orderPackageDesc = root.optString("order_package_desc");
                    return result;
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else if("/openapi/services/v3/diyvrbtservice/diy/applydiy".equals(path)){
                // DIY application reply; a missing data object is tolerated, and the result still
                // carries the code and message.
                try{
                    final DiyResult diyResult = new DiyResult();
                    JSONObject jObj = new JSONObject(content);
                    diyResult.code = jObj.optString("res_code");
                    diyResult.message = jObj.getString("res_message");
                    JSONObject joData = jObj.optJSONObject("data");
                    if(null != joData){
                        joData.optString("taskCode");
                    }

                    return diyResult;
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if("/openapi/services/v3/vrbtservice/account/queryaccountinfo".equals(path)){
                // Account query: only the code and message reach the result. res_message is read
                // with optString here, so it cannot trigger the fallback the way the two branches
                // above can.
                try{
                    final AccountInfoResult accountResult = new AccountInfoResult();
                    JSONObject jObj = new JSONObject(content);
                    accountResult.code = jObj.optString("res_code");
                    accountResult.message = jObj.optString("res_message");
                    jObj.optString("phoneNumber");
                    jObj.optString("openTime");
                    jObj.optString("lastUpdateTime");
                    jObj.optInt("chargeType");
                    jObj.optInt("ringStatus");
                    jObj.optInt("userStatus");

                    return accountResult;
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        return parseResponse(content);
    }


    /**
     * Sends with an empty tag, so analytics events for these calls get no extra tag text.
     */
    private void sendRequest(List<NameValuePair> nvps, String path, ResultDispatcher listener, HttpMethod method) {
        sendRequestWithTag(nvps, path, listener, "", method);
    }

    /**
     * Requests sent through here use HttpConfig.createBackup. The DIY package query and
     * queryRingStatus use createDefault instead.
     */
    private void sendRequestWithTag(List<NameValuePair> nvps, String path, ResultDispatcher listener, String tag,
            HttpMethod method) {
        HttpConfig config = HttpConfig.createBackup();
        executeRequest(nvps, path, listener, tag, method, config);
    }

    /**
     * Runs one request on the shared thread pool and reports a single result to the listener. That
     * result is the parsed reply, or FAIL_MAINTENANCE when the reply cannot be parsed, or
     * FAIL_NETWORK when no content came back or anything threw.
     */
    private void executeRequest(final List<NameValuePair> nvps, final String path, final ResultDispatcher listener,
            final String tag, final HttpMethod method, HttpConfig config) {
        final HttpConfig httpConfig = null == config ? HttpConfig.createBackup() : config;
        // The phone field is read here, on the caller's thread. A later call that changes it does
        // not alter which number this request's result is cached under.
        final String reqPhone = phone;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult result = null;
                try {
                    String content = null;
                    if (method.equals(HttpMethod.POST))
                        content = HttpUtils.httpPost(nvps, path, ".json", httpConfig);
                    else if (method.equals(HttpMethod.GET))
                        content = HttpUtils.httpGet(nvps, path, ".json", httpConfig);
                    Logger.debug("ChinaTelecomUtils", "doRequest result : " + content);

                    // A reply that arrives but matches no known shape counts as service
                    // maintenance, while a missing reply counts as a network error.
                    if (content != null) {
                        result = parseResponseByPath(path, content);
                        if (null == result) {
                            result = FAIL_MAINTENANCE;
                        }
                    } else {
                        result = FAIL_NETWORK;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = FAIL_NETWORK;
                }

                // Caches are updated before the listener runs, so code reacting to the result
                // already sees the new open or VIP state through getOpenState and getVipState.
                trackResult(reqPhone, path, result, tag);
                // dispatchResult is invoked on the pool thread, not on the thread that started the
                // request.
                listener.dispatchResult(result);
            }
        });
    }

    // 查询返回彩铃默认状态和VIP开通状态
    private void checkCrbtAndVip(final String phone, final List<NameValuePair> crbtNvps
            , final List<NameValuePair> vipNvps, final List<NameValuePair> diyNvps, final ResultDispatcher listener) {
        // Runs the ring-back check and both package queries one after another on a single pool
        // task, so the listener is called once with one combined CtccRingStatusResult. Each part
        // is answered from cache when the cache already says open.
        Logger.debug("ChinaTelecomUtils", "doRequestCailingAndVipCheck");
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    CtccRingStatusResult retData = new CtccRingStatusResult();

                    // 彩铃状态
                    retData.code = "0000";
                    // The combined code is set to success up front; crbtResult, vipResult and
                    // diyResult each carry their own status.
                    retData.message = "查询成功";
                    // crbtPending reflects a wait_open entry left by an earlier open request. It
                    // is computed before the check below can move the state to open.
                    retData.crbtPending = OpenState.wait_open.equals(getOpenState(phone));
                    if (OpenState.open.equals(getOpenState(phone))) {
                        Logger.debug("ChinaTelecomUtils", "openCheck, 返回缓存状态：开通");
                        retData.crbtResult = new BaseResult("0000", "成功");
                    } else {
                        Logger.debug("ChinaTelecomUtils", "doRequestCailingAndVipCheck, 去电信查询状态");
                        HttpConfig config = HttpConfig.createBackup();
                        // A missing or unparsable reply is reported as FAIL_MAINTENANCE here.
                        // executeRequest, by contrast, uses FAIL_NETWORK for a missing reply.
                        String content = HttpUtils.httpGet(crbtNvps, "/openapi/services/v2/music/crbtservice/iscrbtuser", ".json", config);
                        if (content != null) {
                            BaseResult result = parseResponse(content);
                            if (null != result) {
                                retData.crbtResult = result;
                            } else {
                                retData.crbtResult = FAIL_MAINTENANCE;
                            }
                        } else {
                            retData.crbtResult = FAIL_MAINTENANCE;
                        }

                        // Tracked under the iscrbtuser path with the number passed in, so a
                        // success stores open for it and later checks skip this request.
                        trackResult(phone, "/openapi/services/v2/music/crbtservice/iscrbtuser", retData.crbtResult, "&phone=" + phone);
                    }

                    VipState cachedVip = getVipState(phone);
                    // Only a cached open flag short-circuits. A cached closed flag still triggers
                    // a fresh query, so a package opened since then is picked up.
                    if (cachedVip != null && cachedVip.vipOpen) {
                        Logger.debug("ChinaTelecomUtils", "queryVipState, 返回缓存VIP开通状态");
                        PackageStatusResult vipResult = new PackageStatusResult();
                        vipResult.code = "0000";
                        vipResult.message = "开通状态";
                        vipResult.isOpen = true;
                        retData.vipResult = vipResult;
                    } else {
                        Logger.debug("ChinaTelecomUtils", "queryVipState, 去电信查询");
                        // Uses the backup configuration, as the ring-back check above does.
                        HttpConfig config = HttpConfig.createBackup();
                        String vipContent = HttpUtils.httpGet(vipNvps,
                                "/openapi/services/v2/package/packageservice/querypackagelist", ".json", config);
                        if (vipContent != null) {
                            BaseResult vipResult = parseResponse(vipContent);
                            if (null != vipResult) {
                                retData.vipResult = vipResult;
                            } else {
                                retData.vipResult = FAIL_MAINTENANCE;
                            }
                        } else {
                            retData.vipResult = FAIL_MAINTENANCE;
                        }

                        // Tracked under the querypackagelist path, which sets vipOpen in the cache
                        // for a successful PackageStatusResult.
                        trackResult(phone, "/openapi/services/v2/package/packageservice/querypackagelist", retData.vipResult, "&phone="
                                + phone);
                    }

                    // Read again because the VIP tracking above may have created the entry that
                    // the DIY check consults.
                    cachedVip = getVipState(phone);
                    if (cachedVip != null && cachedVip.diyVipOpen) {
                        Logger.debug("ChinaTelecomUtils", "queryDiyVipState, 返回缓存VIP开通状态");
                        PackageStatusResult diyResult = new PackageStatusResult();
                        diyResult.code = "0000";
                        diyResult.message = "开通状态";
                        diyResult.isOpen = true;
                        retData.diyResult = diyResult;
                    } else {
                        Logger.debug("ChinaTelecomUtils", "queryDiyVipState, 去电信查询");
                        // Same endpoint as the VIP query, but with the DIY package id and the
                        // default HTTP configuration.
                        HttpConfig config = HttpConfig.createDefault();
                        String vipContent = HttpUtils.httpGet(diyNvps, "/openapi/services/v2/package/packageservice/querypackagelist", ".json",
                                config);
                        if (vipContent != null) {
                            BaseResult vipResult = parseResponse(vipContent);
                            if (null != vipResult) {
                                retData.diyResult = vipResult;
                            } else {
                                retData.diyResult = FAIL_MAINTENANCE;
                            }
                        } else {
                            retData.diyResult = FAIL_MAINTENANCE;
                        }

                        // The pseudo-path query_diy_state sends this result to the trackResult
                        // branch that sets diyVipOpen, not vipOpen, even though the real endpoint
                        // is the same.
                        trackResult(phone, "query_diy_state", retData.diyResult, "&phone=" + phone);
                    }

                    // Dispatched on the pool thread after all three parts have finished, including
                    // any cache writes made by trackResult.
                    listener.dispatchResult(retData);
                } catch (Exception e) {
                    // Any exception drops the partial results gathered so far and sends
                    // FAIL_NETWORK instead. Cache updates already made by trackResult remain.
                    e.printStackTrace();
                    listener.dispatchResult(FAIL_NETWORK);
                }
            }
        });
    }

    // 简单数据统计
    private void trackEvent(String name, String suffix, String tag) {
        // Event names get a ct: prefix, so ct_open_cailing is logged as ct:ct_open_cailing.
        RingServerApi.logEventWithParam("ct:" + name, suffix, tag);
    }

    // 统计请求结果并更新缓存状态
    // phone is the number the request was sent for, which keys the caches
    private synchronized void trackResult(String phone, String path, BaseResult result, String tag) {
        // Matches the request path exactly, so a path not listed here is neither logged nor
        // cached. Runs under this instance's lock, the same one the cache getters take.
        switch (path) {
            // Success and each of the listed codes mark the number wait_open. checkCrbtAndVip then
            // reports the open as pending until an iscrbtuser check succeeds and stores open.
            case "/openapi/services/v2/music/crbtservice/open":

                if (result.isSuccess() || result.getCode().equals("0002") || result.getCode()
                        .equals("9028") || result.getCode().equals("0764")
                        || result.getCode().equals("0501")
                        || result.getCode().equals("02000000")) {
                    openStates.put(phone, ChinaTelecomUtils.OpenState.wait_open);
                }

                if (result.isSuccess()) {
                    trackEvent("ct_open_cailing", "success", tag);
                } else {
                    trackEvent("ct_open_cailing", "fail," + result.toString(), tag);
                }

                break;
            // The EMP combined open uses c-prefixed codes to mark wait_open. It logs under the
            // current eventName rather than a fixed name.
            case "/openapi/services/v2/package/packageservice/opencrbt_orderpackage_by_emp":
                if (result.isSuccess() || result.getCode().equals("c0002") || result.getCode()
                        .equals("c9028") || result.getCode().equals("c0764")
                        || result.getCode().equals("c02000000")) {
                    openStates.put(phone, ChinaTelecomUtils.OpenState.wait_open);
                }

                if (result.isSuccess()) {
                    trackEvent(eventName, "success", tag);
                } else {
                    trackEvent(eventName, "fail, " + result.toString(), tag);
                }

                break;
            // Only success changes the cache, to open. A failed check leaves any earlier state,
            // including wait_open, in place. The outcome is also sent to Umeng as ctcc_open_check.
            case "/openapi/services/v2/music/crbtservice/iscrbtuser":
                HashMap<String, String> checkMap = new HashMap<String, String>();
                if (result.isSuccess()) {
                    checkMap.put("res", "success");
                    openStates.put(phone, ChinaTelecomUtils.OpenState.open);
                    trackEvent("ct_check_cailing", "success", tag);
                } else {
                    checkMap.put("res", result.toString());
                    trackEvent("ct_check_cailing", "fail, " + result.toString(), tag);
                }

                MobclickAgent.onEvent(RingDDApp.getContext(), "ctcc_open_check", checkMap);

                break;
            case "/openapi/services/v2/package/packageservice/querypackagelist":
                // Cache changes need a successful PackageStatusResult. The entry's vipOpen follows
                // isOpen, and a new entry starts with diyVipOpen false. A success of any other
                // result type is neither cached nor logged.
                if (result.isSuccess()) {
                    if (result instanceof PackageStatusResult) {
                        String addTag;
                        if (((PackageStatusResult) result).isOpen) {
                            addTag = "&status=" + "open";
                            if (vipStates.get(phone) != null) {
                                vipStates.get(phone).vipOpen = true;
                            } else {
                                vipStates.put(phone, new ChinaTelecomUtils.VipState(true, false));
                            }
                        } else {
                            addTag = "&status=" + "close";
                            if (vipStates.get(phone) != null) {
                                vipStates.get(phone).vipOpen = false;
                            } else {
                                vipStates.put(phone, new VipState(false, false));
                            }
                        }

                        trackEvent("ct_vip_query", "success", addTag + tag);
                    }
                } else {
                    trackEvent("ct_vip_query", "fail, " + result.toString(), tag);
                }

                break;
            // Subscribing only logs; the VIP flag is set by the next successful package query.
            case "/openapi/services/v2/package/packageservice/subscribebyemp":

                if (result.isSuccess()) {
                    trackEvent(eventName, "success", tag);
                } else {
                    trackEvent(eventName, "fail, " + result.toString(), tag);
                }

                break;
            // Ring box query: logged through trackEvent and also as Umeng event
            // ctcc_query_ringbox, with no cache change.
            case "/openapi/services/v2/music/crbtservice/queryring":
                HashMap<String, String> ringMap = new HashMap<String, String>();
                if (result.isSuccess()) {
                    ringMap.put("res", "success");
                    trackEvent("ct_box_query", "success", tag);
                } else {
                    ringMap.put("res", result.toString());
                    trackEvent("ct_box_query", "fail, " + result.toString(), tag);
                }

                MobclickAgent.onEvent(RingDDApp.getContext(), "ctcc_query_ringbox", ringMap);

                break;
            // sendrandom, setring and order_nofee only log their outcome under their own event
            // names.
            case "/openapi/services/v2/music/crbtservice/sendrandom":
                if (result.isSuccess()) {
                    trackEvent("ct_sendrandom", "success", tag);
                } else {
                    trackEvent("ct_sendrandom", "fail," + result.toString(), tag);
                }

                break;
            case "/openapi/services/v2/music/crbtservice/setring":
                if (result.isSuccess()) {
                    trackEvent("ct_box_default", "success", tag);
                } else {
                    trackEvent("ct_box_default", "fail, " + result.toString(), tag);
                }

                break;
            case "/openapi/services/v2/music/customcrbtservice/order_nofee":
                if (result.isSuccess()) {
                    trackEvent("ct_order_nofee", "success", tag);
                } else {
                    trackEvent("ct_order_nofee", "fail, " + result.toString(), tag);
                }

                break;
            // Pseudo-path used only by checkCrbtAndVip for the DIY package query. It mirrors the
            // querypackagelist branch but sets diyVipOpen. A new entry starts with vipOpen false,
            // which happens only when the VIP query just before it created no entry.
            case "query_diy_state":
                if (result.isSuccess()) {
                    if (result instanceof PackageStatusResult) {
                        String addTag;
                        if (((PackageStatusResult) result).isOpen) {
                            addTag = "&status=" + "open";
                            if (vipStates.get(phone) != null) {
                                vipStates.get(phone).diyVipOpen = true;
                            } else {
                                vipStates.put(phone, new ChinaTelecomUtils.VipState(false, true));
                            }
                        } else {
                            addTag = "&status=" + "close";
                            if (vipStates.get(phone) != null) {
                                vipStates.get(phone).diyVipOpen = false;
                            } else {
                                vipStates.put(phone, new VipState(false, false));
                            }
                        }

                        trackEvent("ct_diy_query", "success", addTag + tag);
                    }
                } else {
                    trackEvent("ct_diy_query", "fail, " + result.toString(), tag);
                }

                break;

            // The paths from here down to emplanunched only log their outcome and leave both
            // caches alone.
            case "/openapi/services/v3/vrbtservice/onekey/async_openaccount_orderpackage_bycrbt":
                if(result.isSuccess()){
                    trackEvent("ct_confirm_video_order", "success", tag);
                }else{
                    trackEvent("ct_confirm_video_order", "fail, " + result.toString(), tag);
                }

                break;

            case "/openapi/services/v3/diyvrbtservice/diy/applydiy":
                if(result.isSuccess()){
                    trackEvent("ct_apply_video_diy", "success", tag);
                }else{
                    trackEvent("ct_apply_video_diy", "fail, " + result.toString(), tag);
                }

                break;

            case "/openapi/services/v3/crbtservice/opencrbt_sendrandomkey":
                if(result.isSuccess()){
                    trackEvent("ct_crbt_random_key", "success", tag);
                }else{
                    trackEvent("ct_crbt_random_key", "fail, " + result.toString(), tag);
                }

                break;

            case "/openapi/services/v2/sms/sms/sendsmstemplatewithport":
                if(result.isSuccess()){
                    trackEvent("ct_send_sms", "success", tag);
                }else{
                    trackEvent("ct_send_sms", "fail," + result.toString(), tag);
                }

                break;

            case "/openapi/services/v2/product/productquery/querycrbtdetail":
                if(result.isSuccess()){
                    trackEvent("ct_query_crbt_detail", "success", tag);
                }else{
                    trackEvent("ct_query_crbt_detail", "fail," + result.toString(), tag);
                }

                break;

            case "/openapi/services/v2/product/productquery/queryringdetail":
                if(result.isSuccess()){
                    trackEvent("ct_query_ring_detail", "success", tag);
                }else{
                    trackEvent("ct_query_ring_detail", "fail," + result.toString(), tag);
                }

                break;
            case "/openapi/services/v2/package/packageservice/emplanunched":
                if(result.isSuccess()){
                    trackEvent("ct_launch_emp", "success", tag);
                }else{
                    trackEvent("ct_launch_emp", "fail, " + result.toString(), tag);
                }

                break;

            // A successful unsubscribe drops the whole entry, clearing both flags whichever
            // package was cancelled, so the next status query asks the server again. No event is
            // logged for it.
            case "/openapi/services/v2/package/packageservice/unsubscribebyemp":
                if (result.isSuccess()) {
                    vipStates.remove(phone);
                }

                break;

            default:
                break;
        }
    }


    /**
     *---------------------- 对外接口 ----------------------
     **/

    // 发送短信
    public void sendSms(String phone, String paramsJson, final ResultDispatcher listener){
        // Sends template 340 through port 118100 to the number. paramsJson goes out as
        // template_params exactly as given, and the outcome is logged as ct_send_sms.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        nvps.add(new BasicNameValuePair("port", "118100"));
        nvps.add(new BasicNameValuePair("template_id", "340"));
        nvps.add(new BasicNameValuePair("template_params", paramsJson));

        sendRequestWithTag(nvps, "/openapi/services/v2/sms/sms/sendsmstemplatewithport", listener, "&phone=" + phone, HttpMethod.POST);
    }

    // 开通免费喜乐包
    public void launchEmpPlan(String phone, final ResultDispatcher listener) {
        // Uses the same package id as the main VIP package elsewhere in this class. The outcome is
        // only logged, as ct_launch_emp.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        nvps.add(new BasicNameValuePair("package_id", "135999999999999000019"));

        sendRequestWithTag(nvps, "/openapi/services/v2/package/packageservice/emplanunched", listener, "&phone=" + phone, HttpMethod.POST);
    }


    // 开通彩铃
    public void openCrbt(String phone, String randomKey, final ResultDispatcher listener) {
        // Storing the number first makes executeRequest key the resulting wait_open state under
        // it.
        this.phone = phone;
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        nvps.add(new BasicNameValuePair("random_key", randomKey));
        sendRequestWithTag(nvps, "/openapi/services/v2/music/crbtservice/open", listener, "&phone=" + phone, HttpMethod.POST);
    }

    /**
     * Like openCrbt, but also orders the main package in the same request. eventName is set before
     * sending so trackResult logs under it, unless another EMP call changes it before the result
     * arrives.
     */
    public void openCrbtByEmp(String phone, String randomKey, final String tag, final ResultDispatcher listener) {
        this.phone = phone;
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        nvps.add(new BasicNameValuePair("random_key", randomKey));
        nvps.add(new BasicNameValuePair("package_id", "135999999999999000019"));
        eventName = "ct_open_cailing_vip_emp_new";

        sendRequestWithTag(nvps, "/openapi/services/v2/package/packageservice/opencrbt_orderpackage_by_emp", listener, tag, HttpMethod.POST);
    }

    // 订购包月
    public void subscribeVipByEmp(String phone, String randtmKey, String tag, final ResultDispatcher listener) {
        // Sets phone and eventName before sending so the result is logged as ct_open_vip_emp_new.
        // The VIP cache is not updated until a later package query.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        nvps.add(new BasicNameValuePair("random_key", randtmKey));
        this.phone = phone;
        eventName = "ct_open_vip_emp_new";
        nvps.add(new BasicNameValuePair("package_id", "135999999999999000019"));
        sendRequestWithTag(nvps, "/openapi/services/v2/package/packageservice/subscribebyemp", listener, tag, HttpMethod.POST);
    }

    // 退订包月
    public void unsubscribeVip(final String phone, final boolean isDiy, final ResultDispatcher listener) {
        // isDiy only selects which package id is cancelled. On success, trackResult drops the
        // number's whole cache entry either way.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        Logger.debug("ChinaTelecomUtils", "close vip, isDiy:" + isDiy);
        this.phone = phone;
        nvps.add(new BasicNameValuePair("package_id", isDiy ? "135000000000000214309" : "135999999999999000019"));
        sendRequest(nvps, "/openapi/services/v2/package/packageservice/unsubscribebyemp", listener, HttpMethod.POST);
    }

    // 彩铃盒子免费订购
    public void orderCrbtNoFee(String phone, String crbtIds, String winddate, final ResultDispatcher listener) {
        // The package id follows the cached DIY flag: with no cache entry, or with diyVipOpen
        // false, the main package id is used. winddate is passed on as the analytics tag.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        VipState vipState = getVipState(phone);
        boolean isDiy = vipState != null ? vipState.diyVipOpen : false;
        nvps.add(new BasicNameValuePair("package_id", isDiy ? "135000000000000214309" : "135999999999999000019"));
        nvps.add(new BasicNameValuePair("crbt_id", crbtIds));
        nvps.add(new BasicNameValuePair("type", "1"));
        nvps.add(new BasicNameValuePair("set_default_crbt", "1"));
        sendRequestWithTag(nvps, "/openapi/services/v2/music/customcrbtservice/order_nofee", listener, winddate, HttpMethod.POST);
    }

    // 删除彩铃
    public void deleteCrbtRing(String phone, String cid, String randomKey, final ResultDispatcher listener) {
        // deletecrbtring has no case in trackResult, so this request is neither logged nor cached.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        nvps.add(new BasicNameValuePair("crbt_id", cid));
        nvps.add(new BasicNameValuePair("random_key", randomKey));
        sendRequest(nvps, "/openapi/services/v2/music/crbtservice/deletecrbtring", listener, HttpMethod.POST);
    }

    // ---------------- 查询步骤封装 ----------------
    // 彩铃状态和包月状态同时查询(包括彩铃打开状态和喜乐包打开状态)
    public void queryUserStatus(final String phone, final ResultDispatcher listener) {
        // Builds one parameter list per query. The VIP and DIY lists differ only in package_id,
        // and all three go to checkCrbtAndVip, which runs them on one pool task.
        this.phone = phone;
        List<NameValuePair> crbtNvps = new ArrayList<NameValuePair>();
        crbtNvps.add(new BasicNameValuePair("mdn", phone));
        List<NameValuePair> vipNvps = new ArrayList<NameValuePair>();
        vipNvps.add(new BasicNameValuePair("mdn", phone));
        vipNvps.add(new BasicNameValuePair("package_id", "135999999999999000019"));
        vipNvps.add(new BasicNameValuePair("is_count_down_num", "1"));
        List<NameValuePair> diyNvps = new ArrayList<NameValuePair>();
        diyNvps.add(new BasicNameValuePair("mdn", phone));
        diyNvps.add(new BasicNameValuePair("package_id", "135000000000000214309"));
        diyNvps.add(new BasicNameValuePair("is_count_down_num", "1"));
        checkCrbtAndVip(phone, crbtNvps, vipNvps, diyNvps, listener);
    }

    // 查询彩铃开通状态，缓存为已开通时直接返回
    public void checkCrbtOpen(String phone, final ResultDispatcher listener) {
        // On a cache hit, the listener is called at once on the caller's thread with a built
        // success result, and no request or tracking takes place.
        if (OpenState.open.equals(getOpenState(phone))) {
            Logger.debug("ChinaTelecomUtils", "openCheck, 返回缓存状态：开通");
            listener.dispatchResult(new BaseResult("0000", "成功"));
            return;
        }
        Logger.debug("ChinaTelecomUtils", "openCheck, 去电信查询状态");
        // Set only on a miss, so a cache hit leaves the field alone. A successful reply then
        // stores open for this number.
        this.phone = phone;
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        sendRequestWithTag(nvps, "/openapi/services/v2/music/crbtservice/iscrbtuser", listener, "&phone=" + phone, HttpMethod.GET);
    }


    // 发送随机码
    public void sendRandomKey(String phone, final ResultDispatcher listener) {
        // The outcome is logged as ct_sendrandom; neither cache changes.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        sendRequestWithTag(nvps, "/openapi/services/v2/music/crbtservice/sendrandom", listener, "&phone=" + phone, HttpMethod.POST);
    }

    // 获取彩铃打开状态
    public synchronized OpenState getOpenState(String phone) {
        // A number with no entry reports unknown rather than null, so callers can compare with
        // equals without a null check.
        if (openStates.get(phone) != null) {
            return openStates.get(phone);
        } else {
            return OpenState.unknown;
        }
    }

    // 获取喜乐包打开状态
    public synchronized VipState getVipState(String phone) {
        // Returns the cached object itself. Returns null when the number has had no successful
        // package query or its entry was removed by an unsubscribe.
        if (vipStates.get(phone) != null) {
            return vipStates.get(phone);
        } else {
            return null;
        }
    }

    // 设置默认彩铃
    public void setRing(String phone, String cid, final ResultDispatcher listener) {
        // The phone field is not set here; setring's tracking only logs and never touches the
        // caches.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        nvps.add(new BasicNameValuePair("crbt_id", cid));
        sendRequest(nvps, "/openapi/services/v2/music/crbtservice/setring", listener, HttpMethod.POST);
    }

    // 查询默认彩铃
    public void queryDefaultRing(String phone, final ResultDispatcher listener) {
        // querydefaultring has no case in trackResult, so only the listener sees the result; a
        // reply with defaultRingResponse comes back as a RingListResult.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        sendRequest(nvps, "/openapi/services/v2/music/crbtservice/querydefaultring", listener, HttpMethod.GET);
    }


    // 查询彩铃状态
    public RingStatusResult queryRingStatus(String audioId, String phone) {
        // Blocks the calling thread until HttpUtils returns and is not tracked. Returns null when
        // there is no reply, when the reply is not a queryRingStatueJTResponse, or when the
        // request throws.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("audio_id", audioId));
        nvps.add(new BasicNameValuePair("userPhone", phone));
        try {
            String content = HttpUtils.httpGet(nvps, "/openapi/services/v2/ringdiy/ringdiyservice/queryRingStatus", ".json",
                            HttpConfig.createDefault());
            if (content != null) {
                BaseResult result = parseResponse(content);
                if (null != result && result instanceof RingStatusResult) {
                    return (RingStatusResult) result;
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    // 查询彩铃盒子
    public void queryRingList(String phone, final ResultDispatcher listener) {
        // Requests page 0 with up to 100 rings; ring_item entries become the RingItem list of a
        // RingListResult.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("mdn", phone));
        nvps.add(new BasicNameValuePair("count", "100"));
        nvps.add(new BasicNameValuePair("page", "0"));
        sendRequest(nvps, "/openapi/services/v2/music/crbtservice/queryring", listener, HttpMethod.GET);
    }

    /**
     * Blocking counterpart of queryRingList with the same parameters, tracked under the given
     * number. Unlike the asynchronous path, it returns null rather than FAIL_NETWORK or
     * FAIL_MAINTENANCE when there is no reply or anything throws.
     */
    public BaseResult queryRingListSync(String phone) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("mdn", phone));
            nvps.add(new BasicNameValuePair("count", "100"));
            nvps.add(new BasicNameValuePair("page", "0"));
            String content = HttpUtils.httpGet(nvps, "/openapi/services/v2/music/crbtservice/queryring", ".json",
                    HttpConfig.createBackup());
            if (content != null) {
                BaseResult result = parseResponse(content);
                trackResult(phone, "/openapi/services/v2/music/crbtservice/queryring", result, "&phone=" + phone);
                return result;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
