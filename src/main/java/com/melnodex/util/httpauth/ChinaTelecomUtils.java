/*
 * Wraps a set of ring-tone, package and account HTTP endpoints behind one process-wide instance,
 * so that callers can issue requests and receive typed results. Each public method builds
 * name/value parameters and hands them to executeRequest, either directly or through sendRequest.
 * executeRequest runs the call on TaskExecutor, turns the JSON body into a ResultTypes object
 * through parseResponse, then passes it to recordResult for logging and cache updates before
 * dispatching it to the callback. recordResult keeps two per-phone caches, openStates and
 * vipStates, keyed by the value currentMdn held when the request was queued. So the methods that
 * expect a cache update assign currentMdn, and sometimes openType, before they send their request.
 * A few Sync methods do the same HTTP work on the calling thread and return the result directly.
 */
package com.melnodex.util.httpauth;

import com.melnodex.util.DeviceInfo;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.TaskExecutor;
import com.melnodex.util.chinatelecom.HttpConfig;
import com.melnodex.util.chinatelecom.HttpUtils;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes;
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

public class ChinaTelecomUtils {
    /**
     * This copy names the endpoints without the "/openapi/services/v2" part that the chinatelecom
     * copy writes out (e.g. /music/crbtservice/queryring there is
     * /openapi/services/v2/music/crbtservice/queryring); the part is added when a request is sent
     * through chinatelecom.HttpUtils, while parseResponse and recordResult keep the short paths.
     */
    private static final String API_PREFIX = "/openapi/services/v2";

    /**
     * Returned with code -1 whenever a body arrived but parseResponse could not map it to any
     * known response type. The same instance is handed to every receiver, so a change one receiver
     * makes to it is seen by all later ones.
     */
    private static final ResultTypes.BaseResult maintenanceResult = new ResultTypes.BaseResult("-1", "对不起，中国电信的彩铃服务正在进行系统维护，请谅解");
    /**
     * Returned with code -2 when the HTTP helper yields no body or throws in executeRequest. It is
     * also used when anything in the composite check throws.
     */
    private static final ResultTypes.BaseResult networkErrorResult = new ResultTypes.BaseResult("-2", "对不起，网络好像出了点问题，请稍后再试试");

    /**
     * Phone number used as the cache key by recordResult. executeRequest copies it when the
     * request is queued, and recordResult keys the caches by that copy.
     */
    private String currentMdn;

    /**
     * Event type reported by recordResult for the subscribe and subscribe-by-emp paths. The
     * subscribe methods set it just before sending their request, so the value present when the
     * response is recorded names the event.
     */
    private String openType;

    /**
     * Per-phone state of the ring service as this class tracks it. recordResult stores wait_open
     * after an open request and open after a successful membership check. getOpenState yields
     * unknown for a number with no entry.
     */
    public enum OpenState {
        wait_open,
        open,
        close,
        unknown
    }

    /**
     * Two independent flags per phone, one for each package id. vipOpened is fed by the
     * querypackagelist result and diyVipOpened by the query_diy_state pseudo-path in recordResult.
     */
    public static class VipState {
        public boolean vipOpened = false;
        public boolean diyVipOpened = false;

        public VipState() {
        }

        public VipState(boolean vipOpened, boolean diyVipOpened) {
            this.vipOpened = vipOpened;
            this.diyVipOpened = diyVipOpened;
        }
    }

    /**
     * Cache of OpenState per phone number. Entries are only added or overwritten in this class,
     * never removed.
     */
    private HashMap<String, OpenState> openStates = new HashMap<String, ChinaTelecomUtils.OpenState>();

    /**
     * Cache of VipState per phone number. Entries are mutated in place when present and created
     * when absent, and never removed here.
     */
    private HashMap<String, VipState> vipStates = new HashMap<String, ChinaTelecomUtils.VipState>();

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the single instance, the
     * first time getInstance touches it. Class initialization runs only once, even when several
     * threads reach it at the same time.
     */
    private static class InstanceHolder {
        public static ChinaTelecomUtils instance = new ChinaTelecomUtils();
    }

    public static ChinaTelecomUtils getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Looks the phone up in openStates and maps a missing entry (or a null value) to unknown, so
     * callers never receive null from this method.
     */
    public OpenState getOpenState(String mdn) {
        if (openStates.get(mdn) != null) {
            return openStates.get(mdn);
        } else {
            return OpenState.unknown;
        }
    }

    /**
     * Returns the cached entry or null when the phone has none. A returned object is the live
     * cache entry, so later recordResult calls change its flags in place.
     */
    public VipState getVipState(String mdn) {
        return vipStates.get(mdn) != null ? vipStates.get(mdn) : null;
    }

