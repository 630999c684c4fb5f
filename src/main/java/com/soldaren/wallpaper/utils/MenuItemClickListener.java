/*
 * Handles taps in the main menu popup by reading the "TEXT" entry from the tapped item's map and
 * running the matching action. The action is one of a toast, the feedback screen, the about
 * screen, the store page or the clear-cache dialog. The popup is dismissed after every tap,
 * whichever action ran.
 */
package com.soldaren.wallpaper.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;

import java.util.Map;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	private MainMenuPopup owner;

	MenuItemClickListener(MainMenuPopup popup) {
		owner = popup;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
		String menuName = (String) map.get("TEXT");
		if (menuName == "自动设置壁纸") {
			Toast.makeText(owner.context, "请安装壁纸多多", Toast.LENGTH_SHORT).show();
		} else if (menuName == "用户反馈") {
			FeedbackAgent agent = new FeedbackAgent(owner.context);
            agent.startFeedbackActivity();	
		} else if (menuName == "帮助关于") {
			MainMenuPopup.openAboutActivity(owner);
		} else if (menuName == "五星支持我们") {
			try {
				Uri uri = Uri.parse("market://details?id="
						+ "com.soldaren.wallpaper");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				owner.context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(owner.context, "未找到合适的应用商店",
						Toast.LENGTH_SHORT).show();
			}
		} else if (menuName == "清除图片缓存") {
			MainMenuPopup.showClearCacheDialog(owner);
		}

		owner.dismiss();
	}
}
