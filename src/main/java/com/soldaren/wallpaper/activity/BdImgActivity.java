package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.wallpaper.utils.AppUtils;

/**
 * Baidu image search for a keyword in a web view (extras "url" and "keyword"); a picture the page
 * hands over as a download opens in LocalPaperActivity.
 */
public class BdImgActivity extends Activity {
	static final String TAG = BdImgActivity.class.getSimpleName();
	static final String logTag = TAG;

	WebView webView;
	View backButton;
	View forwardButton;
	ProgressBar progressBar;
	TextView titleText;
	String currentUrl;
	String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getResId("R.layout.wallpaperdd_bdimg_activity"));
		currentUrl = getIntent().getStringExtra("url");
		keyword = getIntent().getStringExtra("keyword");
		titleText = (TextView) findViewById(AppUtils.getResId("R.id.bdimg_web_title"));
		progressBar = (ProgressBar) findViewById(AppUtils.getResId("R.id.bdimg_progress"));
		backButton = findViewById(AppUtils.getResId("R.id.bdimg_web_back"));
		backButton.setOnClickListener(new BdImgBackClickListener(this));
		forwardButton = findViewById(AppUtils.getResId("R.id.bdimg_web_forward"));
		forwardButton.setOnClickListener(new BdImgForwardClickListener(this));
		findViewById(AppUtils.getResId("R.id.bdimg_web_refresh")).setOnClickListener(new BdImgReloadClickListener(this));
		findViewById(AppUtils.getResId("R.id.bdimg_btn_exit_web_activity")).setOnClickListener(new CloseClickListener(this));
		webView = (WebView) findViewById(AppUtils.getResId("R.id.bdimg_webview_window"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setOnTouchListener(new BdImgTouchFocusListener(this));
		webView.setWebViewClient(new BdImgWebViewClient(this));
		webView.setWebChromeClient(new BdImgWebChromeClient(this));
		webView.setDownloadListener(new BdImgDownloadListener(this, (byte) 0));
		webView.loadUrl(currentUrl);
	}
}
