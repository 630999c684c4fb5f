/*
 * Opens one wallpaper list for a fragment. It first registers itself as the list's update
 * listener. If the list already has items, it opens WallpaperActivity at once. Otherwise it starts
 * loading behind a modal progress dialog and leaves the opening to LoadingResultHandler.
 */
package com.soldaren.wallpaper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.soldaren.wallpaper.category.WallpaperList;
import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.category.ItemUpdateListener;

final class WallpaperListLoader implements ItemUpdateListener {
	int listId;
	ProgressDialog progressDialog;
	private Handler handler;
	WallpaperListFragment fragment;
	
	public WallpaperListLoader(WallpaperListFragment f, int i) {
		fragment = f;
		handler = new LoadingResultHandler(this);
		// The caller's index is offset into the list id space; for example, index 5 becomes list
		// 800000005.
		listId = i + 800000000;
		WallpaperList dataList = CategoryManager.getInstance().getDataList(listId);
		dataList.setListener(this);
		if (dataList.getCount() == 0) {
			dataList.startLoad();
			progressDialog = new ProgressDialog(f.getActivity());
			// The dialog is not cancellable, so it stays until the handler dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.setTitle("");
			progressDialog.setMessage("正在获取图片，请稍候...");
			progressDialog.show();
		}
		else {
			Intent intent = new Intent(f.getActivity(), WallpaperActivity.class);
			intent.putExtra("listid", listId);
			intent.putExtra("serialno", 0);
			f.getActivity().startActivity(intent);
		}
	}

	@Override
	public final void onItemAdded(WallpaperList list, int adAddedBegin) {
		Message msg = handler.obtainMessage(14001, adAddedBegin, 0);
		handler.sendMessage(msg);
	}

}
