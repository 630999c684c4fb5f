/*
 * Handler for the fragment's list messages. Its only action is to show the install-app dialog
 * through the fragment's static helper when message 5038 arrives.
 */
package com.soldaren.wallpaper.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 列表的Handler，此处主要响应刷新主界面的消息
 */
final class WallpaperListHandler extends Handler {
	private WallpaperListFragment fragment;
	
	WallpaperListHandler(WallpaperListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 5038) {
			WallpaperListFragment.showInstallAppDialog(fragment);
		}
	}
}
