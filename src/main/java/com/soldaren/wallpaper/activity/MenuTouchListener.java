/*
 * Closes the share popup when a touch is released above the top of the menu layout, and always
 * returns true so every touch on the view is consumed.
 */
package com.soldaren.wallpaper.activity;

import android.view.MotionEvent;
import android.view.View;

import com.soldaren.wallpaper.utils.AppUtils;

final class MenuTouchListener implements View.OnTouchListener
{
    private SharePopupWindow popup;

    MenuTouchListener(SharePopupWindow popup)
    {
        this.popup = popup;
    }

    @Override
    public final boolean onTouch(View arg0, MotionEvent event)
    {
        View menuView = popup.contentView.findViewById(AppUtils.getResId("R.id.menu_layout"));
        int height = menuView.getTop();
        // For example, if the menu top is 800, releasing at y 500 closes the popup, while
        // releasing at 900 leaves it open.
        int y = (int) event.getY();

        // 点击菜单区域以外时关闭窗口
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (y < height)
            {
                popup.dismiss();
            }
        }
        return true;
    }
}
