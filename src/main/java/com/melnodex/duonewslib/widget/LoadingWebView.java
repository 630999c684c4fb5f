package com.melnodex.duonewslib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 新闻详情的WebView: 网页内的http(s)链接在本页打开，其它链接(应用跳转)交给外部；
 * 加载完成、出错、视频全屏、网页关闭窗口和滚动都通知出去。
 */
public class LoadingWebView extends WebView {

    public interface OnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface ClientProxy {
        void onClose();

        void onOpenUrl(String url);

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();

        void onComplete();

        void onError();
    }

    private OnScrollListener scrollListener;
    private ClientProxy clientProxy;

    public LoadingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                if (clientProxy != null) {
                    clientProxy.onOpenUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (clientProxy != null) {
                    clientProxy.onComplete();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && clientProxy != null) {
                    clientProxy.onError();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (clientProxy != null) {
                    clientProxy.onShowCustomView(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                if (clientProxy != null) {
                    clientProxy.onHideCustomView();
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (clientProxy != null) {
                    clientProxy.onClose();
                }
            }
        });
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setClientProxy(ClientProxy clientProxy) {
        this.clientProxy = clientProxy;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void release() {
        scrollListener = null;
        clientProxy = null;
        stopLoading();
        setWebViewClient(null);
        setWebChromeClient(null);
        destroy();
    }
}