    /**
     * Parses a JSON body by probing the top-level object for known response keys in a fixed order,
     * and returns the first one found as a matching ResultTypes subclass. It returns null for a
     * null or empty body, for a body that does not parse, and for an object with none of the keys.
     * Callers turn that null into maintenanceResult.
     */
    private ResultTypes.BaseResult parseResponse(String content) {
        AppLog.debug("ChinaTelecomUtils", "content:" + content);
        ResultTypes.BaseResult br = null;
        if (content != null && !content.equals("")) {
            JSONTokener jsonParser = new JSONTokener(content);
            JSONObject root = null;
            try {
                // A body whose top-level value is not an object makes this cast throw
                // ClassCastException, which is not caught here. The callers' catch (Exception)
                // blocks absorb it.
                root = (JSONObject) jsonParser.nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            // Generic response carrying only a result code and a message. It is checked first, so
            // it wins if a body also holds one of the later keys.
            JSONObject basicResp = root.optJSONObject("BasicJTResponse");
            if (basicResp != null) {
                br = new ResultTypes.BaseResult();
                br.code = basicResp.optString("res_code");
                br.message = basicResp.optString("res_message");
                return br;
            }

            // Play mode response: the play_mode string goes into MessageTextResult.text.
            JSONObject playModeResp = root.optJSONObject("playModeResponse");
            if (playModeResp != null) {
                ResultTypes.MessageTextResult mtr = new ResultTypes.MessageTextResult();
                br = mtr;
                mtr.code = playModeResp.optString("res_code");
                mtr.message = playModeResp.optString("res_message");
                mtr.text = playModeResp.optString("play_mode");
                return br;
            }

            // Ring box listing. ring_item may arrive as an array of rings or, for a single ring,
            // as a bare object, and both shapes fill the same items list. items is always non-null
            // in this branch, even when no ring is present.
            JSONObject queryRingResp = root.optJSONObject("queryRingResponse");
            if (queryRingResp != null) {
                ResultTypes.ItemsResult irs = new ResultTypes.ItemsResult();
                irs.code = queryRingResp.optString("res_code");
                irs.message = queryRingResp.optString("res_message");
                irs.items = new ArrayList<ResultTypes.ItemData>();
                // optJSONArray yields null when ring_item is absent or is an object, which sends
                // control to the single-object branch below.
                JSONArray crbtRingArr = queryRingResp.optJSONArray("ring_item");
                if (crbtRingArr != null) {
                    for (int i = 0; i < crbtRingArr.length(); i++) {
                        ResultTypes.ItemData item = new ResultTypes.ItemData();
                        JSONObject crbtRingJson = crbtRingArr.optJSONObject(i);
                        if (crbtRingJson != null) {
                            // Ring fields are stored in generically named ItemData slots: id holds
                            // ringId, url the price, type the ring name, title the author and
                            // image the validity date. Consumers must read them by these slots.
                            item.id = crbtRingJson.optString("ringId");
                            item.url = crbtRingJson.optString("price");
                            item.type = crbtRingJson.optString("ringName");
                            item.title = crbtRingJson.optString("author");
                            String time = crbtRingJson.optString("validDate");
                            // Keeps only the first ten characters of the validity value. For
                            // example, a 19-character timestamp is cut to its leading 10
                            // characters, while a value shorter than 10 is kept whole.
                            if (!TextUtils.isEmpty(time) && time.length() >= 10) {
                                time = time.substring(0, 10);
                            }
                            item.image = time;
                            irs.items.add(item);
                        }
                    }
                } else {
                    // Single-ring shape: the same field mapping as the loop above, applied once.
                    JSONObject crbtRingJson = queryRingResp.optJSONObject("ring_item");
                    if (crbtRingJson != null) {
                        ResultTypes.ItemData item = new ResultTypes.ItemData();
                        item.id = crbtRingJson.optString("ringId");
                        item.url = crbtRingJson.optString("price");
                        item.type = crbtRingJson.optString("ringName");
                        item.title = crbtRingJson.optString("author");
                        String time = crbtRingJson.optString("validDate");
                        if (!TextUtils.isEmpty(time) && time.length() >= 10) {
                            time = time.substring(0, 10);
                        }
                        item.image = time;
                        irs.items.add(item);
                    }
                }
                br = irs;
                return br;
            }

            // Default ring response. items stays unset when crbt_id_list is missing, and otherwise
            // holds one item that carries only the crbt_id.
            JSONObject defaultRingResp = root.optJSONObject("defaultRingResponse");
            if (defaultRingResp != null) {
                ResultTypes.ItemsResult irs = new ResultTypes.ItemsResult();
                br = irs;
                irs.code = defaultRingResp.optString("res_code");
                irs.message = defaultRingResp.optString("res_message");
                JSONObject crbtObj = defaultRingResp.optJSONObject("crbt_id_list");
                if (crbtObj != null) {
                    irs.items = new ArrayList<ResultTypes.ItemData>();
                    ResultTypes.ItemData item = new ResultTypes.ItemData();
                    item.id = crbtObj.optString("crbt_id");
                    irs.items.add(item);
                }
                return br;
            }

            // Audio file response, returned for the queryringtone and querycrbt requests. text
            // receives the file address, count the bit rate and hint the format.
            JSONObject audioFileResp = root.optJSONObject("audioFileResponse");
            if (audioFileResp != null) {
                ResultTypes.CountResult crs = new ResultTypes.CountResult();
                br = crs;
                crs.code = audioFileResp.optString("res_code");
                crs.message = audioFileResp.optString("res_message");
                JSONObject itemListObj = audioFileResp.optJSONObject("audioFileItemList");
                if (itemListObj != null) {
                    JSONArray itemArr = itemListObj.optJSONArray("audioFileItem");
                    if (itemArr != null) {
                        // 取最后一个码率不为负的条目
                        int bitrate = 0;
                        for (int i = 0; i < itemArr.length(); i++) {
                            JSONObject itemJSON = itemArr.optJSONObject(i);
                            if (itemJSON != null) {
                                if (itemJSON.optInt("bit_rate", 0) >= 0) {
                                    bitrate = i;
                                }
                            }
                        }
                        JSONObject itemJSON = itemArr.optJSONObject(bitrate);
                        if (itemJSON != null) {
                            crs.text = itemJSON.optString("file_address");
                            // A missing bit_rate is reported as 128 and a missing format as mp3.
                            crs.count = itemJSON.optInt("bit_rate", 128);
                            crs.hint = itemJSON.optString("format", "mp3");
                        }
                    } else {
                        // Single-entry shape of audioFileItem, mapped the same way.
                        JSONObject itemJSON = itemListObj.optJSONObject("audioFileItem");
                        if (itemJSON != null) {
                            crs.text = itemJSON.optString("file_address");
                            crs.count = itemJSON.optInt("bit_rate", 128);
                            crs.hint = itemJSON.optString("format", "mp3");
                        }
                    }
                }
                return br;
            }

            // Product info response: resource_id goes into extra, and the product fields go into
            // item (id from product_id, url from price, image from invalid_time, type from
            // song_name, title from singer_name).
            JSONObject musicProductResp = root.optJSONObject("music_product");
            if (musicProductResp != null) {
                ResultTypes.ExtraResult scr = new ResultTypes.ExtraResult();
                br = scr;
                scr.code = musicProductResp.optString("res_code");
                scr.message = musicProductResp.optString("res_message");
                scr.extra = musicProductResp.optString("resource_id");
                scr.item = new ResultTypes.ItemData();
                scr.item.id = musicProductResp.optString("product_id");
                scr.item.url = musicProductResp.optString("price");
                scr.item.image = musicProductResp.optString("invalid_time");
                scr.item.type = musicProductResp.optString("song_name");
                scr.item.title = musicProductResp.optString("singer_name");
                return br;
            }

            // Package list response, turned into a FlagResult whose text is the package status.
            // Only the first user_package object is read.
            JSONObject userPackageResp = root.optJSONObject("UserPackageListResp");
            if (userPackageResp != null) {
                ResultTypes.FlagResult flagResult = new ResultTypes.FlagResult();
                br = flagResult;
                flagResult.code = userPackageResp.optString("res_code");
                flagResult.message = userPackageResp.optString("res_message");
                JSONObject packageListObj = userPackageResp.optJSONObject("user_package_list");
                if (packageListObj != null) {
                    JSONObject packageObj = packageListObj.optJSONObject("user_package");
                    if (packageObj != null) {
                        ResultTypes.AddressInfo addressInfo = new ResultTypes.AddressInfo();
                        addressInfo.province = packageObj.optString("package_id");
                        addressInfo.postcode = packageObj.optString("count_down_num");
                        addressInfo.city = packageObj.optString("order_time");
                        addressInfo.street = packageObj.optString("unsubscribe_time");
                        addressInfo.district = packageObj.optString("status");
                        flagResult.text = packageObj.optString("status");
                        // optString returns "" for a missing status, so these comparisons cannot
                        // hit null. Status "0" or "2" sets enabled to true, and any other status,
                        // for example "1", leaves enabled at its initial value.
                        if (addressInfo.district.equals("0") || addressInfo.district.equals("2")) {
                            flagResult.enabled = true;
                        }
                    }
                }
                return br;
            }

            // Package fee response: fee_type becomes ValueResult.value.
            JSONObject empPackageResp = root.optJSONObject("EmpPackageResp");
            if (empPackageResp != null) {
                ResultTypes.ValueResult flagResult = new ResultTypes.ValueResult();
                br = flagResult;
                flagResult.code = empPackageResp.optString("res_code");
                flagResult.message = empPackageResp.optString("res_message");
                flagResult.value = empPackageResp.optString("fee_type");
                return br;
            }

            // User info response to the IMSI lookup: the resolved mdn becomes TextResult.text.
            JSONObject DEPUserInfoResponse = root.optJSONObject("DEPUserInfoResponse");
            if (DEPUserInfoResponse != null) {
                ResultTypes.TextResult flagResult = new ResultTypes.TextResult();
                br = flagResult;
                flagResult.code = DEPUserInfoResponse.optString("res_code");
                flagResult.message = DEPUserInfoResponse.optString("res_message");
                flagResult.text = DEPUserInfoResponse.optString("mdn");
                return br;
            }

            // Clip upload response: contentId receives the audio_id that setDiyRing and
            // queryRingStatus take, and contentName receives the audio URL.
            JSONObject ringClipResp = root.optJSONObject("ringClipJTResponse");
            if (ringClipResp != null) {
                ResultTypes.ContentResult ncr = new ResultTypes.ContentResult();
                br = ncr;
                ncr.code = ringClipResp.optString("res_code");
                ncr.message = ringClipResp.optString("res_message");
                ncr.contentId = ringClipResp.optString("audio_id");
                ncr.contentName = ringClipResp.optString("audio_url");
                return br;
            }

            // Ring status response, which queryRingStatusSync requires: orderId holds ring_id,
            // orderName the ringStatus and orderNote the audio URL.
            JSONObject ringStatueJTResp = root.optJSONObject("queryRingStatueJTResponse");
            if (ringStatueJTResp != null) {
                ResultTypes.OrderInfoResult oir = new ResultTypes.OrderInfoResult();
                br = oir;
                oir.code = ringStatueJTResp.optString("res_code");
                oir.message = ringStatueJTResp.optString("res_message");
                oir.orderId = ringStatueJTResp.optString("ring_id");
                oir.orderName = ringStatueJTResp.optString("ringStatus");
                oir.orderNote = ringStatueJTResp.optString("audio_url");
                return br;
            }
        }
        // Reached for a null or empty body and for an object that matches none of the keys above.
        return null;
    }

    /**
     * Asks the server about the package chosen by isEmpOrderNum2 for this number. The "&phone="
     * suffix is only used as log context under ct_launch_emp in recordResult.
     */
    public void checkEmpPlanLaunched(String mdn, boolean isEmpOrderNum2, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", mdn));
        if (isEmpOrderNum2) {
            params.add(new BasicNameValuePair("package_id", "135000000000000214309"));
        } else {
            params.add(new BasicNameValuePair("package_id", "135000000000000214311"));
        }
        executeRequest(params, "/package/packageservice/emplanunched", callback, "&phone=" + mdn, HttpMethod.POST);
    }

    /**
     * Subscribes the number to one of two packages. With optPhone the emp path is used and the
     * random key is sent. currentMdn and openType are assigned before the request is queued
     * because recordResult reads both once the response arrives. Example: optPhone true with
     * isEmpOrderNum2 false reports ct_open_vip_emp.
     */
    public void subscribePackage(String mdn, boolean optPhone, String password, boolean isEmpOrderNum2, String paramExtra, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", mdn));
        if (optPhone) {
            params.add(new BasicNameValuePair("random_key", password));
        }
        currentMdn = mdn;
        if (optPhone) {
            openType = isEmpOrderNum2 ? "ct_open_diy_emp" : "ct_open_vip_emp";
        } else {
            openType = isEmpOrderNum2 ? "ct_open_diy" : "ct_open_vip";
        }
        params.add(new BasicNameValuePair("package_id",
                isEmpOrderNum2 ? "135000000000000214309" : "135000000000000214311"));
        executeRequest(params, optPhone ? "/package/packageservice/subscribebyemp" : "/package/packageservice/subscribe", callback, paramExtra, HttpMethod.POST);
    }

    /**
     * Emp-path subscription that sends order_num "2" or "1". Setting currentMdn first lets
     * recordResult mark that number wait_open on success or on one of its listed codes. openType
     * names the reported event.
     */
    public void subscribeRingMelnodexByEmp(String phone, String password, boolean isEmpOrderNum3, String paramExtra,
                                         ResultDispatcher callback) {
        this.currentMdn = phone;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("random_key", password));
        params.add(new BasicNameValuePair("order_num", isEmpOrderNum3 ? "2" : "1"));
        this.openType = isEmpOrderNum3 ? "ct_open_cailing_diy_emp" : "ct_open_cailing_vip_emp";
        executeRequest(params, "/package/packageservice/ringduoduosubscribebyemp", callback, paramExtra, HttpMethod.POST);
    }

