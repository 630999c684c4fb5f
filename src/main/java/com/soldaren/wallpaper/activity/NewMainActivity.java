/*
 * Builds the main four-tab screen on a FragmentTabHost, pairing each icon, title and fragment
 * class by index, and wires the settings, back and banner buttons to listener objects. During
 * onCreate it also starts an ad manager. It sets the static adShownRecently flag by comparing two
 * remotely configured semicolon lists against this install's channel and version name. onResume
 * shows or hides the self-promotion banner each time the screen returns. onDestroy clears the
 * shared singletons and releases whichever ad manager useGdtAd selects, and Back simply finishes
 * with a slide animation.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.BaiduAdManager;
import com.soldaren.wallpaper.utils.GdtAdManager;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.WallpaperApi;
import com.soldaren.wallpaper.utils.WallpaperHelper;
import com.soldaren.wallpaper.utils.MainMenuPopup;
import com.umeng.analytics.MobclickAgent;

public class NewMainActivity extends FragmentActivity{
	static final String TAG = NewMainActivity.class.getSimpleName();
	
	private FragmentTabHost tabHost;
	
	/**
	 * tabIcons, tabFragments and tabTitles are parallel arrays read at the same index; the loop
	 * count comes from tabIcons, so the other two must hold at least as many entries.
	 */
	private int[] tabIcons =
			{AppUtils.getResId("R.drawable.wallpaperdd_tab_btn_homepage"),
			AppUtils.getResId("R.drawable.wallpaperdd_tab_btn_category"),
			AppUtils.getResId("R.drawable.wallpaperdd_tab_btn_search"),
			AppUtils.getResId("R.drawable.wallpaperdd_tab_btn_mypictures")
			};
	
	private Class[] tabFragments =
			{HomepageFragment.class, CategoryFragment.class, SearchFragment.class, UserListFragment.class};

	/**
	 * Public static flags shared with other classes; both are reset in every onCreate before the
	 * ad check recomputes adShownRecently.
	 */
	public static boolean useGdtAd = true; // 使用gdt广告
	public static boolean adShownRecently = false;
	String[] tabTitles = {"首页", "分类", "搜索", "我的"};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent != null){
			String source = intent.getStringExtra("start_from");
			if (source != null){
				source.equalsIgnoreCase("notif_click");
			}
		}
		
		setContentView(AppUtils.getResId("R.layout.wallpaperdd_new_main_activity"));
		
		int tabCount = tabIcons.length;
		
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; tab fragments are placed in the realtabcontent
        // container.
        tabHost.setup(this, getSupportFragmentManager(), AppUtils.getResId("R.id.realtabcontent"));
        
        tabHost.setOnTabChangedListener(new TabChangeListener(this));
        ImageButton menuBtn = (ImageButton)findViewById(AppUtils.getResId("R.id.btn_app_settings"));
        menuBtn.setOnClickListener(new MenuClickListener(this, menuBtn));

		TextView backView = (TextView)findViewById(AppUtils.getResId("R.id.wallpaperdd_back_to_ring"));
		backView.setOnClickListener(new BackClickListener(this));
        
        // Each tab gets its own freshly inflated indicator view, and its title also serves as the
        // tab's tag.
        for (int i = 0; i < tabCount; i++){
        	View tabView = LayoutInflater.from(this).inflate(AppUtils.getResId("R.layout.wallpaperdd_tab_item"), null);
          	ImageView tabIcon = (ImageView)tabView.findViewById(AppUtils.getResId("R.id.tab_button_imageview"));
        	TextView tabText = (TextView)tabView.findViewById(AppUtils.getResId("R.id.tab_button_textview"));

        	tabIcon.setImageDrawable(getResources().getDrawable(tabIcons[i]));
        	tabText.setText(tabTitles[i]);
        	
        	TabHost.TabSpec spec = tabHost.newTabSpec(tabTitles[i]).setIndicator(tabView);
            tabHost.addTab(spec, tabFragments[i], null);
        } 
        tabHost.setCurrentTab(0);

		useGdtAd = true;
		adShownRecently = false;
		if (useGdtAd){
			DDLog.info(TAG, "init gdt_ad_utils");
			GdtAdManager.getInstance(this).loadAds();
			// Both lists arrive as strings; the check below runs only when both are non-null and
			// non-empty.
			String noGdtAdChannels = MobclickAgent.getConfigParams(this, "no_gdt_ad_channel");
			String noGdtAdVersions = MobclickAgent.getConfigParams(this, "no_gdt_ad_version");
			// The label lets the split checks leave the whole check at once with break.
			noGdtAdCheck:
			if (noGdtAdChannels != null && noGdtAdChannels.length() != 0
				&& noGdtAdVersions != null && noGdtAdVersions.length() != 0){
				String[] channels = null;
				String[] versions = null;
				if (noGdtAdChannels != null){
					channels = noGdtAdChannels.split(";");
					if (channels == null){
						break noGdtAdCheck;
					}
				}
				if (noGdtAdVersions != null){
					versions = noGdtAdVersions.split(";");
					if (versions == null){
						break noGdtAdCheck;
					}
				}
				String versionName = AppUtils.getVersionName();
				String channel = AppUtils.getInstallSource();
				if (versionName != null && channel != null){
					boolean matchChannel = false;
					boolean matchVersion = false;
					
					int i = 0;
					for (i = 0; i < channels.length; i++){
						// Matching is by substring: with channels "abc;xyz" and install source
						// "abc_01", the first entry matches. An empty entry between two semicolons
						// matches any value, since every string contains the empty string.
						if (channel.contains(channels[i])){
							matchChannel = true;
							break;
						}
					}
					
					for (i = 0; i < versions.length; i++){
						if (versionName.contains(versions[i])){
							matchVersion = true;
							break;
						}
					}
					
					// The flag is set only when both a channel entry and a version entry match and
					// the first start lies under 7,200,000 ms ago (2 × 60 × 60 × 1000). A first
					// start 90 minutes ago gives 5,400,000 and sets it; 3 hours gives 10,800,000
					// and leaves it false.
					if (matchChannel && matchVersion){
						long now = System.currentTimeMillis();
						// now is passed as the fallback value; if it is returned, duration is 0
						// and falls inside the window.
						long first_start = PrefUtils.getLong2(this, "pref_first_start_time", now);
						long duration = now - first_start;
						if (duration < 2 * 60 * 60 * 1000){ // 小于2小时
							adShownRecently = true;
						}
					}
				}
			}
		} else {
			BaiduAdManager.getInstance(this).loadKeywordsAndRequest();
		}
        
        // The banner view, its install button and its dismiss button each get a listener; the
        // latter two are looked up by name through getResourceIdByName rather than getResId.
        findViewById(AppUtils.getResId("R.id.wallpaperdd_wallpaperduoduo_ad_view")).setOnClickListener(new EmptyClickListener(this));
        
        ((Button)findViewById(AppUtils.getResourceIdByName(getPackageName(), "id", "wallpaperduoduo_btn_install")))
        	.setOnClickListener(installListener);
        ((ImageButton)findViewById(AppUtils.getResourceIdByName(getPackageName(), "id", "wallpaperdd_exit_ad")))
            .setOnClickListener(exitAdListener);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		WallpaperHelper.getInstance().setContext(null);
		WallpaperDatabase.getInstance().close();
		CategoryManager.getInstance().reset();
	
		// Releases the same kind of ad manager that onCreate started, chosen by the static flag's
		// current value.
		if (useGdtAd){
			GdtAdManager.getInstance(this).release();
		} else {
			BaiduAdManager.getInstance(this).release();
		}
		
		// The process is left running here, so any static state not cleared above carries over to
		// a later launch in the same process.
		WallpaperApi.downloadedIds = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// overridePendingTransition follows finish so the slide pair applies to this exit.
			this.finish();
			overridePendingTransition(
					android.R.anim.slide_in_left,
					AppUtils.getResId("R.anim.wallpaperdd_mainactivity_slide_out_of_left"));
		} else if (keyCode == KeyEvent.KEYCODE_MENU){
			MainMenuPopup menuPopup = new MainMenuPopup(this, true);
			menuPopup.showAtLocation((View) findViewById(AppUtils.getResId("R.id.new_root_window")), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPostResume(){
		super.onPostResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		if (intent != null){
			String source = intent.getStringExtra("start_from");
			if (source != null){
				source.equalsIgnoreCase("notif_click");
			}
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		
		View adView = findViewById(AppUtils.getResId("R.id.wallpaperdd_wallpaperduoduo_ad_view"));
		// Checked on every resume, so installing the package while away hides the banner on
		// return; once adDismissed is true the banner stays hidden for this instance.
		if (AppUtils.isPackageInstalled("com.soldaren.wallpaper") || adDismissed){
			adView.setVisibility(View.GONE);
		} else {
			adView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts false for every new instance; in this class it is only read, in onResume.
	 */
	boolean adDismissed = false;
	private View.OnClickListener exitAdListener = new ExitAdClickListener(this);
	
	private View.OnClickListener installListener = new InstallDialogOpener(this);
}
