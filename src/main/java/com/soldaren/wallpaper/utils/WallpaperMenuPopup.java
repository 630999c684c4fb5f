/*
 * Popup menu with one row per action. Each row is a map from PIC to an icon resource id and from
 * TEXT to its label, and MenuAdapter renders it into the item layout's icon and text views. Item
 * clicks go to MenuItemClickListener and touches on the content view go to MenuTouchListener. The
 * static helpers take the popup as an argument and use its context to start the about screen or
 * open the cache dialog.
 */
package com.soldaren.wallpaper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.soldaren.wallpaper.activity.WallpaperAboutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WallpaperMenuPopup extends PopupWindow {
	private ListView menuList;
	private ArrayList menuItems = new ArrayList();
	private AdapterView.OnItemClickListener itemClickListener = new MenuItemClickListener(this);

	View contentView;
	Context context;

	public WallpaperMenuPopup(Context context, boolean animFlag) {
		super(context);
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(AppUtils.getResId("R.layout.wallpaperdd_menu"), null);
		menuList = (ListView)contentView.findViewById(AppUtils.getResId("R.id.menu_list"));
		
		// Rows are added in display order. When the install source contains the string checked
		// below, the praise row is skipped and every later row moves up one position, so feedback
		// sits at position 2 instead of 3.
		Map settingMap = new HashMap();
        settingMap.put("PIC", AppUtils.getResId("R.drawable.wallpaperdd_icon_auto_setting"));
        settingMap.put("TEXT", "自动设置壁纸");
        menuItems.add(settingMap); 
        
		Map clearCacheMap = new HashMap();
		clearCacheMap.put("PIC", AppUtils.getResId("R.drawable.wallpaperdd_icon_menu_clear_cache"));
		clearCacheMap.put("TEXT", "清除图片缓存");
		menuItems.add(clearCacheMap);

        if(!AppUtils.getInstallSource().contains("xiaomi")){
        	Map praiseMap = new HashMap();
    		praiseMap.put("PIC", AppUtils.getResId("R.drawable.wallpaperdd_icon_praise"));
    		praiseMap.put("TEXT", "五星支持我们");
    		menuItems.add(praiseMap);
        }
		
		Map feedbackMap = new HashMap();
		feedbackMap.put("PIC", AppUtils.getResId("R.drawable.wallpaperdd_icon_menu_feedback"));
		feedbackMap.put("TEXT", "用户反馈");
		menuItems.add(feedbackMap);
		
		Map aboutMap = new HashMap();
		aboutMap.put("PIC", AppUtils.getResId("R.drawable.wallpaperdd_icon_menu_aboutinfo"));
		aboutMap.put("TEXT", "帮助关于");
		menuItems.add(aboutMap);


		int itemMenuId = AppUtils.getResId("R.layout.wallpaperdd_menu_item");
		// The key array and the view-id array pair up by index: PIC fills menu_logos and TEXT
		// fills menu_item_text.
		MenuAdapter adapter = new MenuAdapter(
				this,
				context,
				menuItems,
				itemMenuId,
				new String[]{"PIC","TEXT"}, 
				new int[]{AppUtils.getResId("R.id.menu_logos"),AppUtils.getResId("R.id.menu_item_text")});

		menuList.setAdapter(adapter);

		menuList.setItemsCanFocus(false);
		menuList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		menuList.setOnItemClickListener(itemClickListener);
		
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes key and touch focus while it is shown.
		this.setFocusable(true);
		
		// The animation style is applied only when the caller asks for it; otherwise the popup
		// keeps the default.
		if(animFlag)
			this.setAnimationStyle(AppUtils.getResId("R.style.wallpaperdd_menuPopupStyle"));
		
		// ARGB color: black at alpha 0xB0, about 69 percent opaque, behind the popup content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	
		contentView.setOnTouchListener(new MenuTouchListener(this));

	}

	static void showAbout(WallpaperMenuPopup popup) {
		Intent intent = new Intent(popup.context, WallpaperAboutActivity.class);
		popup.context.startActivity(intent);
	}

	static void showClearCacheDialog(WallpaperMenuPopup popup) {
		// the first three caches are checked by default
		boolean[] selected = new boolean[5];
		selected[0] = true;
		selected[1] = true;
		selected[2] = true;
		// The same selected array goes to the check listener and to the confirm listener, and its
		// five entries pair by index with the five cacheLabels.
		new AlertDialog.Builder(popup.context).setTitle("选择要清除的缓存")
				.setMultiChoiceItems(CacheClearTask.cacheLabels, selected, new MenuCheckListener(popup, selected))
				.setPositiveButton("确定", new ClearCacheConfirmListener(popup, selected))
				.setNegativeButton("取消", new DialogDismissListener(popup))
				.show();
	}
}