    /**
     * Prepares the three lookups that doRequestCailingAndVipCheck runs in one task: the membership
     * check, then the two package queries. The package id ending 214311 goes to the VIP query and
     * the one ending 214309 to the diy query, the same pairing the other methods use for
     * isEmpOrderNum2 false and true. currentMdn is set so the cache writes land on this phone.
     */
    public void queryCailingAndVipState(String phone, ResultDispatcher callback) {
        this.currentMdn = phone;
        List<NameValuePair> crbtParams = new ArrayList<NameValuePair>();
        crbtParams.add(new BasicNameValuePair("mdn", phone));

        List<NameValuePair> vipParams = new ArrayList<NameValuePair>();
        vipParams.add(new BasicNameValuePair("mdn", phone));
        vipParams.add(new BasicNameValuePair("package_id", "135000000000000214311"));
        vipParams.add(new BasicNameValuePair("is_count_down_num", "1"));

        List<NameValuePair> vipDiyParams = new ArrayList<NameValuePair>();
        vipDiyParams.add(new BasicNameValuePair("mdn", phone));
        vipDiyParams.add(new BasicNameValuePair("package_id", "135000000000000214309"));
        vipDiyParams.add(new BasicNameValuePair("is_count_down_num", "1"));
        doRequestCailingAndVipCheck(phone, crbtParams, vipParams, vipDiyParams, callback);
    }

