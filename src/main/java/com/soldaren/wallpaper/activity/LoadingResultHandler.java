/*
 * Runs on the handler's looper and turns list-load notifications from WallpaperListLoader into UI.
 * For message 14001 it reads the result code from arg1. On success it opens WallpaperActivity at
 * the list's first picture; on failure it shows a network error toast.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class LoadingResultHandler extends Handler {
	private WallpaperListLoader loader;
	
	LoadingResultHandler(WallpaperListLoader l){
		loader = l;
	}
	
	public final void handleMessage(Message msg) {
		// Nothing is done while the fragment's listState is 0. Any other what value or unknown
		// result code is ignored as well.
		if (loader.fragment.listState == 0) return;
		if (msg.what == 14001) {  // 有壁纸被加入到壁纸列表中
			int retcode = msg.arg1;
			switch(retcode){
			// Codes 0 and 32 act only when a progress dialog exists, and the loader creates one
			// only when it had to start loading. If the loader already opened the activity itself,
			// later notifications do not open it again.
			case 0:
				// 如果壁纸列表加载完毕，就直接显示
				if (loader.progressDialog != null) {
					loader.progressDialog.dismiss();
					Intent intent = new Intent(loader.fragment.getActivity(), WallpaperActivity.class);
					intent.putExtra("listid", loader.listId);
					intent.putExtra("serialno", 0);
					loader.fragment.getActivity().startActivity(intent);
				}
				break;
			case 32:
				// 如果壁纸列表加载完毕，就直接显示
				if (loader.progressDialog != null) {
					loader.progressDialog.dismiss();
					Intent intent = new Intent(loader.fragment.getActivity(), WallpaperActivity.class);
					intent.putExtra("listid", loader.listId);
					intent.putExtra("serialno", 0);
					loader.fragment.getActivity().startActivity(intent);
				}
				break;
			case 1:
				//如果壁纸列表加载失败，就提示
				loader.progressDialog.dismiss();
				Toast.makeText(loader.fragment.getActivity(), "加载套图失败，请检查您的网络连接。", Toast.LENGTH_LONG).show();
				break;
			case 2:
				//如果壁纸列表加载失败，就提示
				loader.progressDialog.dismiss();
				Toast.makeText(loader.fragment.getActivity(), "加载套图失败，请检查您的网络连接。", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
}
