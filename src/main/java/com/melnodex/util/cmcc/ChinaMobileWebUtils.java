package com.melnodex.util.cmcc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.cailing.activity.CommonWebActivity;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.StringUtils;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.VipTaskResult;

import app.util.log.Logger;
import com.melnodex.modules.ModuleRegistry;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChinaMobileWebUtils implements RingWebController {
    private static final String TAG = "ChinaMobileWebUtils";
    @SuppressLint("StaticFieldLeak")
    private static ChinaMobileWebUtils instance;
    /**
     * Prefix for every page URL; page names such as order.php are appended directly, so any path
     * separator has to be part of the configured value.
     */
    private final String baseUrl = ServerConfig.getInstance().getString("cmcc_web_url");
    /**
     * Shared failure result with code -1, passed for numbers from another carrier, for timeouts,
     * and for unreadable cailing-status and default-ring replies alike.
     */
    private final BaseResult maintenanceError = new BaseResult("-1", "对不起，中国移动的彩铃服务正在进行系统维护，请谅解");
    private BridgeWebViewClient webClient;
    private WebView webView;
    /**
     * Number sent with the pending get_info query; it is copied into checkedPhone only when that
     * query reports a successful init.
     */
    private String queryPhone;
    /**
     * Number whose get_info query last succeeded; isReady compares it with the current user's
     * number.
     */
    private String checkedPhone;
    private Context context;
    /**
     * Empty until a page reply carries a default ring, then replaced wholesale by parseRingData.
     */
    private RingData defaultRing;
    /**
     * Null when no get_info query is waiting; each query gets a new Timer because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer timeoutTimer;

    private ChinaMobileWebUtils() {
        context = RingDDApp.getContext();
        defaultRing = new RingData();
    }

    /**
     * Creates the WebView and its client on first use, so webClient is set by the time it is used
     * here; a second registration under the same action name replaces the earlier callback in the
     * map.
     */
    private void registerCallback(String actionName, ResultDispatcher callback) {
        if (webView == null) {
            initWebView();
        }
        webClient.putCallback(actionName, callback);
    }

    /**
     * Query tail shared by the order and ring-management URLs; it starts with & because callers
     * append it after a fixed query. A bound user with ring-back off yields &vipstate=1&crbt=0&pn=
     * followed by the number.
     */
    private String buildUserQuery() {
        LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
        return "&vipstate=" + (userInfo.hasBindId() ? 1 : 0) +
                "&crbt=" + (userInfo.isCailingOn() ? 1 : 0) +
                "&pn=" + userInfo.getPhoneNum();
    }

    /**
     * Lazily creates the instance under a class lock, checking again inside the lock so two racing
     * first calls build only one.
     */
    public static ChinaMobileWebUtils getInstance() {
        if (instance == null) {
            synchronized (ChinaMobileWebUtils.class) {
                if (instance == null) {
                    instance = new ChinaMobileWebUtils();
                }
            }
        }
        return instance;
    }

    private String buildOrderPageUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl).append("order.php")
                .append("?ddsrc=ring_ar&sp=cm")
                .append(buildUserQuery());
        return builder.toString();
    }

    /**
     * Order page URL plus rinfo, the ring's artist, validity, name and China Mobile id as
     * URL-encoded JSON; if building or encoding fails, the URL comes back without rinfo, since the
     * append only runs after every put succeeds.
     */
    private String buildOrderRingUrl(RingData data) {
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl).append("order.php")
                .append("?ddsrc=ring_ar&sp=cm").append(buildUserQuery());
        try {
            JSONObject ringInfo = new JSONObject();
            ringInfo.put("artist", data.artist);
            ringInfo.put("valid", data.cmccValidDate);
            ringInfo.put("name", data.name);
            ringInfo.put("cid", data.cmccId);
            builder.append("&rinfo=").append(URLEncoder.encode(ringInfo.toString(), "UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "getOrderRingUrl: " + builder.toString());
        return builder.toString();
    }

    private String buildRingMgrUrl() {
        return baseUrl + "ringmgr.php" + "?ddsrc=ring_ar&sp=cm" + buildUserQuery();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        // Built from the stored context, and this class never adds it to a view; createWebView
        // hands it out to callers.
        webView = new WebView(context);
        // 启用javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持本地存储
        webView.getSettings().setDomStorageEnabled(true);
        //禁止对外访问（file://协议）
        webView.getSettings().setAllowFileAccess(false);
        //禁止存储密码
        webView.getSettings().setSavePassword(false);
        //移除系统自带的JS接口
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        //设置可以运行http和https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(TAG, "set mix content");
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 防止中文乱码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The client is created together with the WebView, which lets registerCallback test only
        // webView before using webClient.
        webClient = new BridgeWebViewClient();
        webView.setWebViewClient(webClient);
    }

    /**
     * Fires QueryTimeoutTask once, 30 seconds after the query is sent, on the Timer's own
     * background thread.
     */
    private void startTimeout() {
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new QueryTimeoutTask(), 30 * 1000);
    }

    /**
     * Does nothing when no timer is pending; clearing the field lets the next startTimeout make a
     * fresh Timer.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * True only after a get_info query succeeded for the number the user is logged in with now;
     * switching numbers makes it false until a new query succeeds, and an empty number on either
     * side is never ready.
     */
    @Override
    public boolean isReady() {
        String localPhone = ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum();
        //已初始化的号码与当前用户号码一致才算就绪
        return !StringUtils.isEmpty(checkedPhone) && !StringUtils.isEmpty(localPhone) && checkedPhone.equals(localPhone);
    }

    /**
     * Uses the stored context rather than the one passed in, so NEW_TASK is added to allow
     * starting an Activity from a non-Activity context; besides the URL the page receives the
     * ring's rid and the list id as extras.
     */
    @Override
    public void showRing(Context context, RingData ring, String listId) {
        if (this.context != null) {
            String url = buildOrderRingUrl(ring);
            Intent intent = new Intent(this.context, CommonWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("ring_id", ring.rid);
            intent.putExtra("list_id", listId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }

    @Override
    public void openRing(Context context, String phone, RingData ring, String listId) {
        // The phone argument is ignored; the order page takes the number from buildUserQuery
        // instead.
        showRing(context, ring, listId);
    }

    @Override
    public void reset() {
    }

    @Override
    public void prepare() {
        // Opens the ring-management page; nothing is set up in the WebView here.
        if (context != null) {
            Intent intent = new Intent(context, CommonWebActivity.class);
            intent.putExtra("url", buildRingMgrUrl());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void destroy() {
        // Only stops a pending timeout; the WebView and registered callbacks stay in place.
        cancelTimeout();
    }

    @Override
    public RingData getRing() {
        // Default ring from the latest reply that carried one, or an empty RingData before any.
        return defaultRing;
    }

    @Override
    public void attachListener(ResultDispatcher callback, String phone, boolean needUpdateUserState) {
        if (phone == null) {
            queryPhone = ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum();
        } else {
            queryPhone = phone;
        }
        DeviceInfo.CarrierType carrierType = DeviceInfo.carrierTypeOf(queryPhone);
        //电话号码不为空，且不是移动用户
        if (!StringUtils.isEmpty(queryPhone) && carrierType != DeviceInfo.CarrierType.cm) {
            Logger.debug(TAG, queryPhone + ": 不是移动用户");
            if (callback != null) {
                callback.onFailure(maintenanceError);
            }
            return;
        }
        cancelTimeout();
        startTimeout();
        registerCallback("get_info", callback);
        String url = baseUrl + "getinfo.php" + "?ddsrc=ring_ar&sp=cm&" + "pn=" + queryPhone;
        // The answer arrives later through handleUserStatus, when the page navigates to
        // w2c_user_status.
        webView.loadUrl(url);
    }

    @Override
    public WebView createWebView(Activity activity) {
        return this.webView;
    }

    @Override
    public void stop() {
        // Opens the order page without any ring details.
        if (context != null) {
            Intent intent = new Intent(context, CommonWebActivity.class);
            intent.putExtra("url", buildOrderPageUrl());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void setListener(ResultDispatcher callback) {
        // Registering first creates the WebView if needed; the script then runs in whatever page
        // it last loaded, and the answer comes back through w2c_default_ring.
        registerCallback("default_ring", callback);
        if (webView != null) {
            webView.loadUrl("javascript:vipMgr.queryDefaultRingByApp()");
        }
    }

    class BridgeWebViewClient extends WebViewClient {
        private Map<String, ResultDispatcher> callbacks = new HashMap<>();

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug(TAG, url);
            if (url == null) {
                return true;
            }
            if (url.startsWith("ddip://ddbb/w2c_user_status")) {
                handleUserStatus(url);
                return true;
            }
            if (url.startsWith("ddip://ddbb/w2c_cailing_status")) {
                handleCailingStatus(url);
                return true;
            }
            if (url.startsWith("ddip://ddbb/w2c_vip_status")) {
                handleVipStatus(url);
                return true;
            }
            if (url.startsWith("ddip://ddbb/w2c_default_ring")) {
                handleDefaultRing(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Status 1 in the reply yields code 1, anything else code 0, and a missing or unparsable
         * param yields maintenanceError. Only the failure path removes the callback; after a
         * success it stays registered.
         */
        private void handleCailingStatus(String url) {
            String json = extractParam(url);
            ResultDispatcher callback = callbacks.get("cailing_status");
            if (json != null) {
                try {
                    JSONObject status = new JSONObject(json);
                    int cailingStatus = status.optInt("status");
                    if (cailingStatus == 1) {
                        if (callback != null) {
                            callback.onSuccess(new BaseResult("1", "开通了彩铃"));
                        }
                        Logger.debug(TAG, "cailing success 1");
                    } else {
                        if (callback != null) {
                            callback.onSuccess(new BaseResult("0", "没有开通彩铃"));
                        }
                        Logger.debug(TAG, "cailing success 0");
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (callback != null) {
                callback.onFailure(maintenanceError);
            }
            removeCallback("cailing_status");
        }

        /**
         * Stores the parsed ring as defaultRing before reporting, so getRing already returns it
         * inside onSuccess.
         */
        private void handleDefaultRing(String url) {
            String json = extractParam(url);
            ResultDispatcher callback = callbacks.get("default_ring");
            if (json != null) {
                try {
                    JSONObject data = new JSONObject(json);
                    defaultRing = parseRingData(data);
                    if (callback != null) {
                        callback.onSuccess(new BaseResult("0", "获取默认彩铃成功"));
                        removeCallback("default_ring");
                    }
                    Logger.debug(TAG, "dealDefaultRingData" + defaultRing.toString());
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (callback != null) {
                callback.onFailure(maintenanceError);
            }
            removeCallback("default_ring");
        }

        /**
         * Resolves the get_info query, and only sdkinit equal to success counts. The reply's 1
         * flags turn into code 0, so {"sdkinit":"success","cailing_status":1,"vip_status":0} gives
         * cailingResult 0 and vipResult 1. checkedPhone is set even without a callback; the code
         * then falls through to the failure branch, which only cancels the timer and drops the
         * entry.
         */
        private void handleUserStatus(String url) {
            String json = extractParam(url);
            ResultDispatcher callback = callbacks.get("get_info");
            VipTaskResult result = new VipTaskResult();
            if (json != null) {
                try {
                    JSONObject data = new JSONObject(json);
                    String initStatus = data.optString("sdkinit");
                    if (!StringUtils.isEmpty(initStatus) && initStatus.equals("success")) {
                        String cailingStatus = data.optInt("cailing_status", 0) == 1 ? "0" : "1";
                        String vipStatus = data.optInt("vip_status", 0) == 1 ? "0" : "1";
                        JSONObject extra = data.optJSONObject("defalutring");
                        if (extra != null) {
                            defaultRing = parseRingData(extra);
                        }
                        //先不管结果有没有回调
                        checkedPhone = queryPhone;
                        if (callback != null) {
                            result.setCode("0");
                            result.setMessage("caling: " + cailingStatus + "\nvip: " + vipStatus + "\n" + "默认彩铃：" + "\ncid：" + defaultRing.cmccId +
                                    "\nname：" + defaultRing.name + "\nsinger：" + defaultRing.artist);
                            result.vipResult = new BaseResult(vipStatus, "查询vip状态成功");
                            result.cailingResult = new BaseResult(cailingStatus, "查询彩铃状态成功");
                            // The timer is cancelled before onSuccess so the timeout does not fire
                            // after a reported success; the callback stays registered on this
                            // path.
                            cancelTimeout();
                            callback.onSuccess(result);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached for a missing param, bad JSON, an init other than success, or a success with
            // no callback; the result and both sub-results carry code 1.
            if (callback != null) {
                result.setCode("1");
                result.setMessage("Init 获取全部用户信息失败");
                result.cailingResult = new BaseResult("1", "检查用户彩铃状态失败");
                result.vipResult = new BaseResult("1", "检查用户VIP状态失败");
                callback.onFailure(result);
            }
            cancelTimeout();
            removeCallback("get_info");
        }

        /**
         * Status 1 yields code 0 and anything else code 1. With no param it returns early and
         * leaves the callback registered; otherwise the callback is removed, even when parsing
         * failed and it was never called.
         */
        private void handleVipStatus(String url) {
            String json = extractParam(url);
            ResultDispatcher callback = callbacks.get("vip_status");
            if (json == null) {
                return;
            }
            try {
                JSONObject status = new JSONObject(json);
                int vipStatus = status.optInt("status");
                if (vipStatus == 1) {
                    if (callback != null) {
                        callback.onSuccess(new BaseResult("0", "开通vip"));
                    }
                    Logger.debug(TAG, "vip success 1");
                } else {
                    if (callback != null) {
                        callback.onSuccess(new BaseResult("1", "没有开通vip"));
                    }
                    Logger.debug(TAG, "vip Fail");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            removeCallback("vip_status");
        }

        /**
         * Missing fields become empty strings. rid is the decimal hashCode of the China Mobile id,
         * so id abc gives 96354; state and duration are set to fixed values.
         */
        private RingData parseRingData(JSONObject ring) {
            RingData info = new RingData();
            info.name = ring.optString("name", "");
            info.artist = ring.optString("singer", "");
            info.cmccId = ring.optString("id", "");
            info.rid = "" + info.cmccId.hashCode();
            Logger.debug(TAG, "getDefaultRing: " + info.cmccId);
            info.cmccState = 0;
            info.duration = 48;
            return info;
        }

        /**
         * Also used by QueryTimeoutTask, which runs outside this client.
         */
        private ResultDispatcher getCallback(String actionName) {
            if (callbacks != null) {
                return callbacks.get(actionName);
            }
            return null;
        }

        /**
         * Takes everything after the first param= and URL-decodes it as UTF-8, so
         * ...?param=%7B%22status%22%3A1%7D gives {"status":1}. Returns null when param= is absent
         * and the raw text if decoding reports an unsupported encoding.
         */
        private String extractParam(String url) {
            if (!url.contains("param=")) {
                return null;
            }
            String data = url.substring(url.indexOf("param=") + "param=".length());
            try {
                data = URLDecoder.decode(data, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                Logger.debug(TAG, "getStringData: UrlDecode fail");
            }
            return data;
        }

        private void removeCallback(String actionName) {
            if (callbacks != null) {
                callbacks.remove(actionName);
            }
        }

        private void putCallback(String actionName, ResultDispatcher callback) {
            if (callbacks != null) {
                callbacks.put(actionName, callback);
            }
        }
    }

    /**
     * Runs on the Timer thread, so any failure it reports is delivered off the main thread. If the
     * get_info callback is still registered it gets maintenanceError and is removed, and a later
     * page reply then finds no callback.
     */
    private class QueryTimeoutTask extends TimerTask {
        @Override
        public void run() {
            if (webClient != null) {
                ResultDispatcher callback = webClient.getCallback("get_info");
                if (callback != null) {
                    callback.onFailure(maintenanceError);
                    webClient.removeCallback("get_info");
                }
            }
            // Clears the field so the next query starts a new Timer.
            cancelTimeout();
        }
    }
}
