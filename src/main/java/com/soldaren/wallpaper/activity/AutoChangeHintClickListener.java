/*
 * Shows a short toast on click. The text depends on whether one particular wallpaper package is
 * installed on the device.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.utils.AppUtils;

final class AutoChangeHintClickListener implements View.OnClickListener {
	
	private UserWallpaperAdapter owner;
	AutoChangeHintClickListener(UserWallpaperAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(final View view) 
	{
		// If that package is installed, the toast points the user to it for automatic wallpaper
		// changes. Otherwise the toast asks the user to install it.
		if (AppUtils.isPackageInstalled("com.soldaren.wallpaper"))
        {
        	Toast.makeText(owner.fragment.getActivity(), "请使用“壁纸多多”自动更换壁纸。", Toast.LENGTH_SHORT).show();
        }
        else
        {
        	Toast.makeText(owner.fragment.getActivity(), "请安装壁纸多多。", Toast.LENGTH_SHORT).show();
        }
	}

}
