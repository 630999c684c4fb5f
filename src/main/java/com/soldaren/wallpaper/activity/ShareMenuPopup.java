/*
 * Builds a wrap-content popup listing share targets over a translucent dark background. The
 * constructor keeps the title, position, picture URL and share text on package-visible fields. It
 * inflates the menu layout and fills the list with six entries through ShareMenuAdapter. Item
 * clicks go to ShareMenuItemClickListener and content touches to ShareMenuTouchListener, and both
 * are given this popup.
 */
package com.soldaren.wallpaper.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.soldaren.wallpaper.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享菜单
 */
public class ShareMenuPopup extends PopupWindow {

    View contentView;
    private ListView listView;
    /**
     * Raw list of maps, each keyed by PIC (drawable id) and TEXT (label). List positions follow
     * the order in which entries are added.
     */
    private ArrayList items = new ArrayList();
    Context context;
    /**
     * Created in the field initializer, which runs right after super(c) and before the constructor
     * body, so it receives this popup before any other field is set.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ShareMenuItemClickListener(this);
    FullScreenPicActivity activity;
    String title;
    int position;
    String shareText;
    String picUrl;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ShareMenuPopup(FullScreenPicActivity a, Context c, boolean animated,
                          String t, String picUrl, String text, int pos) {
        super(c);
        activity = a;
        context = c;
        title = t;
        position = pos;
        this.picUrl = picUrl;
        shareText = text;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(AppUtil.getResourceId("R.layout.wallpaperdd_share_menu"), null);
        // The content and list backgrounds are fully transparent, leaving the popup's own
        // background drawable to show through.
        contentView.setBackgroundColor(0x00ffffff);

        listView = (ListView) contentView.findViewById(AppUtil.getResourceId("R.id.menu_list"));
        listView.setBackgroundColor(0x00ffffff);
        listView.setDivider(this.context.getResources().getDrawable(AppUtil.getResourceId("R.drawable.wallpaperdd_share_menu_divider_color")));

        Map map = null;

        map = new HashMap();
        map.put("PIC", AppUtil.getResourceId("R.drawable.wallpaperdd_weixin_normal"));
        map.put("TEXT", "微信");
        items.add(map);

        map = new HashMap();
        map.put("PIC", AppUtil.getResourceId("R.drawable.wallpaperdd_weixin_sns_normal"));
        map.put("TEXT", "微信朋友圈");
        items.add(map);

        map = new HashMap();
        map.put("PIC", AppUtil.getResourceId("R.drawable.wallpaperdd_qq_normal"));
        map.put("TEXT", "QQ好友");
        items.add(map);

        map = new HashMap();
        map.put("PIC", AppUtil.getResourceId("R.drawable.wallpaperdd_qzone_normal"));
        map.put("TEXT", "QQ空间");
        items.add(map);

        map = new HashMap();
        map.put("PIC", AppUtil.getResourceId("R.drawable.wallpaperdd_sms_normal"));
        map.put("TEXT", "手机短信");
        items.add(map);
        
        // The last entry, at position 5, has only a TEXT key and no PIC, unlike the five before
        // it.
        map = new HashMap();
        map.put("TEXT", "分享原图");
        items.add(map);

        int layoutId = AppUtil.getResourceId("R.layout.wallpaperdd_share_menu_item");
        String[] from = {"PIC", "TEXT"};
        // from and to pair by index: PIC fills the menu_logos view and TEXT fills menu_item_text
        // in each row layout.
        int[] to = {AppUtil.getResourceId("R.id.menu_logos"), AppUtil.getResourceId("R.id.menu_item_text")};

        listView.setAdapter(new ShareMenuAdapter(this, this.context, items, layoutId, from, to));
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(itemClickListener);
        this.setContentView(contentView);

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        if (animated) {  // 需要时显示动画
            this.setAnimationStyle(AppUtil.getResourceId("R.style.wallpaperdd_menuPopupStyle"));
        }

        // The popup background is translucent black, with alpha 0xb0 out of 0xff.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        contentView.setOnTouchListener(new ShareMenuTouchListener(this));
    }
}
