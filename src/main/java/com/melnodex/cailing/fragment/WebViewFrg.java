package com.melnodex.cailing.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.cailing.R;
import com.melnodex.base.bean.RingInfo;
import com.melnodex.modules.ModuleRegistry;
import app.util.log.Logger;
import com.melnodex.cailing.util.GlobalState;
import app.observer.ObserverType;
import app.observer.ObserverHub;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebViewFrg extends BaseFragment implements View.OnClickListener {
    private Button backButton;

    private ImageButton refreshButton;
    ImageButton webBackButton;
    ImageButton webForwardButton;
    TextView titleView;

    WebView webView;
    ProgressBar progressBar;
    InputMethodManager inputMethodManager;

    private String url;
    RingInfo item;
    /**
     * Needs GlobalState.MainActivity to be set, since the input method service is fetched from it
     * here. The item is kept for handleOrderFinish, which records its rid.
     */
    public WebViewFrg(String url, RingInfo item) {
        this.url = url;
        this.item = item;

        inputMethodManager = (InputMethodManager) GlobalState.MainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);

    }

    /** For the system, which makes the fragment again after a restart; the url comes from the saved state. */
    public WebViewFrg() {
    }

    /**
     * Same as above but without an item, so handleOrderFinish records no default id.
     */
    public WebViewFrg(String url) {
        this.url = url;

        inputMethodManager = (InputMethodManager) GlobalState.MainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "url" and read back in onCreate, so a fragment rebuilt through the
        // no-argument constructor loads the same page.
        outState.putString("url", url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("WebViewFrg", "onCreateView");
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_web, container, false);

        backButton = (Button) rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        webBackButton = (ImageButton) rootView.findViewById(R.id.web_back);
        // Back and forward stay disabled until onPageFinished reports history to step through.
        webBackButton.setEnabled(false);
        webBackButton.setOnClickListener(this);

        webForwardButton = (ImageButton) rootView.findViewById(R.id.web_forward);
        webForwardButton.setEnabled(false);
        webForwardButton.setOnClickListener(this);

        refreshButton = (ImageButton) rootView.findViewById(R.id.web_refresh);
        refreshButton.setOnClickListener(this);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressWebLoading);
        titleView = (TextView) rootView.findViewById(R.id.web_title);

        progressBar.setVisibility(View.GONE);

        // bindViews also starts loading url, so the views above must already be found for the web
        // clients to update them.
        bindViews(rootView);

        return rootView;
    }

    private  WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("WebViewFrg", "jump url:" + url);
            if (url.endsWith("apk")) {
                return true;
            }else if (url.startsWith("ddip://")) {
                int start = url.indexOf("//");
                int end = url.indexOf("/", start + 2);
                int params = url.indexOf("?", end + 1);
                if (start == -1 || end == -1 || params == -1) return true;
                String method = "";
                try {
                    method = url.substring(end + 1, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(method)) return true;

                // get 参数
                String param = "";
                // Only one argument is supported: everything after the first '=' anywhere in the
                // link is the value, whatever its name. Without '=', or if decoding fails, param
                // stays empty, and the JSON handlers below catch the resulting parse error.
                if (url.indexOf("=") != -1) {
                    String paramString = url.substring(url.indexOf("=") + 1);
                    // 解码
                    try {
                        param = URLDecoder.decode(paramString, "UTF-8");
                        Logger.debug("WebViewFrg", "param:" + param);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (method.equals("w2c_share")) {
                    // 1. 分享
                    handleShare(param);
                }else if (method.equals("w2c_setRing")) {
                    // 2. 设置铃音
                    handleSetRing(param);
                }else if (method.equals("w2c_order_finish")) {
                    // 3. 订购完成
                    handleOrderFinish(param);
                }else if (method.equals("w2c_login_finish")) {
                    // 4. 登陆完成
                    handleLoginFinish(param);
                }else if (method.equals("w2c_logout")) {
                    // 5. 退出
                    handleLogout(param);
                }else {
                    Logger.error("WebViewFrg", "not support method, " + method);
                }

                // 所有都要处理
                handleJump(param);
            }
            else {
                // Ordinary links stay inside this WebView rather than leaving it.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug("WebViewFrg", "onPageFinished. goback = " + view.canGoBack() + ", forward = " + view.canGoForward());
            // The buttons follow the history once each page has loaded.
            webBackButton.setEnabled(view.canGoBack());
            webForwardButton.setEnabled(view.canGoForward());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    private void bindViews(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.dd_web);

        WebSettings ws = webView.getSettings();
        // JavaScript must be on both for the page's own scripts and for the javascript: URLs that
        // callJs loads.
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        webView.requestFocus(View.FOCUS_DOWN);

        webView.setOnTouchListener(new WebTouchListener(this));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows while loading and, at 100, is reset to 0 and hidden, ready for the
                // next page.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                if (newProgress == 100) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                //设置title
                titleView.setText(title);
            }
        });
        webView.setWebViewClient(webViewClient);

        webView.setOnKeyListener(new WebKeyListener(this));

        webView.loadUrl(url);

    }

    private void handleShare(String jsonStr) {
        try {
            JSONTokener jsonParser = new JSONTokener(jsonStr);

            JSONObject process = (JSONObject) jsonParser.nextValue();

            String title = process.optString("title");
            String desc = process.optString("desc");
            String imgUrl = process.optString("imgUrl");
            String link = process.optString("link");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    final void handleSetRing(String jsonStr) {
        try {
            JSONTokener jsonParser = new JSONTokener(jsonStr);

            JSONObject process = (JSONObject) jsonParser.nextValue();

            String id = process.optString("id");
            String title = process.optString("title");
            String artist = process.optString("artist");
            String ringUrl = process.optString("url");
            String duration = process.optInt("duration") * 1000 + "";

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    // 完成订购，记录默认彩铃并关闭页面
    final void handleOrderFinish(String jsonStr) {
        // The item is null when the fragment was built without one, and then no default id is
        // recorded.
        if (item != null) {
            GlobalState.DefaultCailingID = item.rid;
        }
        try {
            JSONTokener jsonParser = new JSONTokener(jsonStr);
            // An empty param throws JSONException; a value that is not an object fails the cast
            // and falls into the second, silent catch.
            JSONObject process = (JSONObject) jsonParser.nextValue();

            // 如果为"1"，表示需要刷新彩铃库
            String updateCailingLib = process.optString("updateCailingLib");
            // Only the exact string "1" triggers the notification; a missing key gives an empty
            // string from optString.
            if (updateCailingLib.equals("1")) {
                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_RING_CHANGE, new RingChangeListener(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        // Closes the page whether or not the argument parsed.
        closeFragment();
    }

    // 完成登陆，记录手机号；没有 jumpUrl 时关闭页面
    final void handleLoginFinish(String jsonStr) {
        String jumpUrl = null;
        try {
            JSONTokener jsonParser = new JSONTokener(jsonStr);
            JSONObject process = (JSONObject) jsonParser.nextValue();

            String phone = process.optString("pn");
            jumpUrl = process.optString("jumpUrl");
            if (!TextUtils.isEmpty(phone)) {
                // Only a non-empty "pn" logs in; an empty value leaves the login state as it is.
                ModuleRegistry.getUserInfoMgr().login(phone);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        // When jumpUrl is present the page stays open, so handleJump, called next, can pass it
        // back. A parse failure leaves jumpUrl null, and the page closes.
        if (TextUtils.isEmpty(jumpUrl))
            closeFragment();
    }

    /**
     * Logs out and closes without reading its argument.
     */
    final void handleLogout(String jsonStr) {
        ModuleRegistry.getUserInfoMgr().logout();
        closeFragment();
    }

    /**
     * Sends a non-empty "jumpUrl" back to the page as c2w_jump; any other argument, or one that
     * does not parse, does nothing.
     */
    final void handleJump(String jsonStr) {
        try {
            JSONTokener jsonParser = new JSONTokener(jsonStr);
            JSONObject process = (JSONObject) jsonParser.nextValue();

            String jumpUrl = process.optString("jumpUrl");
            if (!TextUtils.isEmpty(jumpUrl)) {
                JSONObject json = new JSONObject();
                json.put("jumpUrl", jumpUrl);
                callJs("c2w_jump", json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * For method c2w_jump and jumpUrl it's, the loaded URL is
     * javascript:c2w_jump('{"jumpUrl":"it\'s"}'), so the page function gets the JSON text as one
     * string. webView must exist, so this only works after onCreateView.
     */
    protected void callJs(String method, JSONObject json){
        // 单引号需转义，避免跳出 JS 字符串
        String url = "javascript:" + method + "('" + json.toString().replace("'", "\\'") + "')";
        webView.loadUrl(url);
    }

    private Handler handler = new WebViewHandler(this);

    /**
     * Passes webView to the handler in a message, then pops the most recent back-stack entry
     * inclusively. With an empty back stack, only the message is sent. Needs an attached activity.
     */
    private void closeFragment(){
        Message msg = handler.obtainMessage(134217734);
        msg.obj = webView;
        handler.sendMessage(msg);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry f = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
            fm.popBackStack(f.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the button ids bound in onCreateView; forward and back do nothing when the
        // history has no step that way.
        switch (v.getId()) {
            case R.id.btn_back:
                closeFragment();
                break;

            case R.id.web_forward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;

            case R.id.web_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;

            case R.id.web_refresh:
                webView.reload();
                break;
        }
    }
}
