/*
 * Builds a fragment that shows a single web page in a WebView when its arguments hold a usable
 * "url" string. onCreateView inflates the layout, sets the WebView settings, then calls
 * configureWebView to attach focus and link handling before loading the page. Any link the page
 * tries to follow is not loaded in place but opened in a new WebViewActivity. If anything in setup
 * throws, the error is logged and reported through MobclickAgent and the fragment falls back to
 * the default view.
 */
package com.melnodex.ui.adwall;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.StringUtils;
import com.melnodex.util.widget.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

public class AppWallFragment extends Fragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			RelativeLayout middle = (RelativeLayout) inflater.inflate(R.layout.fragment_app_wall, container, false);
			Bundle args = getArguments();
			if(args != null) {
		 		String url = args.getString("url");
		 		AppLog.debug("AppWallFragment", "url:" + url);
		 		// Both an empty value and the literal text "null" skip the WebView setup, so the
		 		// inflated layout is returned without loading anything.
		 		if (!StringUtils.isEmpty(url) && !"null".equals(url)) {
		 			webView = (WebView) middle.findViewById(R.id.ad_webview);
					WebSettings webSettings = webView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setUseWideViewPort(true);
	
					webSettings.setLoadWithOverviewMode(true);
					webSettings.setBuiltInZoomControls(false);
					webSettings.setDomStorageEnabled(true);
					webSettings.setSupportZoom(false);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						webSettings
								.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
					}
					configureWebView(webView);
		 			webView.loadUrl(url);
		 		}
			}
			return middle;
		} catch (Throwable e) {
			AppLog.error("AppWallFragment", "baidu_app_wall_crash1");
			MobclickAgent.onEvent(RingDDApp.getContext(), "baidu_app_wall_crash");
			e.printStackTrace();
		}
		// Reached only after a caught Throwable; the base Fragment implementation returns null, so
		// the fragment then has no view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		AppLog.debug("AppWallFragment", "onResume");
		super.onResume();
	}

	private void configureWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Gives the WebView focus when touched if it lacks it; returning false below
					// leaves the touch for the WebView to handle normally.
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppLog.debug("AppWallFragment", "url:" + url);
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				AppLog.debug("AppWallFragment", "url:" + url);
				startActivity(intent);
				// Returning true stops the WebView from loading the URL itself, so every
				// navigation inside the page opens a separate activity.
				return true;
			}
		});
	}
	
}
