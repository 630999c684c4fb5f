/*
 * Drives one hidden, application-scoped WebView that hosts a carrier web page and talks to it in
 * both directions. Java calls the page by loading javascript: URLs, and the page answers through
 * the "app" bridge object. initWebSdk loads the page, and only a successful initSuccess or
 * initAndCheckState reply sets sdkInited, which queryDefaultRing and the dialog ring order check
 * first. Pending ResultDispatcher callbacks wait in a map under fixed keys until the matching
 * reply arrives. JsResponse parses each reply, which then drives user-info updates, observer
 * notifications, toasts and closing the settings activity that borrows the WebView through
 * getWebView.
 */
package com.melnodex.util.cmcc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.cailing.activity.CommonWebActivity;
import com.melnodex.ui.cailing.CailingSetActivity;
import com.melnodex.ui.cailing.MessageDialog;
import com.melnodex.ui.cailing.SetLatestRingDialog;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ThreadPoolUtils;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.VipTaskResult;
import com.melnodex.util.widget.ToastUtil;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.ErrorObserver;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is one instance per process, reached through getInstance, and its WebView is built from
 * the application context so it can outlive any activity that shows it.
 */
public class CmccWebManager {

    /**
     * This is assigned inside initWebView. When the instance is created off the main thread, it
     * stays null until the posted init runs on the main looper.
     */
    private WebView webView;
    /**
     * getWebView sets this when CailingSetActivity borrows the view, and a reply with closeWindow
     * set finishes that activity. reset clears it.
     */
    private WeakReference<CailingSetActivity> settingActivityRef;
    /**
     * Holds the context of the latest ring-set request, which showRingSetSuccess uses to show its
     * dialog. It is nulled once the outcome is reported, on a failed updateUserState, or when the
     * dialog is dismissed.
     */
    private WeakReference<Context> contextRef;
    /**
     * The last ring the user picked. Its name is shown in the success dialog and its rid is sent
     * with the open-VIP stat.
     */
    private RingData selectedRing;
    /**
     * The page label from the latest setRing or dialog pick, passed to RingServerApi.logSetRing.
     */
    private String sourceTag = "";
    /**
     * One shared result handed to every failure path: a wrong carrier, an uninitialised SDK, a
     * failed init and a failed default-ring query.
     */
    private final BaseResult networkErrorResult = new BaseResult("-1", "对不起，中国移动的彩铃服务正在进行系统维护，请谅解");
    /**
     * initWebSdk sets this to false before each page load, and handleInitResult sets it to true
     * only after a successful reply.
     */
    private boolean sdkInited = false;
    private Context appContext = RingDDApp.getContext();
    /**
     * Starts as an empty RingData and is replaced only by a successful defaultRing reply. Its
     * fields are also echoed in the init result message.
     */
    private RingData defaultRing = new RingData();
    /**
     * Keys used are "init_web_sdk" and "query_default_ring". A second request under the same key
     * replaces the stored callback, so the earlier one is never called from this map.
     */
    private HashMap<String, ResultDispatcher> callbacks = new HashMap<>();

    /**
     * Backslashes are doubled before quotes are escaped, because the reverse order would double
     * the backslash just added to each quote. For example, a'b becomes a\'b, which the page reads
     * back as a'b.
     */
    private void callWebMethod2(String json) {
        if (webView != null) {
            // keep the argument inside the single-quoted JS string literal
            String escaped = json.replace("\\", "\\\\").replace("'", "\\'");
            webView.loadUrl("javascript:callWebMethod('" + escaped + "')");
        }
    }

    /**
     * Private, so only SingletonHolder builds the instance.
     */
    private CmccWebManager() {
        initOnMainThread();
    }