    /**
     * The subscribe flag selects the emp unsubscribe path. Neither unsubscribe path has a branch
     * in recordResult, so no event is logged and neither cache is changed by this call.
     */
    public void unsubscribePackage(String phone, boolean subscribe, boolean isEmpOrderNum2, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(
                new BasicNameValuePair("package_id", isEmpOrderNum2 ? "135000000000000214309" : "135000000000000214311"));
        sendRequest(params, subscribe ? "/package/packageservice/unsubscribebyemp" :
                "/package/packageservice/unsubscribe", callback, HttpMethod.POST);
    }

    /**
     * Answers from the cache only when the flag for the requested package is already true. A false
     * flag or a missing entry always goes to the server. The cached answer copies the shape of a
     * parsed package list with status "0": code "0000" with enabled true.
     */
    public void queryVipState(String phone, boolean isEmpOrderNum2, String paramExtra, ResultDispatcher callback) {
        if (vipStates.containsKey(phone) && (isEmpOrderNum2 ? vipStates.get(phone).diyVipOpened : vipStates.get(phone).vipOpened)) {
            AppLog.debug("ChinaTelecomUtils", "queryVipState, 返回缓存VIP开通状态");
            ResultTypes.FlagResult fr = new ResultTypes.FlagResult();
            fr.code = "0000";
            fr.message = "开通状态";
            fr.text = "0";
            fr.enabled = true;
            callback.dispatchResult(fr);
        } else {
            AppLog.debug("ChinaTelecomUtils", "queryVipState, 去电信查询");
            this.currentMdn = phone;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mdn", phone));
            params.add(new BasicNameValuePair("package_id",
                    isEmpOrderNum2 ? "135000000000000214309" : "135000000000000214311"));
            params.add(new BasicNameValuePair("is_count_down_num", "1"));
            // recordResult then refreshes this package's flag in the vipStates entry for
            // currentMdn from the parsed FlagResult.
            sendRequest(params, "/package/packageservice/querypackagelist", callback, HttpMethod.GET);
        }
    }

    /**
     * Sends a fixed template to the number, with the caller's text followed by "#" and a fixed
     * suffix as its only parameter. The phone is passed as log context for ct_send_sms.
     */
    public void sendTemplateMessage(String to_phone, String message, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", to_phone));
        params.add(new BasicNameValuePair("template_id", "100421"));
        params.add(new BasicNameValuePair("template_params", message + "#彩铃多多"));
        executeRequest(params, "/ivr/ivrservice/sendtemplatemsg", callback, "&phone=" + to_phone,
                HttpMethod.POST);
    }

