package com.melnodex.ui.utils;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * 等待网络请求时显示的进度框: 同一时间只有一个, show 显示, dismiss 关闭.
 */
public class ProgressHelper {

	private static ProgressDialog dialog;

	public static void show(FragmentActivity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		dismiss();
		dialog = new ProgressDialog(activity);
		dialog.setMessage("请稍候...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 所在界面已销毁
			}
			dialog = null;
		}
	}
}
