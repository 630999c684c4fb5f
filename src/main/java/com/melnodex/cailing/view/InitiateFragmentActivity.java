/*
 * The app's main screen. onCreate only records the activity in GlobalState, reads saved user prefs
 * and hands a handler to ConfigManager, then posts an InitRunnable to run 10 ms later. init sets
 * the layout and either builds the screen at once or first asks the user to pick a mobile carrier.
 * Once the screen is built, a header RadioGroup switches between three panes: the main tab pager,
 * the user's own tab pager with its account panel, and a search fragment added on first use. The
 * menu and back key go through PlayerHelper, and the account panel views are inflated once and
 * reused.
 */
package com.melnodex.cailing.view;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.melnodex.cailing.R;
import com.melnodex.cailing.core.AppContext;
import com.melnodex.cailing.core.PlayerHelper;
import com.melnodex.cailing.fragment.AudioListBaseFragment;
import com.melnodex.cailing.fragment.SearchFragment;
import com.melnodex.cailing.manager.ConfigManager;
import com.melnodex.cailing.manager.NightModeManager;
import com.melnodex.cailing.media.MediaSupport;
import com.melnodex.cailing.startup.StartupManager;
import com.melnodex.modules.ModuleRegistry;
import app.util.log.Logger;
import com.melnodex.cailing.util.GlobalState;
import com.melnodex.cailing.util.NetworkUtil;
import com.melnodex.cailing.util.PagerSlidingTabStrip;
import com.melnodex.cailing.util.PrefUtil;
import com.melnodex.cailing.util.ResUtil;
import com.melnodex.cailing.util.ThemeUtil;
import com.melnodex.cailing.util.TipText;
import com.melnodex.cailing.util.TipUtil;
import app.observer.ObserverType;
import com.melnodex.callbacks.DownloadStateObserver;
import app.observer.ObserverHub;
import com.melnodex.cailing.util.sdk.AppInit;
import com.melnodex.cailing.util.sdk.SdkManager;

import java.util.List;

