package com.melnodex.util.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.cailing.R;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.util.DdProtocolHandler;
import com.melnodex.util.DownloadManager2;

import app.util.log.Logger;

/**
 * 网页页面: 打开 intent 中 "url" 指定的网页.
 * "title" 为标题(没有时用网页自己的标题), "apkname" 为网页中下载的应用名.
 * 页面内的 ddip:// 链接交给 DdProtocolHandler 处理, 非 http 链接交给系统, 下载交给 DownloadManager2.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WebViewActivity";
	// 网页选择文件(如上传图片)时的请求码
	private static final int REQUEST_FILE_CHOOSER = 1;

	protected WebView webView;
	protected TextView titleView;
	private ProgressBar progressBar;
	private View backButton;
	private View forwardButton;

	private String fixedTitle;
	private String downloadName;
	private ValueCallback<Uri[]> fileCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		titleView = (TextView) findViewById(R.id.textWebActivityTitle);
		progressBar = (ProgressBar) findViewById(R.id.progressWebLoading);
		webView = (WebView) findViewById(R.id.webview_window);
		backButton = findViewById(R.id.web_back);
		forwardButton = findViewById(R.id.web_forward);
		findViewById(R.id.btn_exit_web_activity).setOnClickListener(this);
		findViewById(R.id.web_refresh).setOnClickListener(this);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		progressBar.setVisibility(View.GONE);

		Intent intent = getIntent();
		fixedTitle = intent.getStringExtra("title");
		downloadName = intent.getStringExtra("apkname");
		if (TextUtils.isEmpty(fixedTitle)) {
			fixedTitle = downloadName;
		}
		if (!TextUtils.isEmpty(fixedTitle)) {
			titleView.setText(fixedTitle);
		}

		setupWebView();

		String url = buildUrl(intent);
		Logger.debug(TAG, "url:" + url);
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, "网页地址为空", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		webView.loadUrl(url);
	}

	/** 要打开的网页地址, 子类可按自己的 intent 参数拼接 */
	protected String buildUrl(Intent intent) {
		return intent.getStringExtra("url");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDefaultTextEncodingName("UTF-8");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.requestFocus(View.FOCUS_DOWN);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(TAG, "override url:" + url);
				return handleUrl(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				backButton.setEnabled(view.canGoBack());
				forwardButton.setEnabled(view.canGoForward());
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 没有指定标题时显示网页标题
				if (TextUtils.isEmpty(fixedTitle) && title != null) {
					titleView.setText(title);
				}
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
					FileChooserParams params) {
				if (fileCallback != null) {
					fileCallback.onReceiveValue(null);
				}
				fileCallback = callback;
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.addCategory(Intent.CATEGORY_OPENABLE);
				String[] types = params.getAcceptTypes();
				pick.setType(types != null && types.length > 0 && !TextUtils.isEmpty(types[0]) ? types[0] : "*/*");
				if (params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
					pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				}
				try {
					startActivityForResult(pick, REQUEST_FILE_CHOOSER);
				} catch (ActivityNotFoundException e) {
					fileCallback = null;
					return false;
				}
				return true;
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				String name = !TextUtils.isEmpty(downloadName) ? downloadName
						: URLUtil.guessFileName(url, contentDisposition, mimetype);
				Logger.debug(TAG, "download:" + url + ", name:" + name);
				DownloadManager2.getInstance(WebViewActivity.this).startDownload(url, name);
				Toast.makeText(WebViewActivity.this, "开始下载：" + name, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 处理网页中的跳转: ddip:// 协议交给 DdProtocolHandler, http(s) 在本页打开, 其他(tel:, market: 等)交给系统.
	 * @return true 表示已处理, 网页不再加载该地址
	 */
	protected boolean handleUrl(WebView view, String url) {
		if (DdProtocolHandler.isDdProtocol(url)) {
			DdProtocolHandler.handleUrl(this, url);
			return true;
		}
		if (URLUtil.isNetworkUrl(url)) {
			return false;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Logger.debug(TAG, "no activity for url:" + url);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_exit_web_activity:
				finish();
				break;
			case R.id.web_back:
				if (webView.canGoBack()) {
					webView.goBack();
				}
				break;
			case R.id.web_forward:
				if (webView.canGoForward()) {
					webView.goForward();
				}
				break;
			case R.id.web_refresh:
				webView.reload();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FILE_CHOOSER && fileCallback != null) {
			Uri[] result = null;
			if (resultCode == RESULT_OK && data != null) {
				if (data.getClipData() != null) {
					result = new Uri[data.getClipData().getItemCount()];
					for (int i = 0; i < result.length; i++) {
						result[i] = data.getClipData().getItemAt(i).getUri();
					}
				} else if (data.getData() != null) {
					result = new Uri[] { data.getData() };
				}
			}
			fileCallback.onReceiveValue(result);
			fileCallback = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页内后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.destroy();
		}
		super.onDestroy();
	}
}
