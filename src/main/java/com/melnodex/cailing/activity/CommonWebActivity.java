package com.melnodex.cailing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.melnodex.base.bean.RingData;
import com.melnodex.callbacks.DownloadObserver;
import com.melnodex.callbacks.RingDataObserver;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.widget.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import app.util.log.Logger;

/**
 * 运营商彩铃业务的网页(移动彩铃订购/管理页, 联通二次确认页).
 * intent 参数: "url"; "ring_id", "list_id" 订购的铃声; 联通二次确认另有 "order_id", "order_type", "log_params".
 * 页面通过 ddip:// 通知订购完成(w2c_order_finish)、登录完成(w2c_login_finish)、退出(w2c_logout);
 * 二次确认页关闭时向联通查询订单结果.
 */
public class CommonWebActivity extends WebViewActivity {
	private static final String TAG = "CommonWebActivity";

	private String ringId;
	private String orderId;
	private int orderType;
	private String logParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		ringId = intent.getStringExtra("ring_id");
		orderId = intent.getStringExtra("order_id");
		orderType = intent.getIntExtra("order_type", 0);
		logParams = intent.getStringExtra("log_params");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean handleUrl(WebView view, String url) {
		if (url.startsWith("ddip://")) {
			String method = getMethod(url);
			String param = getParam(url);
			if ("w2c_order_finish".equals(method)) {
				handleOrderFinish(param);
				return true;
			} else if ("w2c_login_finish".equals(method)) {
				handleLoginFinish(param);
				return true;
			} else if ("w2c_logout".equals(method)) {
				ModuleRegistry.getUserInfoMgr().logout();
				finish();
				return true;
			}
		}
		return super.handleUrl(view, url);
	}

	// ddip://host/method?data=...
	private static String getMethod(String url) {
		int start = url.indexOf("//");
		int end = url.indexOf("/", start + 2);
		int queryStart = url.indexOf("?", end + 1);
		if (start == -1 || end == -1 || queryStart == -1) {
			return "";
		}
		return url.substring(end + 1, queryStart);
	}

	private static String getParam(String url) {
		int pos = url.indexOf("=");
		if (pos == -1) {
			return "";
		}
		try {
			return URLDecoder.decode(url.substring(pos + 1), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static JSONObject parseJson(String param) {
		try {
			Object value = new JSONTokener(param).nextValue();
			if (value instanceof JSONObject) {
				return (JSONObject) value;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}

	// 订购完成: 记下默认彩铃, 需要时通知刷新彩铃库, 关闭页面
	private void handleOrderFinish(String param) {
		JSONObject json = parseJson(param);
		Logger.debug(TAG, "order finish:" + param);
		if (!TextUtils.isEmpty(ringId)) {
			PreferenceUtil.putStringAndApply(this, "DEFAULT_CAILING_ID", ringId);
			final RingData ring = new RingData();
			ring.rid = ringId;
			ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_RING_CHANGE, new ObserverHub.ObserverCallback<RingDataObserver>() {
				@Override
				public void call() {
					observer.onRingDataLoaded(16, ring);
				}
			});
		}
		if ("1".equals(json.optString("updateCailingLib"))) {
			ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_CAILING, new ObserverHub.ObserverCallback<DownloadObserver>() {
				@Override
				public void call() {
					observer.onDownloadStart(DeviceInfo.CarrierType.cm);
				}
			});
		}
		finish();
	}

	// 登录完成: 记下手机号; 页面还要跳转(jumpUrl)时通知页面, 否则关闭
	private void handleLoginFinish(String param) {
		JSONObject json = parseJson(param);
		String phone = json.optString("pn");
		String jumpUrl = json.optString("jumpUrl");
		if (!TextUtils.isEmpty(phone)) {
			ModuleRegistry.getUserInfoMgr().login(phone);
		}
		if (TextUtils.isEmpty(jumpUrl)) {
			finish();
		} else {
			try {
				JSONObject jump = new JSONObject();
				jump.put("jumpUrl", jumpUrl);
				String js = jump.toString().replace("\\", "\\\\").replace("'", "\\'");
				webView.loadUrl("javascript:c2w_jump('" + js + "')");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 联通二次确认页关闭后查询订单, 结果由 ChinaUnicomUtils 更新会员状态
		if (!TextUtils.isEmpty(orderId)) {
			ChinaUnicomUtils.getInstance().orderVip(orderId, orderType, ringId, logParams);
		}
		super.onDestroy();
	}
}