    /**
     * initWebView enables JavaScript and DOM storage, turns off the cache and file access,
     * registers JsBridge, and aborts loads on any SSL error.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})

    private void initWebView() {
        webView = new WebView(appContext);
        WebSettings webSettings = webView.getSettings();

        // JavaScript
        webSettings.setJavaScriptEnabled(true);

        // DataBase
        String dir = appContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // The database path is a private app directory named "database".
        webSettings.setDatabasePath(dir);

        // Geolocation
        webSettings.setGeolocationEnabled(true);

        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);

        // Removes bridge objects that some older system WebViews inject by default, so "app" stays
        // the page's native entry point.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        // Window
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // DOM Storage
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21. Compatibility mode lets a secure page load
        // some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("CmccWebUtils", "set mix content");
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setDefaultTextEncodingName("UTF-8");

        // The page must call window.app.callNativeMethod; the name "app" here is what it binds to.
        webView.addJavascriptInterface(new JsBridge(), "app");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.debug("CmccWebUtils", "onReceivedSslError: " + error.toString());
                // Cancelling stops the load, so no init reply follows and the init callback stays
                // stored without being called.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        // A transparent background lets the hosting activity show through.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Returns the JSON that initWebSdk appends raw as the data= query value. With phone "123",
     * needUpdateUserState true, a bound id and cailing on, the result is
     * {"phone":"123","vipState":1,"cailingState":1}.
     */
    private String buildBaseUrlParams(LoginInfo info, String phone, boolean needUpdateUserState) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phone);

            if (needUpdateUserState && info != null) {
                json.put("vipState", info.hasBindId() ? 1 : 0);
                json.put("cailingState", getCailingState(info));
            }

            Logger.debug("CmccWebUtils", "getBaseUrlParams: " + json.toString());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            StringBuilder builder = new StringBuilder();
            if (needUpdateUserState && info != null) {
                int cailingState = getCailingState(info);
                builder.append("{\"+phone\":\"");
                builder.append(phone);
                builder.append("\",\"vipState\":");
                builder.append(info.hasBindId() ? 1 : 0);
                builder.append(",\"cailingState\":");
                builder.append(cailingState);
                builder.append("}");
            } else {
                builder.append("{\"+phone\":\"");
                builder.append(phone);
                builder.append("\"}");
            }
            Logger.debug("CmccWebUtils", "getBaseUrlParams: " + builder.toString());
            return builder.toString();
        }
    }

    /**
     * isCailingOn is checked first, so an enabled user yields 1 whatever the type. A user who is
     * not on yields -1 when getCailingType is -1, and 0 otherwise.
     */
    private int getCailingState(LoginInfo info) {
        int cailingState;
        if (info.isCailingOn()) {
            cailingState = 1;
        } else if (info.getCailingType() == -1) {
            cailingState = -1;
        } else {
            cailingState = 0;
        }
        return cailingState;
    }

    /**
     * getUserInfo must be non-null here. For a bound user with cailing off and phone "123", this
     * gives "&vipstate=1&crbt=0&pn=123".
     */
    private String buildVipParams() {
        LoginInfo info = ModuleRegistry.getUserInfoMgr().getUserInfo();
        return "&vipstate=" + (info.hasBindId() ? 1 : 0) + "&crbt=" + (info.isCailingOn() ? 1 : 0) + "&pn=" + info.getPhoneNum();
    }

    /**
     * The JVM initialises this holder once, so the constructor runs once, on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static final CmccWebManager instance = new CmccWebManager();
    }

    public static CmccWebManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns null when nothing is registered under key.
     */
    private ResultDispatcher getCallback(String key) {
        return callbacks == null ? null : callbacks.get(key);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because appContext is not an activity.
     */
    public void openManagerPage() {
        if (appContext != null) {
            Intent openPageIntent = new Intent(appContext, CommonWebActivity.class);
            String url = buildManagerUrl();
            Logger.debug("CmccWebUtils", "manager url = " + url);
            openPageIntent.putExtra("url", url);
            openPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(openPageIntent);
        }
    }

    /**
     * Takes the configured base URL, then adds the fixed page path, the source and sp parameters,
     * and the vip parameters from buildVipParams.
     */
    private String buildManagerUrl() {
        String url = ServerConfig.getInstance().getString("cmcc_web_url");
        url += "ringmgr.php?ddsrc=ring_ar&sp=cm";
        url += buildVipParams();
        return url;
    }

    public boolean isSdkInited() {
        return sdkInited;
    }

    /**
     * Before init, this fails at once with networkErrorResult. Otherwise it stores the callback
     * and sends the action, and the answer arrives later as a "defaultRing" reply. If the action
     * JSON is empty, the callback is neither stored nor called.
     */
    public void queryDefaultRing(ResultDispatcher callback) {
        if (!sdkInited) {
            if (callback != null) {
                callback.onFailure(networkErrorResult);
            }
            return;
        }
        String json = CmccJsonUtils.buildActionJson("queryDefaultRing", null);
        if (!StringUtils.isEmpty(json)) {
            putCallback("query_default_ring", callback);
            callWebMethod2(json);
        }
    }

    public RingData getDefaultRing() {
        return defaultRing;
    }

    /**
     * Compares the main looper's thread id with the current one. WebView must be created on the UI
     * thread, so creation is posted when called from any other thread.
     */
    private void initOnMainThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        if (handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
            initWebView();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initWebView();
                }
            });
        }
    }

    /**
     * A null callback is ignored, so any callback already stored under that key stays in place.
     */
    private void putCallback(String key, ResultDispatcher callback) {
        if (callbacks != null && callback != null) {
            callbacks.put(key, callback);
        }
    }

    private void removeCallback(String key) {
        if (callbacks != null) {
            callbacks.remove(key);
        }
    }

    /**
     * An explicit phone is used as given, and only a null phone falls back to the stored user's
     * number. The call is rejected only when a non-empty number has a carrier type other than cm,
     * so an empty number still loads the page. The outcome arrives through handleInitResult.
     */
    public void initWebSdk(ResultDispatcher resultCallback, String phone, boolean needUpdateUserState) {
        LoginInfo info = ModuleRegistry.getUserInfoMgr().getUserInfo();
        // For example, a null phone with a stored number "123" gives "123", while an empty phone
        // stays empty.
        String userPhone = phone == null && info != null ? info.getPhoneNum() : phone;

        DeviceInfo.CarrierType type = DeviceInfo.carrierTypeOf(userPhone);
        if (!StringUtils.isEmpty(userPhone) && type != DeviceInfo.CarrierType.cm) {
            Logger.debug("CmccWebUtils", userPhone + ": 不是移动用户");
            if (resultCallback != null) {
                resultCallback.onFailure(networkErrorResult);
            }
            return;
        }

        putCallback("init_web_sdk", resultCallback);
        String url = ServerConfig.getInstance().getString("cmcc_web_new_order_url") + "?data=" + buildBaseUrlParams(info, userPhone, needUpdateUserState);
        Logger.debug("CmccWebUtils", "initWebSDK: " + url + ", startTime: " + System.currentTimeMillis());
        // Cleared before loading so that calls made during the reload are refused until the new
        // page reports success.
        sdkInited = false;
        // Requires initWebView to have already run, since webView is used without a check.
        webView.loadUrl(url);
    }

    /**
     * Sends the order without checking sdkInited, then opens CailingSetActivity, which getWebView
     * serves.
     */
    public void openCailingAndVip() {
        orderCailingAndVip();
        openSettingActivity();
    }

    /**
     * The pick handler refuses with a toast while the SDK is uninitialised. Otherwise it records
     * the page, ring and context, orders the ring and opens the settings activity.
     */
    public void showSetRingDialog(Context context, RingData selectedRing, final String page) {
        SetLatestRingDialog dlg = new SetLatestRingDialog(context, selectedRing, R.style.dlg_common, new SetLatestRingDialog.RingSelectListener() {
            @Override
            public void onRingSelected(RingData selectedRing) {
                if (!sdkInited) {
                    ToastUtil.show("彩铃设置失败，请稍后再试");
                    return;
                }
                sourceTag = page;
                CmccWebManager.this.selectedRing = selectedRing;
                setContext(context);
                orderRing(selectedRing);
                openSettingActivity();
            }
        });
        dlg.show();
    }

    /**
     * Unlike the dialog path, this re-runs init and orders the ring only in its success callback.
     * The settings activity opens at once, before init finishes.
     */
    public void setRing(Context context, String phone, RingData selectedRing, String page) {
        this.sourceTag = page;
        this.selectedRing = selectedRing;
        setContext(context);
        checkUserAndOrder(phone, selectedRing);
        openSettingActivity();
    }

    /**
     * needUpdateUserState is false here, so the init result comes from locally stored user info.
     * On failure, no ring is ordered, the bind id is cleared and VIP observers receive 0.
     */
    private void checkUserAndOrder(String phone, final RingData ring) {
        final LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
        initWebSdk(new ResultDispatcher() {
            @Override
            public void onSuccess(BaseResult result) {
                // For each sub-result, isSuccess decides between vip state and cailing type 1 or
                // 0. The info is then marked checked and saved, and user-center observers are
                // notified before the ring is ordered.
                if (result instanceof VipTaskResult) {
                    VipTaskResult taskResult = (VipTaskResult) result;
                    if (taskResult.vipResult.isSuccess()) {
                        updateVipState(true);
                    } else {
                        updateVipState(false);
                    }
                    if (taskResult.cailingResult.isSuccess()) {
                        userInfo.setCailingType(1);
                    } else {
                        userInfo.setCailingType(0);
                    }
                    userInfo.setStateChecked(1);
                    ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
                    ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                        @Override
                        public void call() {
                            observer.onDownloadFinished(1, true, "", "");
                        }
                    });
                }

                orderRing(ring);
            }

            @Override
            public void onFailure(BaseResult result) {
                ToastUtil.show("检查用户信息失败");
                userInfo.setBindId(0);
                ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                    @Override
                    public void call() {
                        observer.onError(0);
                    }
                });
            }
        }, phone, false);
    }

    /**
     * A null action JSON sends nothing; the callers do the sdkInited check.
     */
    private void orderCailingAndVip() {
        String json = CmccJsonUtils.buildActionJson("orderCailingAndVip", null);
        if (json != null) {
            callWebMethod2(json);
        }
    }

    /**
     * Same pattern with the ring as payload. A null JSON means nothing is sent and no error is
     * reported.
     */
    private void orderRing(RingData ringData) {
        String json = CmccJsonUtils.buildActionJson("orderRing", ringData);
        if (json != null) {
            callWebMethod2(json);
        }
    }


    /**
     * Only CailingSetActivity receives the shared view, and it is remembered weakly so a
     * closeWindow reply can finish it. Any other activity gets null.
     */
    public WebView getWebView(Activity activity) {
        if (activity instanceof CailingSetActivity) {
            settingActivityRef = new WeakReference<>((CailingSetActivity)activity);
            return webView;
        }
        return null;
    }

    /**
     * Detaching lets another activity attach the same WebView later, since a View can have only
     * one parent. The view itself stays alive.
     */
    public void reset() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ViewGroup parentView = (ViewGroup) parent;
                parentView.removeView(webView);
            }
        }

        if (settingActivityRef != null) {
            settingActivityRef.clear();
            settingActivityRef = null;
        }
    }

    /**
     * Detaches the view and finishes the activity that hosted it. The WebView is kept for reuse,
     * not destroyed.
     */
    public void destroy() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) parent;
                parentView.removeView(webView);

                Context context = parentView.getContext();
                if (context != null && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }
    }

    /**
     * Held weakly so a finished activity can still be collected.
     */
    private void setContext(Context context) {
        if (contextRef != null) {
            contextRef = null;
        }
        contextRef = new WeakReference<>(context);
    }

    /**
     * Needs the new-task flag because appContext is not an activity.
     */
    private void openSettingActivity() {
        if (appContext != null) {
            Intent openPageIntent = new Intent(appContext, CailingSetActivity.class);
            openPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(openPageIntent);
        }
    }

    /**
     * For a user who is not logged in, this fills avatar and nickname from the phone, marks the
     * user logged in and notifies the user center. For example, phone "123" gives avatar "123" and
     * nickname "phone_123". VIP observers are notified with 1 or 0 in every case.
     */
    private void updateVipState(boolean isOpen) {
        LoginInfo info = ModuleRegistry.getUserInfoMgr().getUserInfo();
        info.setBindId(isOpen ? 1 : 0);
        if (!info.isLoggedIn()) {
            if (StringUtils.isEmpty(info.getPhoneNum())) {
                info.setAvatarUrl("多多VIP");
                info.setNickname("phone_" + info.getPhoneNum());
            } else {
                info.setAvatarUrl(info.getPhoneNum());
                info.setNickname("phone_" + info.getPhoneNum());
            }
            info.setLoginState(1);
            ModuleRegistry.getUserInfoMgr().setUserInfo(info);
            ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                @Override
                public void call() {
                    observer.onDownloadFinished(1, true, "", "");
                }
            });
        } else {
            ModuleRegistry.getUserInfoMgr().setUserInfo(info);
        }

        // 更新vip信息
        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
            @Override
            public void call() {
                observer.onError(isOpen ? 1 : 0);
            }
        });
    }

    /**
     * Object exposed to the page as "app". Its public annotated method is the only one JavaScript
     * can reach.
     */
    private class JsBridge {
        @JavascriptInterface
        public void callNativeMethod(final String param) {
            // Empty messages are dropped before any posting.
            if (StringUtils.isEmpty(param)) {
                return;
            }

            // The message is re-posted through ObserverHub rather than handled on the thread that
            // WebView uses for bridge calls.
            ObserverHub.getInstance().post(new ObserverHub.EventAction() {
                @Override
                public void run() {
                    handleMessage(param);
                }
            });
        }

        /**
         * Dispatches by action. Unknown actions do nothing except the closeWindow check below.
         */
        private void handleMessage(String json) {
            Logger.debug("CmccWebUtils", "endTime : " + System.currentTimeMillis() + ", data = " + json);
            JsResponse response = new JsResponse(json);
            if (StringUtils.isEmpty(response.action)) {
                return; // 返回数据有问题，丢弃
            }

            if (response.action.equals("orderVipSuccess")) {
                ToastUtil.show("开通多多VIP成功");
                sendOpenVipStat();
            } else if (response.action.equals("initSuccess")) {
                handleInitResult(response.data, false);
            } else if (response.action.equals("initAndCheckState")) {
                handleInitResult(response.data, true);
            } else if (response.action.equals("defaultRing")) {
                handleDefaultRing(response.data);
            } else if (response.action.equals("updateUserState")) {
                // On failure, contextRef is cleared so a later success cannot reuse it, and the
                // page's message is shown or a default one when data is missing.
                if (response.data == null || !response.data.actionResult) {
                    contextRef = null;
                    if (response.data != null) {
                        ToastUtil.show(response.data.message);
                    } else {
                        ToastUtil.show("彩铃设置失败");
                    }
                } else {
                    showRingSetSuccess();
                }
                // Runs on both success and failure so local VIP and cailing flags follow whatever
                // the page reports.
                syncVipState(response.data);
            }

            // closeWindow is honoured for every action except initSuccess, and only while the
            // borrowed settings activity is alive and not already finishing.
            if (!response.action.equals("initSuccess") && response.data != null && response.data.closeWindow && settingActivityRef != null && settingActivityRef.get() != null && !settingActivityRef.get().isFinishing()) {
                settingActivityRef.get().finish();
            }
        }

        /**
         * State codes are "0" when a service is on and "1" when off. With needUpdateUserState
         * true, cailingOn true and vipOn false, cailing gets "0" and vip gets "1". Without it, the
         * codes come from stored user info instead of the reply.
         */
        private void handleInitResult(final JsResponse.ResponseData data, boolean needUpdateUserState) {
            ResultDispatcher callback = getCallback("init_web_sdk");
            if (data == null || !data.actionResult) {
                if (callback != null) {
                    callback.onFailure(networkErrorResult);
                }
            } else {
                if (callback != null) {
                    String originCailingState;
                    String originVipState;
                    if (needUpdateUserState) {
                        originCailingState = data.cailingOn ? "0" : "1";
                        originVipState = data.vipOn ? "0" : "1";
                    } else {
                        originCailingState = ModuleRegistry.getUserInfoMgr().getUserInfo().isCailingOn() ? "0" : "1";
                        originVipState = ModuleRegistry.getUserInfoMgr().isVip() ? "0" : "1";
                    }

                    VipTaskResult result = new VipTaskResult();
                    result.setCode("0");
                    result.setMessage("caling: " + originCailingState + "\n" + "vip: " + originVipState + "\n默认彩铃：\n" + "cid：" + defaultRing.cmccId + "\nname：" + defaultRing.name + "\nsinger：" + defaultRing.artist);
                    result.vipResult = new BaseResult(originVipState, "查询vip状态成功");
                    result.cailingResult = new BaseResult(originCailingState, "查询彩铃状态成功");
                    callback.onSuccess(result);
                }

                // WebSDK初始化成功后，才允许调用其它方法
                sdkInited = true;
                // The callback is removed only on success, and on failure it stays registered.
                // sdkInited becomes true even when no callback is stored.
                removeCallback("init_web_sdk");
            }
        }

        /**
         * Fails when data is missing, actionResult is false or no ringInfo came back, and always
         * removes the entry in that case. On success the ring is stored first and the entry is
         * removed only if a callback was present.
         */
        private void handleDefaultRing(JsResponse.ResponseData data) {
            ResultDispatcher callback = callbacks.get("query_default_ring");
            if (data == null || data.actionResult == false || data.ringInfo == null) {
                if (callback != null) {
                    callback.onFailure(networkErrorResult);
                }
                removeCallback("query_default_ring");
                return;
            }

            defaultRing = data.ringInfo;
            if (callback != null) {
                callback.onSuccess(new BaseResult("0", "获取默认彩铃成功"));
                removeCallback("query_default_ring");
            }
        }

        /**
         * The dialog appears only when a ring was selected and the stored context is still a live
         * Activity. Every other case falls through to a toast. contextRef is cleared on dialog
         * dismissal or right after the toast.
         */
        private void showRingSetSuccess() {
            if (contextRef != null) {
                if (selectedRing != null) {
                    Context context = contextRef.get();
                    if (context != null && context instanceof Activity) {
                        if (!((Activity) context).isFinishing()) {
                            MessageDialog dlg = new MessageDialog(context, selectedRing.name, new MessageDialog.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    contextRef = null;
                                }
                            });
                            dlg.show();
                            return;
                        }
                    }
                }
            }
            ToastUtil.show("彩铃设置成功");
            contextRef = null;
        }

        /**
         * Changes local state only when either flag differs from the page. Both flags are then
         * rewritten and VIP observers get one call with the page's VIP state. For example, a bound
         * local user with vipOn false gets bind id 0 and observers receive 0.
         */
        private void syncVipState(JsResponse.ResponseData data) {
            if (data == null) {
                return;
            }

            final LoginInfo info = ModuleRegistry.getUserInfoMgr().getUserInfo();
            if (data.vipOn != info.hasBindId() || data.cailingOn != info.isCailingOn()) {
                if (data.vipOn) {
                    info.setBindId(1);
                    ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                        @Override
                        public void call() {
                            observer.onError(1);
                        }
                    });
                } else {
                    info.setBindId(0);
                    ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                        @Override
                        public void call() {
                            observer.onError(0);
                        }
                    });
                }

                if (data.cailingOn) {
                    info.setCailingType(1);
                } else {
                    info.setCailingType(0);
                }
                ModuleRegistry.getUserInfoMgr().setUserInfo(info);
            }
        }

        /**
         * Builds the stat query from device and user fields. The rid is "0" when no ring was
         * picked.
         */
        private void sendOpenVipStat() {
            final LoginInfo info = ModuleRegistry.getUserInfoMgr().getUserInfo();
            String newimsi = DeviceInfo.getImsi();
            String phone = info.getPhoneNum();
            String st = DeviceInfo.getCarrierType().toString();
            String uid = info.getNickname();

            String rid;
            if (selectedRing == null) {
                rid = "0";
            } else {
                rid = selectedRing.rid;
            }

            int login_type = info.getLoginType();
            String type_name = "";
            // Login types 1, 2, 3 and 5 map to names, and any other value leaves the name empty.
            switch (login_type) {
                case 1:
                    type_name = "phone";
                    break;
                case 2:
                    type_name = "qq";
                    break;
                case 3:
                    type_name = "weibo";
                    break;
                case 5:
                    type_name = "weixin";
                    break;
                default:
                    break;
            }

            final StringBuffer params = new StringBuffer();
            params.append("&newimsi=").append(newimsi).append("&phone=").append(phone).append("&st=").append(st).append("&uid=").append(uid)
                    .append("&3rd=").append(type_name).append("&rid=").append(rid).append("&viptype=").append("cm_open_vip")
                    .append("&cm_uid=").append(DeviceInfo.getUid());

            // The openvip request runs on the thread pool, while logSetRing below is called on the
            // current thread without waiting for it.
            ThreadPoolUtils.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            String res = RingServerApi.callMethod("&type=openvip", params.toString());
                            Logger.debug("CmccWebUtils", "res:" + res);
                        }
                    });
            RingServerApi.logSetRing(8, sourceTag, ModuleRegistry.getUserInfoMgr().getUid(), "&rid=" + rid);
        }
    }

    /**
     * Built from one bridge message. action is empty when missing, and data stays null when there
     * is no data object or when parsing stops early.
     */
    private class JsResponse {
        private String action;
        private ResponseData data;

        private class ResponseData {
            private RingData ringInfo;
            private boolean cailingOn;
            private boolean vipOn;
            private boolean closeWindow;
            private boolean actionResult;
            private String message;
        }

        private JsResponse(String json) {
            parseResponse(json);
        }

        /**
         * Parsing stops with data null when action or data is missing. For example,
         * {"action":"defaultRing","data":{"actionResult":true,"ringInfo":{"id":"x","name":"n"}}}
         * yields a ring named "n" with an empty artist, cmccId "x" and rid set to the hash code of
         * "x".
         */
        private void parseResponse(String json) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                action = jsonObj.optString("action");
                if (StringUtils.isEmpty(action)) {
                    return;
                }

                JSONObject dataObj = jsonObj.optJSONObject("data");
                if (dataObj == null) {
                    return;
                }
                data = new ResponseData();
                JSONObject ringInfoObj = dataObj.optJSONObject("ringInfo");
                if (ringInfoObj != null) {
                    RingData ringData = new RingData();
                    ringData.name = ringInfoObj.optString("name", "");
                    ringData.artist = ringInfoObj.optString("singer", "");
                    ringData.cmccId = ringInfoObj.optString("id", "");
                    // Derived from the id's hash so the same id always gives the same rid; the
                    // value can be negative.
                    ringData.rid = ringData.cmccId.hashCode() + "";
                    Logger.debug("CmccWebUtils", "getDefaultRing: " + ringData.cmccId);
                    ringData.cmccState = 0;
                    ringData.duration = 0x30;
                    data.ringInfo = ringData;
                }
                // optInt gives 0 when the key is missing, so only exactly 1 counts as on, and both
                // -1 and a missing key count as off.
                data.cailingOn = dataObj.optInt("cailingState") == 1 ? true : false;
                data.vipOn = dataObj.optInt("vipState") == 1 ? true : false;
                data.closeWindow = dataObj.optBoolean("closeWindow");
                // A missing actionResult reads as false, which every handler treats as failure.
                data.actionResult = dataObj.optBoolean("actionResult");
                data.message = dataObj.optString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
