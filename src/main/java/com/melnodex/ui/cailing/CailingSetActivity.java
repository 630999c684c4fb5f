package com.melnodex.ui.cailing;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.melnodex.cailing.R;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.util.cmcc.CmccWebManager;

import app.util.log.Logger;

/**
 * 移动彩铃设置页面: 显示 CmccWebManager 中正在办理订购/设置的网页,
 * 网页办理结束(closeWindow)时由 CmccWebManager 关闭本页面.
 */
public class CailingSetActivity extends BaseActivity {
	private ViewGroup container;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cailing_set);

		webView = CmccWebManager.getInstance().getWebView(this);
		if (webView == null) {
			Logger.error("CailingSetActivity", "no cmcc web view");
			finish();
			return;
		}
		// 网页是共用的, 先从上一个页面移出
		ViewParent parent = webView.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(webView);
		}
		container = (ViewGroup) findViewById(R.id.web_view_contain);
		container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDestroy() {
		// 网页仍在本页面时移出共用网页, 断开与本页面的关联
		if (webView != null && webView.getParent() == container) {
			CmccWebManager.getInstance().reset();
		}
		super.onDestroy();
	}
}
