/*
 * Reacts to list update messages for the category list screen by switching between the loading,
 * failure and list views. The result code travels in arg1.
 */
package com.soldaren.wallpaper.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.soldaren.wallpaper.kernel.DDLog;

final class CategoryListHandler extends Handler {

	private CategoryListActivity activity = null;
	CategoryListHandler(CategoryListActivity categorylistactivity) {
		activity = categorylistactivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Messages that arrive while no list is selected are ignored.
		if (activity.currentList == null)
			return;
		switch (msg.what) {
		case 5001: // MSG_LIST_UPDATE
		{
			int result = msg.arg1;
			if (result == 31) {
				// 刷新中
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				activity.loadingView.setLayoutParams(params);
				activity.loadingView.setPadding(0, 0, 0, 30);
				activity.loadingView.setVisibility(View.VISIBLE);
				activity.failedView.setVisibility(View.INVISIBLE);
			} else if (result == 0 || result == 32) {
				// 刷新成功
				DDLog.info(CategoryListActivity.TAG, "list update success.");
				// Both success codes act only while the loading view is visible. Otherwise the
				// adapter is not notified here.
				if (activity.loadingView.getVisibility() == View.VISIBLE) {
					DDLog.info(CategoryListActivity.TAG, "show grid view.");
					activity.loadingView.setVisibility(View.INVISIBLE);
					activity.failedView.setVisibility(View.INVISIBLE);
					activity.listView
							.setVisibility(View.VISIBLE);
					activity.listAdapter.notifyDataSetChanged();

				}
			} else if (result == 1) {
				// 刷新失败
				if (activity.loadingView.getVisibility() == View.VISIBLE) {
					// Failure also needs a visible loading view. Other result values change
					// nothing.
					activity.loadingView.setVisibility(View.INVISIBLE);
					activity.failedView.setVisibility(View.VISIBLE);
					activity.listView.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
		}
	}

}
