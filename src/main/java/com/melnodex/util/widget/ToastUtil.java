package com.melnodex.util.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.melnodex.cailing.RingDDApp;

/**
 * 全局提示: 用应用的 Context 弹出 Toast, 可在任意线程调用(非主线程时转到主线程).
 * 同一时间只保留一个 Toast, 新提示替换还在显示的旧提示.
 */
public class ToastUtil {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Toast toast;

	/** 短时间显示一段文字 */
	public static void show(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	/** 短时间显示一个字符串资源 */
	public static void show(int resId) {
		Context context = RingDDApp.getContext();
		if (context != null) {
			show(context.getString(resId), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
	 */
	public static void show(final String text, final int duration) {
		// 空文字不弹提示
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showNow(text, duration);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					showNow(text, duration);
				}
			});
		}
	}

	private static void showNow(String text, int duration) {
		Context context = RingDDApp.getContext();
		if (context == null) {
			return;
		}
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
