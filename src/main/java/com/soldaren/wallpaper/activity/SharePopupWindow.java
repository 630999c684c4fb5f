/*
 * Builds a popup menu of share targets for a picture in FullScreenPicActivity. The constructor
 * stores the file path, list position, share text and URL in package-visible fields, inflates the
 * menu layout and fills a ListView through MenuAdapter with six rows. It then wires
 * ShareItemClickListener and MenuTouchListener, both of which receive this window.
 */
package com.soldaren.wallpaper.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.soldaren.wallpaper.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SharePopupWindow extends PopupWindow {

	/** The content view. */
	View contentView;
	
	/**
	 * Each entry is a map with keys PIC and TEXT, which the adapter matches to the logo and text
	 * views, and the order of insertion sets each row's position.
	 */
	private ArrayList shareItems = new ArrayList();
	/**
	 * Built during field initialization, after super(context) but before the constructor assigns
	 * activity and the other fields.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new ShareItemClickListener(this);
	
	FullScreenPicActivity activity;
	// 显示的图片文件名和索引
	String imagePath;
	/**
	 * Position of the shown picture, taken from the constructor's position argument.
	 */
	int index;

	String shareText;
	String shareUrl;
	
	/** The context. */
	Context context;
	private ListView menuList;

	/**
	 * Instantiates a new popup window.
	 *
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public SharePopupWindow(FullScreenPicActivity activity, Context context, boolean showAnimation, String filename, String text, String url, int position) {
		super(context);
		
		this.activity = activity;
		this.context = context;
		imagePath = filename;
		index = position;
		shareText = text;
		shareUrl = url;
		
		//
		// 加载菜单布局文件
		//
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				AppUtils.getResId("R.layout.wallpaperdd_share_menu"), null);
		// 去除背景色
		contentView.setBackgroundColor(0x00ffffff);

		// 创建菜单列表
		menuList = (ListView) contentView.findViewById(AppUtils.getResId("R.id.menu_list"));
		// 去除背景色
		menuList.setBackgroundColor(0x00ffffff);
		// 设置列表项目间的分隔条
		menuList.setDivider(this.context.getResources().getDrawable(
				AppUtils.getResId("R.drawable.wallpaperdd_share_menu_divider_color")));

		// Each row gets a new HashMap; reusing one map would make every row show the last values
		// put into it.
		Map<String, Object> map;

		// 添加微信好友项
		map = new HashMap<String, Object>();
		map.put("PIC", AppUtils.getResId("R.drawable.wallpaperdd_weixin_normal"));
		map.put("TEXT", "微信");
		shareItems.add(map);

		// 添加微信朋友圈项
		map = new HashMap<String, Object>();
		map.put("PIC", AppUtils.getResId("R.drawable.wallpaperdd_weixin_sns_normal"));
		map.put("TEXT", "微信朋友圈");
		shareItems.add(map);
		
		// 添加QQ好友
		map = new HashMap<String, Object>();
		map.put("PIC", AppUtils.getResId("R.drawable.wallpaperdd_qq_normal"));
		map.put("TEXT", "QQ好友");
		shareItems.add(map);
		
		// 添加QQ空间
		map = new HashMap<String, Object>();
		map.put("PIC", AppUtils.getResId("R.drawable.wallpaperdd_qzone_normal"));
		map.put("TEXT", "QQ空间");
		shareItems.add(map);
		
		// 添加短信
		map = new HashMap<String, Object>();
		map.put("PIC", AppUtils.getResId("R.drawable.wallpaperdd_sms_normal"));
		map.put("TEXT", "手机短信");
		shareItems.add(map);

		// 添加分享原图
		map = new HashMap<String, Object>();
		// This original-picture row has no PIC entry, unlike the five rows above it.
		map.put("TEXT", "分享原图");
		shareItems.add(map);

		// 创建SimpleAdapter
		SimpleAdapter adapter = new MenuAdapter(this, context,
				shareItems,
				AppUtils.getResId("R.layout.wallpaperdd_share_menu_item"), new String[] { "PIC", "TEXT" },
				new int[] { AppUtils.getResId("R.id.menu_logos"), AppUtils.getResId("R.id.menu_item_text") });
		menuList.setAdapter(adapter);

		// 响应点击事件
		menuList.setItemsCanFocus(false);
		// With item focus disabled, row children don't take focus, so clicks reach the item
		// listener; multiple choice mode makes the ListView track a checked state per row.
		menuList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		menuList.setOnItemClickListener(itemClickListener);

		// 设置弹出窗体的View
		setContentView(contentView);

		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// The animation style is applied only when the caller asks for it.
		if (showAnimation) {
			// 设置弹出窗体动画效果
			this.setAnimationStyle(AppUtils.getResId("R.style.wallpaperdd_menuPopupStyle"));
		}
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// The popup is focusable and has a non-null background, so a back press or a touch outside
		// it can close it.
		this.setBackgroundDrawable(dw);
		//
		contentView.setOnTouchListener(new MenuTouchListener(this));
		
	}
}
