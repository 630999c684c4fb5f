/*
 * Opens WallpaperActivity for a tapped thumbnail. It first notifies the adapter through
 * onWallpaperStart, then passes the list id, sort order and an image serial number. Nothing starts
 * when the adapter has no context.
 */
package com.soldaren.wallpaper.utils;

import android.content.Intent;
import android.view.View;

import com.soldaren.wallpaper.activity.WallpaperActivity;

final class WallpaperStartListener implements View.OnClickListener {
	private ThumbListAdapter owner;
	private final int serialNo;

	WallpaperStartListener(ThumbListAdapter adapter, int thumbSerialNo) {
		owner = adapter;
		serialNo = thumbSerialNo;
	}

	@Override
	public final void onClick(View view) {
		ThumbListAdapter.onWallpaperStart(owner);
		if (null != owner.context) {
			Intent intent = new Intent(owner.context,
					WallpaperActivity.class);
			intent.putExtra("listid", owner.dataList.getListId());
			// 缩略图序号乘以2作为图片序号
			intent.putExtra("serialno", serialNo * 2);
			intent.putExtra("sort", owner.dataList.getSort().toString());

			owner.context.startActivity(intent);
		}
	}
}
