/*
 * A popup window listing menu entries, each an icon with a label, built from maps and bound
 * through MenuAdapter. Item clicks go to MenuItemClickListener and touches on the content view go
 * to MenuTouchListener. The static helpers open the about screen and show a multi-choice
 * cache-clearing dialog. That dialog shares one boolean array between CacheChoiceListener, which
 * updates it on each toggle, and CacheClearConfirmListener, which passes it to CacheCleanTask.
 */
package com.soldaren.wallpaper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.soldaren.wallpaper.activity.WallpaperAboutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainMenuPopup extends PopupWindow {

	/**
	 * Each entry is a map holding a "PIC" drawable resource id as an Integer and a "TEXT" label.
	 * The list order is the display order.
	 */
	private ArrayList menuItems;
	private AdapterView.OnItemClickListener itemClickListener;
	Context context;
	View contentView;
	private ListView menuList;
    
	
	public MainMenuPopup(Context context, boolean gobottom) {
		super(context);
		this.context = context;
		this.menuItems = new ArrayList();
		this.itemClickListener = new MenuItemClickListener(this);
        // "layout_inflater" is the system service name of the LayoutInflater.
        this.contentView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(AppUtil.getResourceId("R.layout.wallpaperdd_menu"), null);
        this.menuList = ((ListView)contentView.findViewById(AppUtil.getResourceId("R.id.menu_list")));
        Map map = new HashMap();
        map.put("PIC", Integer.valueOf(AppUtil.getResourceId("R.drawable.wallpaperdd_icon_auto_setting")));
        map.put("TEXT", "自动设置壁纸");
        this.menuItems.add(map);
        map = new HashMap();
        map.put("PIC", Integer.valueOf(AppUtil.getResourceId("R.drawable.wallpaperdd_icon_menu_clear_cache")));
        map.put("TEXT", "清除图片缓存");
        this.menuItems.add(map);
        // The rating entry is added only when the install source does not contain "xiaomi". The
        // list then has four or five entries, and the position of each later entry shifts by one.
        if (!AppUtil.getInstallSource().contains("xiaomi")) {
            map = new HashMap();
            map.put("PIC", Integer.valueOf(AppUtil.getResourceId("R.drawable.wallpaperdd_icon_praise")));
            map.put("TEXT", "五星支持我们");
            this.menuItems.add(map);
        }
        map = new HashMap();
        map.put("PIC", Integer.valueOf(AppUtil.getResourceId("R.drawable.wallpaperdd_icon_menu_feedback")));
        map.put("TEXT", "用户反馈");
        this.menuItems.add(map);
        map = new HashMap();
        map.put("PIC", Integer.valueOf(AppUtil.getResourceId("R.drawable.wallpaperdd_icon_menu_aboutinfo")));
        map.put("TEXT", "帮助关于");
        this.menuItems.add(map);
        // The from and to arrays pair up by index: "PIC" fills the menu_logos view and "TEXT"
        // fills the menu_item_text view of each row.
        SimpleAdapter adapter = new MenuAdapter(this, context, this.menuItems, AppUtil.getResourceId("R.layout.wallpaperdd_menu_item"),
                new String[]{"PIC", "TEXT"},
                new int[]{AppUtil.getResourceId("R.id.menu_logos"), AppUtil.getResourceId("R.id.menu_item_text")});
        this.menuList.setAdapter(adapter);
        this.menuList.setItemsCanFocus(false);
        this.menuList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.menuList.setOnItemClickListener(this.itemClickListener);
        this.setContentView(contentView);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // The slide animation style is applied only when gobottom is true. Otherwise the window
        // keeps its default animation.
        if (gobottom) {
            this.setAnimationStyle(AppUtil.getResourceId("R.style.wallpaperdd_menuPopupStyle"));
        }
        
        // An ARGB color: black with alpha 0xb0, that is 176 of 255 or about 69% opaque.
        Drawable background = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(background);
        // Touches on the whole content view go to MenuTouchListener.
        this.contentView.setOnTouchListener(new MenuTouchListener(this));
	}

	static void openAboutActivity(MainMenuPopup menu) {
		Intent intent = new Intent(menu.context, WallpaperAboutActivity.class);
		menu.context.startActivity(intent);
	}

	static void showClearCacheDialog(MainMenuPopup menu) {
		// the first three cache kinds are selected by default
		boolean[] choices = new boolean[5];
		// The array length of 5 bounds the dialog: CacheCleanTask.cleanItemNames must have no more
		// items than this, since each click writes choices[which].
		choices[0] = true;
		choices[1] = true;
		choices[2] = true;
		// The same array is both the initial checked state and the live state that the listeners
		// read and write.
		new AlertDialog.Builder(menu.context).setTitle("选择要清除的缓存")
				.setMultiChoiceItems(CacheCleanTask.cleanItemNames, choices, new CacheChoiceListener(menu, choices))
				.setPositiveButton("确定", new CacheClearConfirmListener(menu, choices))
				.setNegativeButton("取消", new CancelClickListener(menu)).show();
	}
}
