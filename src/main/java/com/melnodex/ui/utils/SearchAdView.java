/*
 * Builds and drives a search-result header that advertises one app. The constructor inflates the
 * layout and wires the install button. bindAd fills in the name, description and icon.
 * setHeaderVisible shows or hides the header, and always hides it for VIP users. bindAd must run
 * before the button can be clicked, since the click handler reads ad.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnodex.ad.cache.SearchAdData.SearchAdItem;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.util.DownloadManager2;
import com.melnodex.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SearchAdView {
	private RelativeLayout headerLayout;
    private Context context;

	private View view;
    
    private TextView appNameView;
    private TextView descView;
    private Button installButton;
    private SearchAdItem ad;
    private ImageView adIcon;

    public SearchAdView(Context ctx) {
        this.context = ctx;
        initViews();
    }

    private void initViews() {
        view = LayoutInflater.from(context).inflate(
                R.layout.listitem_header_search_ad, null, false);
        
        headerLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
        appNameView = (TextView) view.findViewById(R.id.app_name);
        descView = (TextView) view.findViewById(R.id.des);
        adIcon = (ImageView) view.findViewById(R.id.ad_icon);
        installButton = (Button) view.findViewById(R.id.btn_install);

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开始下载
                ToastUtil.show("开始下载\"" + ad.appName + "\"");
                // The download starts in immediate install mode, using the application context
                // rather than the view's.
                DownloadManager2.getInstance(RingDDApp.getContext()).startDownload(ad.downloadUrl, ad.appName,
                        DownloadManager2.InstallMode.immediatelly, true);

                HashMap<String, String> map = new HashMap<String, String>();
                // The analytics event carries the app name, so clicks can be counted per app.
                map.put("app", ad.appName);
                MobclickAgent.onEvent(RingDDApp.getContext(), "CLICK_SEARCH_AD_DOWN", map);
            }
        });
    }
    
    public View getView() {
    	return view;
    }
    
    public void setHeaderVisible(boolean onVisible) {
    	// VIP users never see the header, whatever onVisible says.
    	if(ModuleRegistry.getUserInfoMgr().isVip()) {
            headerLayout.setVisibility(View.GONE);
        } else {
        	headerLayout.setVisibility(onVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void bindAd(SearchAdItem ad) {
        this.ad = ad;
        appNameView.setText(ad.appName);
        descView.setText(ad.description);
        
        // These two package names use bundled logos, and all others load iconUrl. packageName must
        // not be null.
        if (ad.packageName.equals("com.melnodex.child.story")) {
            adIcon.setImageResource(R.drawable.child_story_logo);
        } else if (ad.packageName.equals("com.soldaren.wallpaper")) {
            adIcon.setImageResource(R.drawable.wallpaper_logo);
        }else {
        	ImageLoader.getInstance().displayImage(ad.iconUrl, adIcon, ImageOptions.getInstance().getDefaultIconOptions());//icon
        }
    }
}