    /**
     * Orders a ring for the number with type "1". The result is logged under ct_vip_order by
     * recordResult.
     */
    public void orderCrbtRing(String phone, String crbt_id, String paramExtra, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("crbt_id", crbt_id));
        params.add(new BasicNameValuePair("type", "1"));
        executeRequest(params, "/music/ringduoduocrbtservice/order", callback, paramExtra, HttpMethod.POST);
    }

    /**
     * Resolves a phone number from an IMSI. A successful body parses to a TextResult holding the
     * mdn. recordResult reports the outcome both to ApiUrls and to MobclickAgent. Because this
     * goes through sendRequest, the log context is empty.
     */
    public void findMdnByImsi(String imsi, ResultDispatcher callback) {
        AppLog.debug("ChinaTelecomUtils", "findMdnByImsi");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("imsi", imsi));
        sendRequest(params, "/depservice/dep/findmdnbyimsi", callback, HttpMethod.GET);
    }

    /**
     * The ring name is filtered first and then capped at 30 characters, so a 42-character filtered
     * name is sent as its first 30. The length is checked after filtering, so the cap applies to
     * what is actually sent.
     */
    public void uploadDiyClip(String ringName, String phone, String url, String paramExtra, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        AppLog.debug("ChinaTelecomUtils", "diyClipUpload, ringname:" + ringName);
        String temp = DeviceInfo.filterRingName(ringName);
        AppLog.debug("ChinaTelecomUtils", "diyClipUpload, filtered ringname:" + temp);
        if (temp.length() > 30) {
            temp = temp.substring(0, 30);
        }
        AppLog.debug("ChinaTelecomUtils", "diyClipUpload, ringname:" + temp + ", length:" + temp.length());
        params.add(new BasicNameValuePair("ringName", temp));
        params.add(new BasicNameValuePair("userPhone", phone));
        params.add(new BasicNameValuePair("url", url));
        executeRequest(params, "/ringdiy/ringdiyservice/ringClip", callback, paramExtra, HttpMethod.POST);
    }

    /**
     * Applies an uploaded clip by the audio_id returned in the clip upload response. The outcome
     * is logged under ct_set_diy_ring.
     */
    public void setDiyRing(String audio_id, String phone, String paramExtra, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("audio_id", audio_id));
        params.add(new BasicNameValuePair("userPhone", phone));
        executeRequest(params, "/ringdiy/ringdiyservice/setDiyRing", callback, paramExtra, HttpMethod.POST);
    }

    /**
     * Requests the first page of up to 100 of this number's own clips, with order "1".
     */
    public void getDiyRingList(String phone, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", "0"));
        params.add(new BasicNameValuePair("per_page", "100"));
        params.add(new BasicNameValuePair("order", "1"));
        params.add(new BasicNameValuePair("userPhone", phone));
        sendRequest(params, "/ringdiy/ringdiyservice/getDiyRing", callback, HttpMethod.POST);
    }

    /**
     * Asynchronous status lookup for one uploaded clip. Because it goes through sendRequest,
     * recordResult finds no branch for this path and nothing is logged.
     */
    public void queryRingStatus(String audio_id, String phone, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("audio_id", audio_id));
        params.add(new BasicNameValuePair("userPhone", phone));
        sendRequest(params, "/ringdiy/ringdiyservice/queryRingStatus", callback, HttpMethod.GET);
    }

    /**
     * Blocking form of queryRingStatus that runs on the calling thread and skips recordResult. It
     * yields null for a missing body, for an unrecognised body, for any result type other than
     * OrderInfoResult, and for any exception.
     */
    public ResultTypes.OrderInfoResult queryRingStatusSync(String audio_id, String phone) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("audio_id", audio_id));
        params.add(new BasicNameValuePair("userPhone", phone));
        try {
            String result = HttpUtils.httpGet(params, API_PREFIX + "/ringdiy/ringdiyservice/queryRingStatus", ".json", HttpConfig.createDefault());
            if (result != null) {
                ResultTypes.BaseResult br = parseResponse(result);
                if (br != null && br instanceof ResultTypes.OrderInfoResult) {
                    return (ResultTypes.OrderInfoResult) br;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the server to send a random code to the number. The outcome is logged under
     * ct_sendrandom with the phone as context.
     */
    public void sendRandomCode(String to_mdn, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", to_mdn));
        executeRequest(params, "/music/crbtservice/sendrandom", callback, "&phone=" + to_mdn, HttpMethod.POST);
    }

    /**
     * Blocking ring box query for the first page of up to 100 rings, run on the calling thread. It
     * logs through recordResult like the async form, but adds the phone as context. Any exception,
     * including one raised while recording, makes it return null.
     */
    public ResultTypes.BaseResult queryRingBoxSync(String phone) {
        ResultTypes.BaseResult br = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mdn", phone));
            params.add(new BasicNameValuePair("count", "100"));
            params.add(new BasicNameValuePair("page", "0"));

            String result = HttpUtils.httpGet(params, API_PREFIX + "/music/crbtservice/queryring", ".json", HttpConfig.createDefault());
            if (result != null) {
                br = parseResponse(result);
                recordResult(phone, "/music/crbtservice/queryring", br, "&phone=" + phone);
            }
        } catch (Exception e) {
            e.printStackTrace();
            br = null;
        }
        return br;
    }

    /**
     * Asynchronous ring box query with the same page and count. The result parses to an
     * ItemsResult, and recordResult logs it with empty context.
     */
    public void queryRingBox(String phone, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("count", "100"));
        params.add(new BasicNameValuePair("page", "0"));
        sendRequest(params, "/music/crbtservice/queryring", callback, HttpMethod.GET);
    }

    /**
     * Fetches the number's default ring. A recognised response is an ItemsResult with at most one
     * item, holding the ring id.
     */
    public void queryDefaultRing(String phone, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", phone));
        sendRequest(params, "/music/crbtservice/querydefaultring", callback, HttpMethod.GET);
    }

    /**
     * Sets the given ring for the number. No recordResult branch matches this path, so the outcome
     * is only dispatched.
     */
    public void setRing(String phone, String crbt_id, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("crbt_id", crbt_id));
        sendRequest(params, "/music/crbtservice/setring", callback, HttpMethod.POST);
    }

    /**
     * Requests that the ring service be opened for the number. currentMdn is set so that
     * recordResult can mark this phone wait_open when the result is a success or one of its listed
     * codes.
     */
    public void openCailing(String phone, String password, ResultDispatcher callback) {
        this.currentMdn = phone;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("random_key", password));
        executeRequest(params, "/music/crbtservice/open", callback, "&phone=" + phone, HttpMethod.POST);
    }

    /**
     * Sends a ring from one number to another, with the random key. The outcome is logged under
     * ct_give with the caller's context.
     */
    public void presentRing(String from_mdn, String to_mdn, String crbt_id, String password, String paramExtra,
                            ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", from_mdn));
        params.add(new BasicNameValuePair("to_mdn", to_mdn));
        params.add(new BasicNameValuePair("crbt_id", crbt_id));
        params.add(new BasicNameValuePair("random_key", password));
        executeRequest(params, "/music/crbtservice/present", callback, paramExtra, HttpMethod.POST);
    }

    /**
     * Deletes a ring from the number's box. No recordResult branch matches this path, so nothing
     * is logged or cached.
     */
    public void deleteCrbtRing(String phone, String crbt_id, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("crbt_id", crbt_id));
        sendRequest(params, "/ivr/ivrservice/deletecrbtring", callback, HttpMethod.POST);
    }

    /**
     * Only an open entry short-circuits. wait_open and unknown both go to the server, and a
     * success there moves the entry to open through recordResult. The cached reply carries code
     * "0000".
     */
    public void checkCailingOpen(String phone, ResultDispatcher callback) {
        if (openStates.containsKey(phone) && openStates.get(phone).equals(OpenState.open)) {
            AppLog.debug("ChinaTelecomUtils", "openCheck, 返回缓存状态：开通");
            callback.dispatchResult(new ResultTypes.BaseResult("0000", "成功"));
        } else {
            AppLog.debug("ChinaTelecomUtils", "openCheck, 去电信查询状态");
            this.currentMdn = phone;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mdn", phone));
            executeRequest(params, "/music/crbtservice/iscrbtuser", callback, "&phone=" + phone, HttpMethod.GET);
        }
    }

    /**
     * Asks for the mp3 audio of a resource. The response parses to a CountResult whose text holds
     * the file address of the chosen entry.
     */
    public void queryRingtone(String resource_id, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("resource_id", resource_id));
        params.add(new BasicNameValuePair("format", "mp3"));
        sendRequest(params, "/audio/iaudiomanager/queryringtone", callback, HttpMethod.GET);
    }

    /**
     * Same request shape as queryRingtone but on the querycrbt endpoint, again expecting a
     * CountResult.
     */
    public void queryCrbt(String resource_id, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("resource_id", resource_id));
        params.add(new BasicNameValuePair("format", "mp3"));
        sendRequest(params, "/audio/iaudiomanager/querycrbt", callback, HttpMethod.GET);
    }

    /**
     * Product lookup for a resource. The response parses to an ExtraResult with the product fields
     * in item.
     */
    public void queryCrbtInfo(String resource_id, ResultDispatcher callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("resource_id", resource_id));
        sendRequest(params, "/product/productquery/querycrbtinfo", callback, HttpMethod.GET);
    }

    /**
     * Chooses between HttpUtils.httpGet and httpPost inside executeRequest.
     */
    private enum HttpMethod {
        GET,
        POST
    }

    /**
     * Convenience form for requests that need no log context; it passes an empty paramExtra.
     */
    private void sendRequest(final List<NameValuePair> params, final String path, final ResultDispatcher callback,
                             final HttpMethod method) {
        executeRequest(params, path, callback, "", method);
    }

    /**
     * Queues the request on TaskExecutor and returns at once. dispatchResult is called from inside
     * the task's run, after recordResult. The callback therefore always receives a non-null
     * result, and any cache update from this response is already visible to it.
     */
    private void executeRequest(final List<NameValuePair> params, final String path, final ResultDispatcher callback,
                                final String paramExtra,
                                final HttpMethod method) {
        final String mdn = currentMdn;
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                String result = null;
                ResultTypes.BaseResult br;
                try {
                    if (method.equals(HttpMethod.POST)) {
                        result = HttpUtils.httpPost(params, API_PREFIX + path, ".json", HttpConfig.createDefault());
                    } else if (method.equals(HttpMethod.GET)) {
                        result = HttpUtils.httpGet(params, API_PREFIX + path, ".json", HttpConfig.createDefault());
                    }

                    // A missing body is treated as a network error. A body that parseResponse
                    // cannot map becomes maintenanceResult. Any exception from the HTTP call or
                    // from parsing becomes networkErrorResult.
                    if (result != null) {
                        br = parseResponse(result);
                        if (br == null) {
                            br = maintenanceResult;
                        }
                    } else {
                        br = networkErrorResult;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    br = networkErrorResult;
                }
                // Recording comes before dispatch so that the callback can read the updated
                // openStates or vipStates. It always receives a non-null result here.
                recordResult(mdn, path.equals("/package/packageservice/querypackagelist")
                        && params.contains(new BasicNameValuePair("package_id", "135000000000000214309"))
                        ? "query_diy_state" : path, br, paramExtra);
                callback.dispatchResult(br);
            }

        });
    }

    /**
     * Runs three blocking lookups in sequence inside one task and dispatches them together as a
     * CompositeResult: the membership check, the VIP package and the diy package. Each one is
     * skipped when its cache already says open. The composite's own code is always "0000", and
     * each part carries its own code. Any exception stops the task and dispatches
     * networkErrorResult instead of the composite.
     */
    private void doRequestCailingAndVipCheck(final String phone, final List<NameValuePair> params,
                                             final List<NameValuePair> vipParams, final List<NameValuePair> vipDiyParams, final ResultDispatcher callback) {
        AppLog.debug("ChinaTelecomUtils", "doRequestCailingAndVipCheck");
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ResultTypes.CompositeResult crs = new ResultTypes.CompositeResult();
                    crs.code = "0000";
                    crs.message = "查询成功";

                    // Same cache rule as checkCailingOpen: only an open entry avoids the network
                    // call.
                    if (openStates.containsKey(phone) && openStates.get(phone).equals(OpenState.open)) {
                        AppLog.debug("ChinaTelecomUtils", "openCheck, 返回缓存状态：开通");
                        crs.primary = new ResultTypes.BaseResult("0000", "成功");
                    } else {
                        AppLog.debug("ChinaTelecomUtils", "doRequestCailingAndVipCheck, 去电信查询状态");
                        String result = HttpUtils.httpGet(params, API_PREFIX + "/music/crbtservice/iscrbtuser", ".json", HttpConfig.createDefault());

                        ResultTypes.BaseResult br = null;
                        if (result != null) {
                            br = parseResponse(result);
                            if (br != null) {
                                crs.primary = br;
                            } else {
                                crs.primary = maintenanceResult;
                            }
                        } else {
                            // A missing body here becomes maintenanceResult, unlike
                            // executeRequest, which reports a network error in that case.
                            crs.primary = maintenanceResult;
                        }

                        // Recording only happens after a network check, so a cached open state is
                        // not re-logged. On success this writes open for this phone.
                        recordResult(phone, "/music/crbtservice/iscrbtuser", crs.primary, "&phone=" + phone);
                    }

                    // A cache hit needs vipOpened to be true. A false flag from an earlier query
                    // still triggers a fresh lookup.
                    if (vipStates.containsKey(phone) && vipStates.get(phone).vipOpened) {
                        AppLog.debug("ChinaTelecomUtils", "queryVipState, 返回缓存VIP开通状态");
                        ResultTypes.FlagResult fr = new ResultTypes.FlagResult();
                        fr.code = "0000";
                        fr.message = "开通状态";
                        fr.enabled = true;
                        fr.text = "0";
                        crs.secondary = fr;
                    } else {
                        AppLog.debug("ChinaTelecomUtils", "queryVipState, 去电信查询");
                        String vipResult = HttpUtils.httpGet(vipParams, API_PREFIX + "/package/packageservice/querypackagelist", ".json", HttpConfig.createDefault());
                        ResultTypes.BaseResult br = null;
                        if (vipResult != null) {
                            br = parseResponse(vipResult);
                            if (br != null) {
                                crs.secondary = br;
                            } else {
                                crs.secondary = maintenanceResult;
                            }
                        } else {
                            crs.secondary = maintenanceResult;
                        }
                        // The querypackagelist branch of recordResult stores the parsed flag in
                        // vipOpened for this phone.
                        recordResult(phone, "/package/packageservice/querypackagelist", crs.secondary, "&phone=" + phone);
                    }

                    // Checked after the VIP query, so an entry that query has just created is
                    // already present, with diyVipOpened false.
                    if (vipStates.containsKey(phone) && vipStates.get(phone).diyVipOpened) {
                        AppLog.debug("ChinaTelecomUtils", "queryDiyVipState, 返回缓存VIP开通状态");
                        ResultTypes.FlagResult fr = new ResultTypes.FlagResult();
                        fr.code = "0000";
                        fr.message = "开通状态";
                        fr.enabled = true;
                        fr.text = "0";
                        crs.tertiary = fr;
                    } else {
                        AppLog.debug("ChinaTelecomUtils", "queryDiyVipState, 去电信查询");
                        String diyVipResult = HttpUtils.httpGet(vipDiyParams, API_PREFIX + "/package/packageservice/querypackagelist", ".json", HttpConfig.createDefault());
                        ResultTypes.BaseResult br = null;
                        if (diyVipResult != null) {
                            br = parseResponse(diyVipResult);
                            if (br != null) {
                                crs.tertiary = br;
                            } else {
                                crs.tertiary = maintenanceResult;
                            }
                        } else {
                            crs.tertiary = maintenanceResult;
                        }
                        // Both package queries hit the same server path, so this pseudo-path
                        // routes the diy result to the recordResult branch that updates
                        // diyVipOpened instead of vipOpened.
                        recordResult(phone, "query_diy_state", crs.tertiary, "&phone=" + phone);
                    }
                    // Dispatched only after all three parts are filled, and from the worker
                    // thread.
                    callback.dispatchResult(crs);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.dispatchResult(networkErrorResult);
                }
            }

        });
    }

    /**
     * Compares the path against known endpoints, or against the query_diy_state pseudo-path. For
     * each match it sends a log event and, for some paths, updates openStates or vipStates under
     * currentMdn, the number the request was sent for. result must be non-null, because every branch calls isSuccess on it. A path with
     * no branch is ignored.
     */
    private synchronized void recordResult(String currentMdn, String path, ResultTypes.BaseResult result, String paramExtra) {
        // IMSI lookup: besides the ApiUrls event, it sends a MobclickAgent event whose res entry
        // is success or the result's string form.
        if (path.equals("/depservice/dep/findmdnbyimsi")) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (result.isSuccess()) {
                map.put("res", "success");
                reportEvent("ct_findmdnbyimsi", "success", paramExtra);
            } else {
                map.put("res", result.toString());
                reportEvent("ct_findmdnbyimsi", "fail, " + result.toString(), paramExtra);
            }
            MobclickAgent.onEvent(RingDDApp.getContext(), "ctcc_find_mdn_by_imsi", map);
        } else if (path.equals("/music/crbtservice/queryring")) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (result.isSuccess()) {
                map.put("res", "success");
                reportEvent("ct_box_query", "success", paramExtra);
            } else {
                map.put("res", result.toString());
                reportEvent("ct_box_query", "fail, " + result.toString(), paramExtra);
            }
            MobclickAgent.onEvent(RingDDApp.getContext(), "ctcc_query_ringbox", map);
        } else if (path.equals("/music/ringduoduocrbtservice/order")) {
            if (result.isSuccess()) {
                reportEvent("ct_vip_order", "success", paramExtra);
            } else {
                reportEvent("ct_vip_order", "fail, " + result.toString(), paramExtra);
            }
        } else if (path.equals("/ringdiy/ringdiyservice/ringClip")) {
            if (result.isSuccess()) {
                reportEvent("ct_diy_clip_upload", "success", paramExtra);
            } else {
                reportEvent("ct_diy_clip_upload", "fail, " + result.toString(), paramExtra);
            }
        } else if (path.equals("/ringdiy/ringdiyservice/setDiyRing")) {
            if (result.isSuccess()) {
                reportEvent("ct_set_diy_ring", "success", paramExtra);
            } else {
                reportEvent("ct_set_diy_ring", "fail, " + result.toString(), paramExtra);
            }
        } else if (path.equals("/package/packageservice/emplanunched")) {
            if (result.isSuccess()) {
                reportEvent("ct_launch_emp", "success", paramExtra);
            } else {
                reportEvent("ct_launch_emp", "fail, " + result.toString(), paramExtra);
            }
        } else if (path.equals("/package/packageservice/subscribe")
                || path.equals("/package/packageservice/subscribebyemp")) {
            // The event type comes from openType, which the subscribe method assigned just before
            // its request.
            if (result.isSuccess()) {
                reportEvent(openType, "success", paramExtra);
            } else {
                reportEvent(openType, "fail, " + result.toString(), paramExtra);
            }
        } else if (path.equals("/music/crbtservice/open")) {
            // The same wait_open write happens for a success as for these listed codes. Any other
            // code leaves the cached state unchanged.
            if (result.isSuccess() || result.getCode().equals("0002") || result.getCode().equals("9028") || result
                    .getCode().equals("0764") || result.getCode().equals("0501") || result.getCode()
                    .equals("02000000")) {
                // 成功或以下返回码都视为等待开通
                openStates.put(currentMdn, OpenState.wait_open);
            }
            // Only a success is logged as such. The listed codes that marked wait_open above are
            // still reported as failures here.
            if (result.isSuccess()) {
                reportEvent("ct_open_cailing", "success", paramExtra);
            } else {
                reportEvent("ct_open_cailing", "fail," + result.toString(), paramExtra);
            }
        } else if (path.equals("/music/crbtservice/iscrbtuser")) {
            // Only a success writes a state, moving the number to open. A failure leaves any
            // earlier wait_open entry in place.
            HashMap<String, String> map = new HashMap<String, String>();
            if (result.isSuccess()) {
                map.put("res", "success");
                openStates.put(currentMdn, OpenState.open);
                reportEvent("ct_check_cailing", "success", paramExtra);
            } else {
                map.put("res", result.toString());
                reportEvent("ct_check_cailing", "fail, " + result.toString(), paramExtra);
            }
            MobclickAgent.onEvent(RingDDApp.getContext(), "ctcc_open_check", map);
        } else if (path.equals("/package/packageservice/querypackagelist")) {
            // Only a successful FlagResult updates the cache. A success of any other type logs
            // nothing. Example: with enabled true and context "&phone=...", the logged context
            // becomes "&status=open&phone=...".
            if (result.isSuccess()) {
                if (result instanceof ResultTypes.FlagResult) {
                    ResultTypes.FlagResult fr = (ResultTypes.FlagResult) result;
                    if (fr.enabled) {
                        paramExtra = "&status=" + "open" + paramExtra;
                        if (vipStates.get(currentMdn) != null) {
                            vipStates.get(currentMdn).vipOpened = true;
                        } else {
                            // A new entry records only this package's flag, with the diy flag
                            // false until its own query runs.
                            vipStates.put(currentMdn, new VipState(true, false));
                        }
                    } else {
                        paramExtra = "&status=" + "close" + paramExtra;
                        if (vipStates.get(currentMdn) != null) {
                            vipStates.get(currentMdn).vipOpened = false;
                        } else {
                            vipStates.put(currentMdn, new VipState(false, false));
                        }
                    }
                    reportEvent("ct_vip_query", "success", paramExtra);
                }
            } else {
                reportEvent("ct_vip_query", "fail, " + result.toString(), paramExtra);
            }
        } else if (path.equals("query_diy_state")) {
            // Mirror of the branch above for the diy flag. It is reached only through the
            // query_diy_state pseudo-path.
            if (result.isSuccess()) {
                if (result instanceof ResultTypes.FlagResult) {
                    ResultTypes.FlagResult fr = (ResultTypes.FlagResult) result;
                    if (fr.enabled) {
                        paramExtra = "&status=" + "open" + paramExtra;
                        if (vipStates.get(currentMdn) != null) {
                            vipStates.get(currentMdn).diyVipOpened = true;
                        } else {
                            // A new entry records only the diy flag, with vipOpened false until
                            // its own query runs.
                            vipStates.put(currentMdn, new VipState(false, true));
                        }
                    } else {
                        paramExtra = "&status=" + "close" + paramExtra;
                        if (vipStates.get(currentMdn) != null) {
                            vipStates.get(currentMdn).diyVipOpened = false;
                        } else {
                            // A closed diy status for an unknown number creates an entry with both
                            // flags false, so later queries go to the server for both packages.
                            vipStates.put(currentMdn, new VipState(false, false));
                        }
                    }
                    reportEvent("ct_diy_query", "success", paramExtra);
                }
            } else {
                reportEvent("ct_diy_query", "fail, " + result.toString(), paramExtra);
            }
        } else if (path.equals("/package/packageservice/ringduoduosubscribebyemp")) {
            // The emp path treats a success or these c-prefixed codes as waiting to open. Its set
            // has no counterpart to 0501 from the open path.
            if (result.isSuccess() || result.getCode().equals("c0002") || result.getCode().equals("c9028") || result
                    .getCode().equals("c0764") || result.getCode().equals("c02000000")) {
                // 成功或以下返回码都视为等待开通
                openStates.put(currentMdn, OpenState.wait_open);
            }
            // As with the open path, only a real success is logged as such, under the event type
            // stored in openType.
            if (result.isSuccess()) {
                reportEvent(openType, "success", paramExtra);
            } else {
                reportEvent(openType, "fail, " + result.toString(), paramExtra);
            }
        } else if (path.equals("/music/crbtservice/sendrandom")) {
            if (result.isSuccess()) {
                reportEvent("ct_sendrandom", "success", paramExtra);
            } else {
                reportEvent("ct_sendrandom", "fail," + result.toString(), paramExtra);
            }
        } else if (path.equals("/music/crbtservice/order")) {
            // Store order: logged under ct_buy with the caller's context.
            if (result.isSuccess()) {
                reportEvent("ct_buy", "success", paramExtra);
            } else {
                reportEvent("ct_buy", "fail," + result.toString(), paramExtra);
            }
        } else if (path.equals("/ivr/ivrservice/sendtemplatemsg")) {
            // Template message: logged under ct_send_sms with the phone as context.
            if (result.isSuccess()) {
                reportEvent("ct_send_sms", "success", paramExtra);
            } else {
                reportEvent("ct_send_sms", "fail," + result.toString(), paramExtra);
            }
        } else if (path.equals("/music/crbtservice/present")) {
            // Gift: logged under ct_give with the caller's context.
            if (result.isSuccess()) {
                reportEvent("ct_give", "success", paramExtra);
            } else {
                reportEvent("ct_give", "fail," + result.toString(), paramExtra);
            }
        }
    }

    /**
     * Prefixes every event type with "ct:" before the asynchronous send. For example, ct_buy is
     * sent as ct:ct_buy with the result text and context unchanged.
     */
    private void reportEvent(String type, String res, String paramExtra) {
        ApiUrls.sendLogAsync("ct:" + type, res, paramExtra);
    }
}
