/*
 * Toasts for the live rooms. The context-less forms use the KShareApplication context, so they
 * work from services and request callbacks; the others use the context given. A toast asked for
 * off the main thread is posted to it. The AtCenter forms show the toast in the middle of the
 * screen instead of at the bottom.
 */
package cn.symetix.aichang.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;

public class Toaster {
	private static final String TAG = "Toaster";
	private static Handler mMainHandler = null;

	private static Context appContext() {
		try {
			return KShareApplication.getInstance().getApp();
		} catch (ACException e) {
			ULog.e(TAG, "toast without context: " + e.getMessage());
			return null;
		}
	}

	private static void show(final Context context, final CharSequence text, final int duration, final boolean center) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
				if (center) {
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
				toast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			synchronized (Toaster.class) {
				if (mMainHandler == null) {
					mMainHandler = new Handler(Looper.getMainLooper());
				}
			}
			mMainHandler.post(r);
		}
	}

	private static CharSequence text(Context context, int resId) {
		return context == null ? null : context.getText(resId);
	}

	public static void showLongToast(String text) {
		show(appContext(), text, Toast.LENGTH_LONG, false);
	}

	public static void showLongToast(int resId) {
		Context context = appContext();
		show(context, text(context, resId), Toast.LENGTH_LONG, false);
	}

	public static void showShortToast(String text) {
		show(appContext(), text, Toast.LENGTH_SHORT, false);
	}

	public static void showShortToast(int resId) {
		Context context = appContext();
		show(context, text(context, resId), Toast.LENGTH_SHORT, false);
	}

	public static void showLong(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG, false);
	}

	public static void showShort(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT, false);
	}

	public static void showShort(Context context, int resId) {
		show(context, text(context, resId), Toast.LENGTH_SHORT, false);
	}

	public static void showLongAtCenter(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG, true);
	}

	public static void showShortAtCenter(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT, true);
	}
}