public class InitiateFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Created in onCreate and handed to ConfigManager before any other setup.
     */
    private Handler mainHandler;
    /** 最热最新主界面PagerSlidingTabStrip */
    private PagerSlidingTabStrip tabs;
    /** 我的彩铃PagerSlidingTabStrip */
    private PagerSlidingTabStrip myTabs;
    /** 最热最新主界面ViewPager */
    private ViewPager pager;
    /** 我的彩铃ViewPager */
    private ViewPager myPager;
    /** 最火最新ViewPager Adapter */
    private MainPagerAdapter pagerAdapter;
    /** 我的彩铃Adapter */
    private MyPagerAdapter myPagerAdapter;
    /** 搜索Fragment */
    private SearchFragment searchFragment;
    
    private PlayerHelper playerHelper;

    Bundle savedState;
    
    TipUtil.Carrier carrier = TipUtil.Carrier.CM;
    
    private Handler uiHandler = new UiHandler(this);
    
    com.umeng.a.d umengListener = new UmengListener(this);
    
    /**
     * Registered for login-state changes in initMain and unregistered with this same instance in
     * onDestroy.
     */
    private DownloadStateObserver loginStateListener = new LoginStateListener(this);
    
    /**
     * The account panel area. It is shown only in the my-ring pane and only when the user centre
     * is enabled; it is hidden in the other two panes.
     */
    RelativeLayout userLayout;
    /** 背光调节量 */
  	private int screenBrightness;
  	/** 推送 */
    private com.umeng.message.e pushAgent;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // A static reference that SplashActivity checks so it can jump straight here instead of
        // waiting out its splash delay.
        GlobalState.MainActivity = this;
        AppInit.init(this);
        // Both values fall back to -1 when nothing has been saved under their keys.
        TipText.global_sex = PrefUtil.getInt("global_sex", -1);// 性别
		TipText.global_grade = PrefUtil.getInt("global_grade", -1);// 年龄
        mainHandler = new MainHandler(this);
        ConfigManager.getInstance().setHandler(mainHandler);
        
        // 10ms后执行init
        new Handler().postDelayed(new InitRunnable(this), 10);
    }
    
    /**
     * setContentView must come before either branch below, because every findViewById in initMain
     * and in the header lookups depends on it.
     */
    private void init(Bundle savedInstanceState) {
        pushAgent = com.umeng.message.e.a(this);
        pushAgent.g();
        pushAgent.a();
        ConfigManager.getInstance();
        
        Logger.debug("InitiateFragmentActivity", "onCreate(Bundle savedInstanceState)");
        setContentView(R.layout.activity_main);

        // Without a stored carrier, the screen is not built by this method; the carrier dialog is
        // shown instead.
        if (TipUtil.isCarrierSet()) {
            initMain(savedInstanceState);
        } else {
            showCarrierDialog(savedInstanceState);
        }
    }
	
	/**
	 * Builds the screen and assumes the content view is already set. pager, tabs, playerHelper and
	 * userLayout are assigned only here, so the menu, key and header handlers depend on this
	 * having run.
	 */
	final void initMain(Bundle savedInstanceState) {
        // 个人中心显示
        userLayout = (RelativeLayout) findViewById(R.id.user_layout);
        ModuleRegistry.getUserInfoMgr(); // 用户模块初始化时恢复登录状态并校验会员
        userLayout.setOnClickListener(new UserLayoutClickListener(this));
          // ViewPager
        final FragmentManager fm = getSupportFragmentManager();
        // 最热最新主界面ViewPager
        pagerAdapter = new MainPagerAdapter(fm);
        // 我的彩铃
        myPagerAdapter = new MyPagerAdapter(fm);
        pagerAdapter.getItem(1);
        
        ((RadioGroup) findViewById(R.id.app_header)).setOnCheckedChangeListener(this);
        
        // 最热最新
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        // These casts require hot_pager and my_pager to be FixViewPager in the layout. Otherwise a
        // ClassCastException stops the build.
        pager = (FixViewPager) findViewById(R.id.hot_pager);
        pager.setAdapter(pagerAdapter);
        tabs.setViewPager(pager);
        // Only the main pager reports page changes to this activity, so swiping the my-ring pager
        // never calls refreshFragments.
        tabs.setOnPageChangeListener(this);
        // 我的彩铃
        myTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_mine);
        myPager = (FixViewPager) findViewById(R.id.my_pager);
        myPager.setAdapter(myPagerAdapter);
        myTabs.setViewPager(myPager);
        
        pager.setCurrentItem(0);
        
        // A pending push action is checked here once the header exists, and again on every
        // onStart.
        if(GlobalState.PushAction != "") {
        	handlePushAction();
        }
        
        // In non-debug builds, each of the two values read below overrides TipText.URL_PREFIX or
        // TipText.SHOP_URL, but only when the value is not empty.
        if (!Logger.enabled) {
            ThemeUtil.apply(this);
            com.umeng.analytics.a_2.b(true);
            com.umeng.analytics.a_2.a(false);
            com.umeng.analytics.a_2.c(this);
            String dns = com.umeng.analytics.a_2.c(this, "DNS");
            if (!dns.equals("")) {
                TipText.URL_PREFIX = dns;
            }
            String url = com.umeng.analytics.a_2.c(this, "taobaourl");
            if (!url.equals("")) {
                TipText.SHOP_URL = url;
            }
        }
        // 初始化ResUtil
        ResUtil.init(this);

        initExtras();

        if (TipUtil.isSdcardAvailable() == false) {
            TipUtil.showTip(TipText.TIP_NO_SDCARD_PLAY);
        }

        if (NetworkUtil.isNetworkAvailable() == false) {
            TipUtil.showToast(TipText.TIP_NO_NETWORD);
        }

        // 支持媒体数据检测
        if (PrefUtil.getInt("sp_support_media", -1) == -1) {
            // Reached only while no value is stored under sp_support_media; -1 is the default for
            // a missing key.
            MediaSupport.detect(this);
        }

        TipText.SUPPORT_BITRATE = PrefUtil.getString("sp_support_bitrate");
        TipText.SUPPORT_FORMAT = PrefUtil.getString("sp_support_format");

        // On miui, the stored format is replaced with "mp3" on every build, while the bitrate
        // stays as stored.
        if (ResUtil.SYSTEM_NAME.equals("miui")) { // XiaoMI, 暂只支持MP3
            TipText.SUPPORT_FORMAT = "mp3";
        }

        // Receives the saved state. This is the only place playerHelper is assigned.
        playerHelper = new PlayerHelper(this, savedInstanceState);
        AppContext.getInstance().init();
        
        createShortcut();
        
        Logger.debug("InitiateFragmentActivity", "DEVICE_ID = " + ResUtil.DEVICE_ID + "; VERSION_CODE = " + ResUtil.VERSION_CODE + "; VERSION_NAME = " + ResUtil.VERSION_NAME + "; INSTALL_SOURCE = " + ResUtil.INSTALL_SOURCE);

        //微信注册appid
        com.tencent.mm.sdk.openapi.d.a(this, null).a("YOUR_WECHAT_APP_ID");
        
        SdkManager.init(getApplicationContext());
        
        // Catching Throwable means any error from the carrier SDK, not only exceptions, still lets
        // the rest of initMain run. The SdkManager callback is set whether or not that call
        // succeeded.
        if (TipUtil.isCmcc()) {
            try {
                InitCmmInterface.initSDK(this);
            } catch(Throwable e) {
                e.printStackTrace();
            }
            SdkManager.getInstance().setInitCallback(new SdkInitCallback(this));
        }

        StartupManager.getInstance();

        // 监听登录状态
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, loginStateListener);

        // 打开次数加一
        PrefUtil.putInt("cailingDD_first", PrefUtil.getInt("cailingDD_first", 0) + 1);
    }
    
    /**
     * The dialog cannot be cancelled, so the confirm button is the only way out. Index 0 starts
     * checked, and the indices the listener receives follow the order of carrierTemp.
     */
    private void showCarrierDialog(Bundle savedInstanceState) {
        final String[] carrierTemp = { "中国移动", "中国电信", "中国联通"};

        new AlertDialog.Builder(this).setTitle("请选择您的运营商")
                .setCancelable(false)
                .setSingleChoiceItems(carrierTemp, 0, new CarrierSelectListener(this))
                .setPositiveButton("确定", new CarrierConfirmListener(this, savedInstanceState))
                .show(); 
    }

    private void initExtras() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before the delayed init, so on first launch the layout is not set yet. In
        // that case the header lookup in handlePushAction returns null and nothing happens.
        if(GlobalState.PushAction != "") {
        	// 处理PushAction
        	handlePushAction();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        com.umeng.a.c.a(true);
        com.umeng.a.c.b(true);
        com.umeng.a.c.a((com.umeng.a.d) null);
        com.umeng.a.c.a((com.umeng.a.b) null);
        com.umeng.a.c.a((com.umeng.a.a_2) null);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 3 (settings), 1 (night/day toggle) and 4 (exit) must match
        // onOptionsItemSelected and onPrepareOptionsMenu. The toggle's label names the mode it
        // will switch to.
        menu.add(0, 3, 0, R.string.opt_menu_settings).setIcon(R.drawable.opt_menu_settings);
        if (PrefUtil.getBoolean("sp_night_model", false) == true) {
            menu.add(0, 1, 0, R.string.opt_menu_daymode).setIcon(R.drawable.opt_menu_daymode);
        } else {
            menu.add(0, 1, 0, R.string.opt_menu_nightmode).setIcon(R.drawable.opt_menu_nightmode);
        }
        menu.add(0, 4, 0, R.string.opt_menu_exit).setIcon(R.drawable.opt_menu_exit);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false stops the menu from showing while PlayerHelper disables it. Otherwise
        // the toggle label is re-read from sp_night_model each time, because the mode may have
        // changed since the menu was created.
        if (playerHelper.isMenuDisabled()) {
            return false;
        } else {
            MenuItem nightModeItem = menu.findItem(1);
            if (PrefUtil.getBoolean("sp_night_model", false) == true) {
                nightModeItem.setTitle(R.string.opt_menu_daymode);
                nightModeItem.setIcon(R.drawable.opt_menu_daymode);
            } else {
                nightModeItem.setTitle(R.string.opt_menu_nightmode);
                nightModeItem.setIcon(R.drawable.opt_menu_nightmode);
            }
            return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case 1: {
            // Toggles against the stored preference, not against whether the overlay is currently
            // visible.
            boolean nightMode = PrefUtil.getBoolean("sp_night_model", false);
            setNightMode(!nightMode);
            break;
        }
        // No item added in onCreateOptionsMenu uses id 2.
        case 2:
            break;
        case 3:
            if (playerHelper != null) {
                playerHelper.openSettings();
            }
            break;
        case 4:
            AppContext.getInstance().exit(true);
            break;
        default:
            result = super.onContextItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys always adjust the music stream and show the system volume UI. Back goes
        // to PlayerHelper and the search key is swallowed, and all these cases return true so
        // default handling does not run. If anything throws, for example a call on playerHelper
        // before initMain, the key falls back to the default handling.
        boolean result = true;
        try {
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_BACK:
                playerHelper.onBackPressed();
                break;
            case KeyEvent.KEYCODE_SEARCH: // 屏蔽搜索键
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
            }
        } catch (Exception e) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        AppContext.getInstance().onResume();
         // The theme is applied on every resume, not only when the screen is built.
         ThemeUtil.apply(this);
        com.umeng.analytics.a_2.b(this);
        com.umeng.analytics.a_2.a("Main");
    }
    
    private void handlePushAction() {
    	// Only actions starting with "search" are acted on. Checking radioSearch fires
    	// onCheckedChanged, which adds the search fragment and shows its pane.
    	if(GlobalState.PushAction.startsWith("search")) {
    		RadioGroup main = (RadioGroup) findViewById(R.id.app_header);
            if(main != null) {
            	main.check(R.id.radioSearch);
            }
    	}
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (!Logger.enabled) {
            com.umeng.analytics.a_2.b("Main");
            com.umeng.analytics.a_2.a(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InitCmmInterface.exitApp();
        AppContext.getInstance().onDestroy();
        // Must pass the same listener instance that initMain registered.
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, loginStateListener);
        if (GlobalState.MainActivity == this) {
            GlobalState.MainActivity = null;
        }
    }

    private void createShortcut() {
        try {
            // Creation is gated twice, by the stored flag and by a launcher query. The flag is
            // written only after the broadcast is sent, so when the shortcut is found to exist the
            // query repeats on later builds. Any failure is ignored and leaves the flag unset.
            if (PrefUtil.getBoolean("created_shortcut", false) == false) {
                if (hasShortcut() == false) {
                    Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name)); // 快捷方式的标题
                    intent.putExtra("duplicate", false); // 不允许重复创建
                    Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.app_logo);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
                    Intent appIntent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, appIntent); // 设置快捷方式的Intent
                    sendBroadcast(intent);
                    PrefUtil.putBoolean("created_shortcut", true);
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean hasShortcut() {
        // Starts true, so an exception during the query reports the shortcut as present and no
        // broadcast is sent. It becomes false only when the query returns no cursor or no rows
        // matching the app name.
        boolean exist = true;
        try {
            ContentResolver cr = getContentResolver();
            Uri CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
            Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?", new String[] { getString(R.string.app_name) }, null);
            try {
                if (c != null && c.getCount() > 0) {
                    return true;
                } else {
                    exist = false;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e) {
        }
        return exist;
    }

    /**
     * 设置白天/夜间模式
     * 
     * @param on
     */
    public void setNightMode(boolean on) {
    	LinearLayout nightmodel = (LinearLayout)findViewById(R.id.night_model);
    	// The overlay alpha is brightness minus 60, or the brightness itself when it is below 60.
    	// So brightness 200 gives alpha 140, 60 gives 0, and 40 gives 40. Turning night mode off
    	// only hides the overlay, because screen brightness itself is never changed here.
    	if (on) {
            screenBrightness = getScreenBrightness(this);// 获得当前屏幕亮度值
			int n = screenBrightness - 60;
			if (screenBrightness < 60) {
				n = screenBrightness;
			}
    		findViewById(R.id.night_model).setVisibility(View.VISIBLE);
    		nightmodel.getBackground().setAlpha(n);// 设置透明度
    		NightModeManager.getInstance().setNightMode(true);
    	} else {
    		findViewById(R.id.night_model).setVisibility(View.GONE);
    		NightModeManager.getInstance().setNightMode(false);
    	}
    }
    
    /**
	 * 获得屏幕亮度
	 * @param activity
	 * @return
	 */
	public static int getScreenBrightness(FragmentActivity activity) {
		// Returns 0 when the system setting cannot be found.
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		return nowBrightnessValue;
	}

    @Override
    public void finish() {
        super.finish();
        // After finishing, the whole task is also sent to the background.
        moveTaskToBack(true);
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    	// 切换页面后，刷新列表
    	refreshFragments(position);
    }
    
    /**
     * Fragments of both pagers and the search fragment share this manager, so any fragment whose
     * "position" argument equals the selected index is refreshed. A position of -1 instead
     * refreshes fragments whose user-visible hint is set. Only AudioListBaseFragment subclasses
     * are refreshed.
     */
    private void refreshFragments(int position) {
        final FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            List<Fragment> fs = fm.getFragments();
            if (fs != null) {
                int i = 0;
                for (i=0; i<fs.size(); i++) {
                    Fragment f = fs.get(i);
                    // getFragments can hold null slots, and they are skipped.
                    if (f == null) continue;
                    
                    boolean mSelect = false;
                    // 获取fragment的position
                    Bundle data = f.getArguments();
                    if (data != null) {
                        Integer pos = (Integer) data.get("position");
                        mSelect = (pos == null) ? false : pos.equals(position);
                    }
                    if ((position == -1 && f.getUserVisibleHint()) || mSelect) { // 不同更新逻辑
                        if (f instanceof AudioListBaseFragment) {
                            ((AudioListBaseFragment)f).refreshIfConfigChanged();
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /** 顶部选择单选按钮组 */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The user panel is shown here only when the user centre is enabled, but both other
        // branches always hide it.
        if (checkedId == R.id.radioMyRing) {
            if (TipUtil.isUserCenterEnabled()) {
            	userLayout.setVisibility(View.VISIBLE);
            }
            tabs.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            myTabs.setVisibility(View.VISIBLE);
            myPager.setVisibility(View.VISIBLE);
            findViewById(R.id.search_pager).setVisibility(View.GONE);
        } else if(checkedId == R.id.radioHotRing){
            userLayout.setVisibility(View.GONE);
            tabs.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
            myTabs.setVisibility(View.GONE);
            myPager.setVisibility(View.GONE);
            findViewById(R.id.search_pager).setVisibility(View.GONE);
        } else { // 搜索
        	// Any id other than the two above, including radioSearch, lands here.
        	userLayout.setVisibility(View.GONE);
        	tabs.setVisibility(View.GONE);
        	pager.setVisibility(View.GONE);
        	myTabs.setVisibility(View.GONE);
        	myPager.setVisibility(View.GONE);
            addSearchFragment();
            findViewById(R.id.search_pager).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     *  搜索页面处理
     */
    private void addSearchFragment() {
        // The fragment is created and added only once; later selections just make its container
        // visible again. commit is asynchronous, so the container may become visible before the
        // fragment is attached.
        if (searchFragment == null) {
            Bundle bundle = new Bundle();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            bundle.putInt("method", 102);
            bundle.putString("title", "搜索");
            searchFragment = new SearchFragment();
            searchFragment.setArguments(bundle);
            ft.add(R.id.search_pager, searchFragment);
            ft.commit();
        }
    }
    
    
    /**
     * Adding to the back stack lets back pop the replacement. commitAllowingStateLoss lets the
     * change run after state is saved, but the change is then lost if the activity is recreated.
     */
    public void replaceFragment(int layoutId, Fragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(layoutId, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }
    
    private RelativeLayout noLoginLayout;
    private RelativeLayout loginLayout;
    private RelativeLayout vipLayout;
    private RelativeLayout waitingLayout;
    /** 用户登录面板显示 */
    final View getNoLoginView() {
        // Inflated once with no parent. Each call attaches a new click listener, replacing the
        // previous one.
        if (noLoginLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            noLoginLayout = (RelativeLayout) inflater.inflate(R.layout.layout_userinfo_no_login, null);
        }
        Button login = (Button) noLoginLayout.findViewById(R.id.login);
        login.setOnClickListener(new LoginClickListener(this));
        return noLoginLayout;
    }
    
    /**
     * Cached like the other panels. The user name is re-read and set on every call, and a new VIP
     * click listener is attached each time.
     */
    final View getLoginView() {
        if (loginLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            loginLayout = (RelativeLayout) inflater.inflate(R.layout.layout_userinfo_login, null);
        }
        // 用户登录显示
        String userName = ModuleRegistry.getUserInfoMgr().getUserInfo().getAvatarUrl();
        TextView userNameTitle = (TextView)loginLayout.findViewById(R.id.user_name);

        ((TextView)loginLayout.findViewById(R.id.user_name)).setText(userName);
        Button vip = (Button) loginLayout.findViewById(R.id.open_vip);
        vip.setOnClickListener(new VipClickListener(this));
        return loginLayout;
    }
    
    final View getWaitingView() {
        // Cached like the other panels, but nothing in it is updated per call.
        if (waitingLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            waitingLayout = (RelativeLayout) inflater.inflate(R.layout.layout_userinfo_login_waiting, null);
        }
        return waitingLayout;
    }
    
    final View getVipView() {

    	if (vipLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            vipLayout = (RelativeLayout) inflater.inflate(R.layout.layout_userinfo_login_vip, null);
        }
        
        // The head image and the user name are reset on every call.
        ImageView userHead = (ImageView) vipLayout.findViewById(R.id.user_head);
        userHead.setImageResource(R.drawable.vip_headpic_small);
        
        String userName = ModuleRegistry.getUserInfoMgr().getUserInfo().getAvatarUrl();
        ((TextView)vipLayout.findViewById(R.id.user_name)).setText(userName);
        return vipLayout;
    }
    
}
