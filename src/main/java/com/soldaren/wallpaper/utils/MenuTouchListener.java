/*
 * Closes the main menu popup when a finger lifts above the top edge of the menu layout, e.g. a
 * release at y=100 over a menu starting at y=400. It consumes every touch event.
 */
package com.soldaren.wallpaper.utils;

import android.view.MotionEvent;
import android.view.View;

final class MenuTouchListener implements View.OnTouchListener {
	private MainMenuPopup owner;

	MenuTouchListener(MainMenuPopup popup) {
		owner = popup;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		View contentView = owner.contentView;
		int menuLayoutId = AppUtil.getResourceId("R.id.menu_layout");
		int menuTop = contentView.findViewById(menuLayoutId).getTop();
		int touchY = (int) event.getY();
		// 抬起手指时若在菜单区域上方，则关闭菜单
		if (event.getAction() == MotionEvent.ACTION_UP && touchY < menuTop) {
			owner.dismiss();
		}

		return true;
	}
}
