/*
 * Shows the page given by the "url" argument in a WebView, adding a channel parameter. The page
 * loads lazily: only once the view exists and the fragment is visible, and only once per view.
 * Links for the app protocol go to DdProtocolHandler. Links to other pages open in
 * WebViewActivity, and links within the loaded page stay in this WebView. onDestroyView clears the
 * flags, so a recreated view loads again.
 */
package com.melnodex.ui.utils;

import com.melnodex.util.DeviceInfo;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.player.PlayerService;
import com.melnodex.base.log.AppLog;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.DdProtocolHandler;
import com.melnodex.util.widget.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

public class HtmlFragment extends LazyFragment {

	private WebView webView;
	private String url;
	private String loadedUrl;
	private boolean viewCreated;
	private boolean urlLoaded;
	private String billboardUrl = "http://album-service.example/malbum/serv/billboard.php?create=1&ddsrc=ring_gzh&needstory=1";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		AppLog.debug("HtmlFragment", "onCreateView");
		
		View rootView = null;

		try {
			rootView = inflater
					.inflate(R.layout.html_frag_layout, container, false);
			webView = (WebView) rootView.findViewById(R.id.webview_content);

			// get url from bundle
			Bundle args = this.getArguments();
			if (args != null && args.getString("url") != null) {
				url = args.getString("url");
				// Adds the channel as a query parameter: "page?x=1" becomes
				// "page?x=1&isrc=<channel>", and "page" becomes "page?isrc=<channel>".
				if(url.contains("?")){
					url += "&isrc=" + DeviceInfo.getChannelVersion();
				}else{
					url += "?isrc=" + DeviceInfo.getChannelVersion();
				}
				AppLog.debug("HtmlFragment", "url:" + url);
				
				// set settings for webview
				final WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setBuiltInZoomControls(false);
				webSettings.setDomStorageEnabled(true);
				webSettings.setSupportZoom(false);
				
		        // setMixedContentMode exists only from API 21, hence the guard.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        	webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		        }
				
				webView.requestFocus(View.FOCUS_DOWN);
				webView.setWebViewClient(webClient);
			} else {
				AppLog.error("HtmlFragment", "url is null");
			}
			
			// Loading here covers the case where the fragment was already visible before its view
			// was created.
			viewCreated = true;
			loadContent();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.onEvent(RingDDApp.getContext(), "kuaixiu_wall_crash");
			// On any failure an analytics event is sent and Fragment's default view, null, is
			// returned.
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewCreated = false;
		urlLoaded = false;
		// The WebView is stopped and destroyed when its view goes away, and the field is cleared
		// so loadContent skips until a new view is made.
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
	}

	private WebViewClient webClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppLog.debug("HtmlFragment", "override url:" + url);
			
			if(DdProtocolHandler.isDdProtocol(url)) {
				// Playback is stopped before a link that opens a web view.
				if(url.contains("w2c_open_webview")) { // open_webview 关闭player
					PlayerService ps = PlayerHolder.getInstance().getPlayerService();
					if(null != ps && ps.isPlaying()){
						ps.stopPlayback();
					}
				}
				DdProtocolHandler.handleUrl(getActivity(), url);
			} else if(loadedUrl != null && url != null && !loadedUrl.equals(url) && !url.contains(loadedUrl)) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				getActivity().startActivity(intent);
			} else {
				return false;
			}
			
			return true;
		}
	};
	
	@Override
	protected void loadContent(){
		// Both onCreateView and onBecomeVisible call this, so whichever of the two comes last
		// starts the load. urlLoaded prevents a second load.
		if(viewCreated && visibleToUser && !urlLoaded && webView != null ){
			// Saved so shouldOverrideUrlLoading can tell same-page links from new pages.
			loadedUrl = DdProtocolHandler.buildUserParams(url);
			webView.loadUrl(DdProtocolHandler.buildUserParams(url));
			AppLog.debug("HtmlFragment", "final url:" + DdProtocolHandler.buildUserParams(url));
			urlLoaded = true;
		}
	}
}
