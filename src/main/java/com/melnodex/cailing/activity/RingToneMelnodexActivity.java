/*
 * Hosts the app's main screen, where a bottom radio bar switches a SceneContainer between four
 * scenes (home, category, my ringtones, more) and this class sets the shared header buttons, title
 * and ad banner for each one. onCreate wires things up in a fixed order: network detection and
 * singleton helpers, then the views, the ad container and the three scenes built at once, then a
 * PlayerService that is both started and bound, then five ObserverHub listeners that onDestroy
 * detaches again. Push and shortcut intents, update checks, cache clearing and the periodic banner
 * refresh all go through eventHandler as numbered messages, so the UI work runs on the main
 * thread. A static instance field gives other code the live activity.
 */
package com.melnodex.cailing.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import app.ring.message.listener.AppExitListener;
import com.melnodex.callbacks.FavoriteObserver;
import app.ring.message.listener.MakeRingListener;
import com.melnodex.callbacks.VolumeObserver;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.ErrorObserver;

import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.duonewslib.receiver.DownloadCompleteReceiver;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.adwall.SoftwareStorePanel;
import com.melnodex.ui.category.CategorySwitcher;
import com.melnodex.ui.home.MelnodexAdContainer;
import com.melnodex.ui.home.HomepageScene;
import com.melnodex.ui.home.MusicAlbumActivity;
import com.melnodex.ui.makering.MakeRingActivity;
import com.melnodex.ui.mine.MyRingtoneScene;
import com.melnodex.ui.search.SearchActivity;
import com.melnodex.ui.settings.MenuPopup;
import com.melnodex.ui.settings.QuitAdDialog;
import com.melnodex.ui.utils.BaseFragmentActivity;
import com.melnodex.ui.utils.SceneContainer;
import com.melnodex.util.AdUtils;
import com.melnodex.util.AppState;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DownloadManager;
import com.melnodex.util.ServerHost;
import com.melnodex.util.IntParser;
import com.melnodex.util.StringUtils;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.SetRingTone;
import com.melnodex.util.ThreadPoolUtils;
import com.melnodex.util.UpdateTask;
import com.melnodex.util.cache.CailingIdHelper;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.melnodex.util.cmcc.DataLoader;
import com.melnodex.util.cmcc.DualSimUtils;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;
import com.melnodex.util.widget.WebViewActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.Random;

public class RingToneMelnodexActivity extends BaseFragmentActivity implements CategorySwitcher.CategoryChangeListener, View.OnClickListener {
    private static final String TAG = RingToneMelnodexActivity.class.getSimpleName();
    /** The manifest's signature permission: only this app may send the start ad's install broadcast. */
    public static final String INSTALL_PERMISSION = "com.melnodex.cailing.permission.INSTALL_FROM_START_AD";
    /**
     * Preference keys end with the channel version from DeviceInfo, so each channel version keeps
     * its own values.
     */
    private static final String userClickAdTag = "user_click_ad:" + DeviceInfo.getChannelVersion();
    /**
     * Key for the launch counter that onCreate raises on every creation.
     */
    private static final String startTimeTag = "start_time:" + DeviceInfo.getChannelVersion();
    private static final String userClickAdTimeTag = "user_click_ad_time:" + DeviceInfo.getChannelVersion();
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
     * getInstance returns null once that instance is destroyed.
     */
    private static RingToneMelnodexActivity instance;
    private HomepageScene homePage;
    private CategorySwitcher categoryPage;
    private MyRingtoneScene myRingtonePage;
    private SoftwareStorePanel adWallPage;
    private SceneContainer sceneContainer;
    private RadioButton homeRadio, myRingRadio, moreRadio;
    /**
     * Static, so checkForUpdate does its work at most once per process, even when the activity is
     * created again.
     */
    private static boolean updateChecked = false;
    private InstallReceiver installReceiver;

    /**
     * Chooses which string resource setHeaderTitle puts into the header title.
     */
    public enum HeaderType {
        HEADER_HOMEPAGE,
        HEADER_CATEGORY,
        HEADER_MY_RINGTONE,
        HEADER_MORE_OPTIONS,
        HEADER_MELNODEX_FAMILY,
        HEADER_USER_FEEDBACK,
        HEADER_ABOUT_INFO,
        HEADER_SEARCH,
        HEADER_UMENG_AD
    }

    /**
     * Id of the visible tab: 0 home, 1 category, 3 my ringtones, 4 more, and -1 before the first
     * showHomePage. These ids differ from the scene indices given to sceneContainer (2 is my
     * ringtones, 3 is more), and this is the value the OBSERVER_SCENE broadcast carries.
     */
    private int currentTab = -1;

    private RelativeLayout contentLayout;
    private ImageButton backButton;
    private RelativeLayout headerLayout;
    private TextView headerTitle;
    private TextView makeRingText;
    private LinearLayout searchContainer;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private Button musicAlbumButton;
    private ImageView musicAlbumIcon;
    private Drawable moreIcon;

    /**
     * True from bindService in onCreate until the first unbind, so releasePlayer and onDestroy
     * never both call unbindService.
     */
    private boolean serviceBound;
    /**
     * Filled in by playerConnection only once the bind completes, so it is still null during
     * onCreate; the handler and onClick check it for null before use.
     */
    private PlayerService playerService;

    /**
     * Created by clearCacheInBackground and cancelled when message 1130 arrives.
     */
    private ProgressDialog progressDialog;
    private DownloadCompleteReceiver downloadReceiver;
    private MelnodexAdContainer adContainer;
    /**
     * VIP state read once from AppState at creation; every branch that shows the banner needs it
     * to be false.
     */
    private boolean isMember;

    /**
     * Runs after a ring has been made: builds the my-ringtone scene if it does not exist yet, then
     * brings up its tab.
     */
    private MakeRingListener makeRingObserver = new MakeRingListener() {
        @Override
        public void onRingMade() {
            if (myRingtonePage == null) {
                myRingtonePage = new MyRingtoneScene(RingToneMelnodexActivity.this);
                myRingtonePage.initScene();
            }
            // performClick switches the bottom bar the way a user tap would, before the inner tab
            // with index 2 is selected.
            myRingRadio.performClick();
            myRingtonePage.selectTab(2);
        }
    };

    private FavoriteObserver configObserver = new FavoriteObserver() {
        @Override
        public void onFavoriteChanged(boolean isKeyChange) {
            // Only a key change in the config event triggers the one-time update check.
            if (isKeyChange)
                checkForUpdate();
        }
    };

    /**
     * Only onDownloadFailed acts. It restores the banner under the same rules as the non-VIP
     * branch of vipObserver and resets the tab icon to its default.
     */
    private DownloadStateObserver userCenterObserver = new DownloadStateObserver() {
        @Override
        public void onDownloadFailed(int loginType) {
            // The banner stays hidden on scene 2 (my ringtones) and for members.
            if (AdUtils.canShowAdNow() && (sceneContainer.getCurrentScene() != 2) && !isMember)
                adContainer.setVisibility(View.VISIBLE);
            myRingRadio.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(2131230941), null, null);
        }

        @Override
        public void onDownloadState(int loginType) {

        }

        @Override
        public void onDownloadFinished(int platform, boolean success, String message, String data) {

        }
    };

    /**
     * On a status change, VIP users lose the banner and get the alternate my-ringtone icon. Other
     * users get the banner back unless they are on scene 2 or are members, and they get the
     * default icon.
     */
    private ErrorObserver vipObserver = new ErrorObserver() {
        @Override
        public void onError(int changeStatus) {
            if (ModuleRegistry.getUserInfoMgr().isVip()) {
                adContainer.setVisibility(View.GONE);
                myRingRadio.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(2131230942), null, null);

            } else {
                if (AdUtils.canShowAdNow() && (sceneContainer.getCurrentScene() != 2) && !isMember)
                    adContainer.setVisibility(View.VISIBLE);

                myRingRadio.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(2131230941), null, null);
            }
        }
    };

    /**
     * On app exit the player service is unbound and stopped before this activity finishes.
     */
    private AppExitListener appObserver = new AppExitListener() {
        @Override
        public void onAppExit() {
            releasePlayer();
            finish();
        }
    };

    private ServiceConnection playerConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.debug("ServiceConnection", "ServiceConnection: onServiceConnected.");
            // Local binding: the IBinder is the service's LocalBinder, which returns the service
            // object itself.
            PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
            playerService = binder.getService();
            // Published through PlayerHolder so code without a reference to this activity can
            // reach the player.
            PlayerHolder.getInstance().setPlayerService(playerService);
            Logger.debug(TAG, "ServiceConnection: mPlayService = " + playerService);
        }

        public void onServiceDisconnected(ComponentName className) {
            Logger.debug("ServiceConnection", "ServiceConnection: onServiceDisconnected.");
        }
    };

    /**
     * Main-thread dispatcher for numbered events. Helper threads, the ObserverHub action and its
     * own delayed re-posts all send here, so every UI step below runs on the main thread.
     * onDestroy drops all pending messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler eventHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1100: msg.obj is the update URL found by checkForUpdate.
                case 1100:
                    final String updateUrl = (String) msg.obj;
                    showUpdateDialog(updateUrl);
                    break;
                // 1101: msg.obj is a local file path, opened through an ACTION_VIEW intent typed
                // as an Android package archive.
                case 1101: {
                    String filePath = (String) msg.obj;
                    Uri uri = Uri.fromFile(new File(filePath));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    RingToneMelnodexActivity.this.startActivity(intent);
                }
                break;
                // 1102: shows a fixed short toast.
                case 1102:
                    Toast.makeText(RingToneMelnodexActivity.this,
                            2131689605, Toast.LENGTH_SHORT).show();
                    break;
                // 1130: sent by the clearCacheInBackground worker after stale records are removed;
                // the spinner is closed before the toast appears.
                case 1130:
                    if (progressDialog != null)
                        progressDialog.cancel();
                    Toast.makeText(RingToneMelnodexActivity.this,
                            R.string.clear_complete, Toast.LENGTH_SHORT)
                            .show();
                    break;
                // 1131: push search; msg.obj is the keyword, handed to SearchActivity together
                // with from=push.
                case 1131:
                    String key = (String) msg.obj;
                    Intent searchIntent = new Intent(RingToneMelnodexActivity.this,
                            SearchActivity.class);
                    searchIntent.putExtra("from", "push");
                    searchIntent.putExtra("key", key);
                    RingToneMelnodexActivity.this.startActivity(searchIntent);
                    break;
                case 1132: // 推送: 播放该铃声
                    // Only the ring id is set on an otherwise empty RingData. The message is
                    // dropped if the service has not bound yet.
                    if (playerService != null) {
                        RingData ring = new RingData();
                        ring.rid = (String) msg.obj;
                        playerService.setSongFromRing(ring);
                    }
                    break;
                // 1133: msg.obj is a URL that is opened in WebViewActivity.
                case 1133: {
                    final String url = (String) msg.obj;
                    Intent intent = new Intent(RingToneMelnodexActivity.this,
                            WebViewActivity.class);
                    intent.putExtra("url", url);
                    Logger.debug(TAG, "url:" + url);
                    RingToneMelnodexActivity.this.startActivity(intent);
                }
                break;
                // 1134: sent 2 seconds after onCreate to run the update check.
                case 1134:
                    checkForUpdate();
                    break;
                // 1135: msg.obj is an AlbumInfo built from push extras, opened in
                // MusicAlbumActivity as a create_album.
                case 1135: {
                    final AlbumInfo albumInfo = (AlbumInfo) msg.obj;
                    Intent intent = new Intent(RingToneMelnodexActivity.this, MusicAlbumActivity.class);
                    intent.putExtra("url", albumInfo.url);
                    intent.putExtra("title", albumInfo.title);
                    intent.putExtra("type", MusicAlbumActivity.AlbumType.create_album);
                    Logger.debug(TAG, "title:" + albumInfo.title + ", url:" + albumInfo.url);
                    RingToneMelnodexActivity.this.startActivity(intent);
                }
                break;
                // 111: periodic banner refresh. The online parameter bd_time is a base delay in
                // seconds. An empty value skips both the refresh and the next round. A value of
                // zero or less refreshes once without scheduling another round.
                case 111:
                    String time = OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(), "bd_time");
                    if (!TextUtils.isEmpty(time)) {
                        int delaySeconds = IntParser.parseInt(time, 0);
                        if (delaySeconds > 0) {
                            // Spreads the delay between the base and 30. For example, bd_time 20
                            // gives randomInRange(20, 30), normally a value from 20 to 29, so the
                            // next message comes that many seconds later.
                            delaySeconds = randomInRange(delaySeconds, 30);
                            Logger.debug("xxxad", "time:" + delaySeconds);
                            eventHandler.sendMessageDelayed(eventHandler.obtainMessage(111), delaySeconds * 1000);
                        }
                        // The refresh on this tick happens only if the banner is on screen at the
                        // moment.
                        if (AdUtils.isBaiduAdEnabled() && adContainer.isShown()) {
                            adContainer.refreshBaiduAd();
                        } else {
                            Logger.debug("xxxad", "adcontainer not shown, skip");
                        }
                    }
                    break;
                // 999: network problem alert; msg.obj holds the error text, which is added after a
                // fixed support message.
                case 999:
                    String errorContent = (String) msg.obj;
                    String alertConetnt = "目前检测您的网络连接可能有问题，请联系铃声多多客服解决一下，" + "客服QQ：100000000" + ", errorContent:" + errorContent;
                    new AlertDialog.Builder(RingToneMelnodexActivity.this).setTitle("提示").
                            setMessage(alertConetnt).setPositiveButton(R.string.ok_info, null).show();
                    break;
            }
        }
    };

    /**
     * Returns min plus a random offset from 0 up to, but not including, max - min. For example,
     * min 10 and max 30 give diff 20, and a draw of 47 yields 10 + 47 % 20 = 17.
     */
    private int randomInRange(int min, int max) {
        int diff = max - min;
        // an empty range has only one value
        if (diff == 0) {
            return min;
        }
        Random random = new Random();
        int randomValue = Math.abs(random.nextInt());
        return min + (randomValue % diff);
    }

    /**
     * Holds the URL and title of a pushed music album while it travels through message 1135.
     */
    private static class AlbumInfo {
        public String url;
        public String title;
    }

    // 处理启动intent中携带的推送动作
    private void handleLaunchAction() {
        // The intent is read inside an ObserverHub action rather than right here. Each recognised
        // action becomes a handler message delayed by one second.
        ObserverHub.getInstance().post(new ObserverHub.EventAction() {
            @Override
            public void run() {
                final Intent intent = getIntent();
                // getIntent can be null, and then there is nothing to handle.
                if (intent == null) {
                    return;
                }
                String action = intent.getStringExtra("action");
                Logger.debug(TAG, "action = " + action);
                if (action != null) {
                    // Action names match without regard to case; the para extra holds the action's
                    // argument.
                    if (action.equalsIgnoreCase("search")) {
                        final String keyword = intent.getStringExtra("para");
                        Logger.debug(TAG, "push task: search, keyword = " + keyword);
                        if (keyword != null) {
                            // The thread only posts a delayed message, so the search itself still
                            // starts on the main thread about one second later.
                            new Thread() {
                                public void run() {
                                    try {
                                        Message msg = eventHandler.obtainMessage(1131, keyword);
                                        eventHandler.sendMessageDelayed(msg, 1000);
                                    } catch (Exception e) {
                                    }
                                }
                            }.start();
                        }

                    } else if (action.equalsIgnoreCase("play")) {
                        final String rid = intent.getStringExtra("para");
                        Logger.debug(TAG, "push task: play, keyword = " + rid);
                        if (rid != null) {
                            new Thread() {
                                public void run() {
                                    try {
                                        Message msg = eventHandler.obtainMessage(1132, rid);
                                        eventHandler.sendMessageDelayed(msg, 1000);
                                    } catch (Exception e) {
                                    }
                                }
                            }.start();
                        }

                    } else if (action.equalsIgnoreCase("webview")) {
                        String url = intent.getStringExtra("para");
                        Message msg = eventHandler.obtainMessage(1133, url);
                        eventHandler.sendMessageDelayed(msg, 1000);

                    } else if (action.equalsIgnoreCase("music_album")) {
                        AlbumInfo albumInfo = new AlbumInfo();
                        albumInfo.url = intent.getStringExtra("para");
                        albumInfo.title = intent.getStringExtra("title");
                        Message msg = eventHandler.obtainMessage(1135, albumInfo);
                        eventHandler.sendMessageDelayed(msg, 1000);

                    } else if (!action.equalsIgnoreCase("ad") && !action.equalsIgnoreCase("update")) {
                        Logger.error(TAG, "not support action");
                    }
                } else {

                    final int positionIndex = intent.getIntExtra(DeviceInfo.shortcutAction, -1);
                    if (positionIndex > 0) {

                    }
                }
            }
        });
    }

    /**
     * Compares the server's update_version with the installed version name. A positive
     * compareVersion result together with a non-empty update_url posts 1100, which shows the
     * dialog. The flag is set before the comparison, so an equal or older server version still
     * uses up the single check.
     */
    private void checkForUpdate() {
        if (!updateChecked) {
            updateChecked = true;
            String updateVer = ServerConfig.getInstance().getString("update_version");
            Logger.debug(TAG, "onConfigListener: update version: " + updateVer);
            Logger.debug(TAG, "onConfigListener: cur version: " + DeviceInfo.getVersionName());
            int ret = StringUtils.compareVersion(updateVer, DeviceInfo.getVersionName());
            if (ret > 0) {
                String updateUrl = ServerConfig.getInstance().getString("update_url");
                if (updateUrl != null && updateUrl.length() > 0) {
                    Message msg = eventHandler.obtainMessage(1100, updateUrl);
                    Logger.debug(TAG, "onConfigListener: update url: " + updateUrl);
                    eventHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Label and icon for the more tab, which initViews applies.
     */
    private String getMoreLabel() {
        return "更多";
    }

    private void loadMoreIcon() {
        moreIcon = getResources().getDrawable(2131230940);
    }

    /**
     * Returns the live activity, or null before onCreate and after that activity's onDestroy.
     */
    public static RingToneMelnodexActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "RingToneMelnodexActivity:onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setTheme(R.style.AppBaseTheme);
        instance = this;

        RingServerApi.getNetworkType();
        DualSimUtils.getInstance();
        ServerHost.getInstance().startDetection(eventHandler);
        String networkAnalysisSwitch = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "switch_network_analysis");
        // Network analysis runs unless the online parameter switch_network_analysis is exactly
        // "false"; a missing value still turns it on.
        if (!"false".equals(networkAnalysisSwitch)) {
            ServerHost.getInstance().analyzeNetwork();
        }
        // These getInstance calls create the application-context singletons early; their return
        // values are not needed here.
        DownloadManager.getInstance(getApplicationContext());
        SetRingTone.getInstance(getApplicationContext());
        CailingIdHelper.getInstance(getApplicationContext());
        ChinaMobileUtils.getInstance().initSdk(this, null);
        sceneContainer = (SceneContainer) findViewById(R.id.scene_container);
        sceneContainer.setupScenes(this);
        // Launch counter: reads the previous count (0 if absent) and stores count + 1.
        int count = PrefsUtil.getInt(this, startTimeTag, 0);
        PrefsUtil.putInt(this, startTimeTag, count + 1);

        initViews();

        // Members start DataLoader. Non-members get the banner set up when ads are allowed; in
        // every other case the banner is hidden.
        isMember = AppState.isVipUser();
        if (isMember)
            DataLoader.getInstance().load();
        adContainer = (MelnodexAdContainer) findViewById(R.id.melnodex_ad_container);
        if (AdUtils.canShowAdNow() && !isMember)
            adContainer.initAd();
        else
            adContainer.setVisibility(View.GONE);
        Logger.debug(TAG, "RingToneMelnodexActivity:onCreate 1");
        // 01 homepage
        homePage = new HomepageScene(RingToneMelnodexActivity.this);
        homePage.init();

        // 02 classify
        categoryPage = new CategorySwitcher(RingToneMelnodexActivity.this);
        categoryPage.setup();

        // 03 my ringtone page
        myRingtonePage = new MyRingtoneScene(RingToneMelnodexActivity.this);
        myRingtonePage.initScene();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The service is both started and bound. startService keeps it alive apart from the
        // binding, which is why releasePlayer also calls stopService.
        Intent musicPlayService = new Intent(this, PlayerService.class);
        startService(musicPlayService);
        bindService(musicPlayService, playerConnection, BIND_AUTO_CREATE);
        serviceBound = true;
        // isFirst true skips the banner refresh that a later tap on the home tab may trigger; the
        // radio check matches the scene shown.
        showHomePage(true);
        homeRadio.setChecked(true);

        // Each attach has a matching detach in onDestroy; the two lists must be kept in step so no
        // observer is left pointing at a destroyed activity.
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_CONFIG, configObserver);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_VIP, vipObserver);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_APP, appObserver);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_MAKE_RING, makeRingObserver);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);

        handleLaunchAction();

        // The update check is put off by 2 seconds through message 1134.
        eventHandler.sendEmptyMessageDelayed(1134, 2000);
        // Listens for DOWNLOAD_COMPLETE broadcasts; onDestroy unregisters the receiver.
        registerDownloadReceiver();
        Logger.debug(TAG, "RingToneMelnodexActivity:onCreate:end");
    }

    /**
     * Looks up the header and tab views and makes this activity the click listener of the header
     * buttons; the search bar opens SearchActivity on its own listener.
     */
    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        headerLayout = (RelativeLayout) findViewById(R.id.headerlayout);
        homeRadio = (RadioButton) findViewById(R.id.home_tab);
        myRingRadio = (RadioButton) findViewById(R.id.my_ringtone_tab);

        // Only a logged-in VIP gets the alternate tab icon at start; vipObserver and
        // userCenterObserver change it later.
        if (ModuleRegistry.getUserInfoMgr().isVip()
                && ModuleRegistry.getUserInfoMgr().isLoggedIn())
            myRingRadio.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(2131230942), null, null);

        loadMoreIcon();

        moreRadio = (RadioButton) findViewById(R.id.more_tab);
        moreRadio.setCompoundDrawablesWithIntrinsicBounds(null, moreIcon, null, null);
        moreRadio.setText(getMoreLabel());

        headerTitle = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back_btn);

        leftButton = (ImageButton) findViewById(R.id.setting_setrt_tone_btn);
        leftButton.setOnClickListener(this);
        rightButton = (ImageButton) findViewById(R.id.edit_remove_btn);
        rightButton.setOnClickListener(this);

        makeRingText = (TextView) headerLayout.findViewById(R.id.make_ring_text);
        makeRingText.setOnClickListener(this);

        musicAlbumButton = (Button) headerLayout.findViewById(R.id.music_album_btn);
        musicAlbumButton.setOnClickListener(this);

        musicAlbumIcon = (ImageView) headerLayout.findViewById(R.id.music_album_icon);
        musicAlbumIcon.setOnClickListener(this);
        // The album icon starts hidden; by default only the album button shows.
        musicAlbumIcon.setVisibility(View.GONE);

        searchContainer = (LinearLayout) headerLayout.findViewById(R.id.search_and_clear_container);
        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingToneMelnodexActivity.this, SearchActivity.class);
                RingToneMelnodexActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Builds a confirm dialog. Confirming shows a toast and starts an UpdateTask download, and
     * cancelling just closes the dialog. Nothing is shown for a null or empty URL.
     */
    private void showUpdateDialog(final String updateUrl) {
        if (updateUrl != null && updateUrl.length() > 0) {
            DialogUtils.AlertDialogBuilder dlgBuilder = new DialogUtils.AlertDialogBuilder(this);
            dlgBuilder.setTitle(R.string.update_info);
            dlgBuilder.setMessage(R.string.update_content);
            dlgBuilder.setPositiveButton(R.string.ok_info, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ToastUtil.show("新版本已开始下载");
                    String updateUrl = ServerConfig.getInstance().getString("update_url");
                    new UpdateTask(RingToneMelnodexActivity.this, updateUrl).execute();
                }
            });
            dlgBuilder.setNegativeButton(R.string.cancel_info, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlgBuilder.create().show();
        }
    }

    private void registerDownloadReceiver() {
        downloadReceiver = new DownloadCompleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        registerReceiver(downloadReceiver, filter);
    }

    /**
     * Brings scene 0 to the front and hides the back button, title and both side buttons, while
     * keeping the header and its search bar visible. The banner shows only when ads are allowed
     * and the user is not a member, and with bd_radio_switch "true" a later visit also refreshes
     * it.
     */
    private void showHomePage(boolean isFirst) {
        currentTab = 0;
        sceneContainer.switchScene(0);

        backButton.setVisibility(View.INVISIBLE);

        headerLayout.setVisibility(View.VISIBLE);
        headerTitle.setVisibility(View.INVISIBLE);
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        if (AdUtils.canShowAdNow() && !isMember) {
            adContainer.setVisibility(View.VISIBLE);
            String switchKey = OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(), "bd_radio_switch");
            if ("true".equals(switchKey) && !isFirst) {
                if (AdUtils.isBaiduAdEnabled()) {
                    Logger.debug("xxxad", "radio switch init");
                    adContainer.refreshBaiduAd();
                }
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Unbinds at most once, guarded by serviceBound, then stops the service and clears every
     * reference to it, including the copy in PlayerHolder.
     */
    private void releasePlayer() {
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
        }
        playerConnection = null;
        stopService(new Intent(RingToneMelnodexActivity.this, PlayerService.class));
        PlayerHolder.getInstance().setPlayerService(null);
        playerService = null;
    }

    /**
     * Shows a spinner that cannot be cancelled, then removes stale download records on a pool
     * thread and posts 1130, whose handler closes the spinner.
     */
    public void clearCacheInBackground() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("");
        progressDialog.setMessage(getResources().getString(R.string.clear_tips));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                DownloadManager.getInstance(getApplicationContext()).removeStaleRecords();

                eventHandler.sendEmptyMessage(1130);
            }
        });
    }

    /**
     * All nine HeaderType constants map to fixed string resources here, so the default branch
     * never applies.
     */
    public void setHeaderTitle(HeaderType type) {
        switch (type) {
            case HEADER_HOMEPAGE:
                headerTitle.setText(R.string.btn_home_tab);
                break;

            case HEADER_CATEGORY:
                headerTitle.setText(R.string.btn_classify_tab);
                break;

            case HEADER_MY_RINGTONE:
                headerTitle.setText(R.string.btn_my_ringtone_tab);
                break;

            case HEADER_MORE_OPTIONS:
                headerTitle.setText(R.string.more_software_store);
                break;

            case HEADER_USER_FEEDBACK:
                headerTitle.setText(R.string.user_feedback);
                break;

            case HEADER_ABOUT_INFO:
                headerTitle.setText(R.string.about_info);
                break;

            case HEADER_SEARCH:
                headerTitle.setText(R.string.find);
                break;

            case HEADER_UMENG_AD:
                headerTitle.setText(R.string.activity_center);
                break;

            case HEADER_MELNODEX_FAMILY:
                headerTitle.setText(R.string.melnodex_family);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCategoryChanged(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (AdUtils.canShowAdNow() && !isMember) {
                String switchKey = OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(), "category_banner_switch");
                if ("true".equals(switchKey)) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to UMShareAPI so share flows started from this activity get their
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_setrt_tone_btn:
                // The left header button opens the settings popup, placed 5 pixels off
                // contentLayout.
                new MenuPopup(RingToneMelnodexActivity.this, false).showAsDropDown(contentLayout, 5, 5);
                break;
            case R.id.edit_remove_btn:
                // The right header button toggles edit mode in the my-ringtone list.
                myRingtonePage.updateEditMode();
                break;
            case R.id.make_ring_text:
                // Playback stops before the ring maker opens; FLAG_ACTIVITY_SINGLE_TOP reuses a
                // maker already at the top of the stack.
                if (playerService != null) {
                    if (playerService.isPlaying()) {
                        playerService.stopPlayback();
                    }
                }
                Intent intent = new Intent();
                intent.setClass(this, MakeRingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.music_album_btn:
            case R.id.music_album_icon: {
                // Logs the CLICK_MUSIC_ALBUM analytics event, then opens the user's own album with
                // a slide transition.
                MobclickAgent.onEvent(this, "CLICK_MUSIC_ALBUM");
                Intent i = new Intent(this, MusicAlbumActivity.class);
                i.putExtra("type", MusicAlbumActivity.AlbumType.my_album);
                i.putExtra("title", "音乐相册");
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in roughly the reverse order of onCreate: the receiver, the binding, the five
        // observers, the scene and helper resources, and finally the pending handler messages, so
        // delayed events such as 1134 or 111 cannot reach a destroyed activity.
        super.onDestroy();
        Logger.debug(TAG, "RingToneMelnodexActivity:onDestroy");
        if (downloadReceiver != null) {
            this.unregisterReceiver(downloadReceiver);
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
        }
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_VIP, vipObserver);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_APP, appObserver);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_MAKE_RING, makeRingObserver);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_CONFIG, configObserver);

        if (homePage != null)
            homePage.release();
        if (categoryPage != null)
            categoryPage.unregisterObservers();
        if (adWallPage != null)
            adWallPage.unregisterObserver();
        if (myRingtonePage != null)
            myRingtonePage.unregisterObservers();
        if (adContainer != null)
            adContainer.releaseAd();
        if (DualSimUtils.getInstance() != null)
            DualSimUtils.getInstance().release();
        if (PlayerHolder.getInstance() != null)
            PlayerHolder.getInstance().release();
        SetRingTone.getInstance(this).release();
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        // Another instance may already have replaced the static reference, so it is cleared only
        // if it still points at this one.
        if (this == instance)
            instance = null;

        DataLoader.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backButton.isShown()) { // 有返回按钮时
                int scene = sceneContainer.getCurrentScene();
                if (scene == 1) {
                    categoryPage.backToCategories();
                } else if (scene == 3) {
                    adWallPage.showEntrance();
                }
                return true;
            } else {
                if (sceneContainer.getCurrentScene() == 2) {
                    if (myRingtonePage.handleBackKey(keyCode, event))
                        return true;
                } else if (sceneContainer.getCurrentScene() == 3) {
                    // Leaving from scene 3 records that the ad wall was closed before the quit
                    // dialog appears.
                    AppState.onAdWallClosed();
                }
                // At the top level, back always ends in the quit dialog and the key is consumed.
                new QuitAdDialog(this, R.style.classify_name_style).show();
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            View view = RingToneMelnodexActivity.this.findViewById(R.id.container_radio);
            new MenuPopup(RingToneMelnodexActivity.this, true).showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(TAG, "RingToneMelnodexActivity:onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunchAction();
    }

    @Override
    protected void onPause() {
        Logger.debug(TAG, "RingToneMelnodexActivity:onPause");
        super.onPause();
    }

    /**
     * Called for the bottom radio buttons. Each branch runs only when its button is checked and
     * differs from currentTab, so tapping the current tab again does nothing except the
     * OBSERVER_SCENE broadcast at the end.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.classify_tab:
                if (checked && currentTab != 1) {
                    currentTab = 1;
                    if (categoryPage == null) {
                        categoryPage = new CategorySwitcher(RingToneMelnodexActivity.this);
                        categoryPage.setup();
                    }

                    // categoryPage is given the back button, title and header so it can control
                    // them while its scene is shown.
                    sceneContainer.switchScene(1);
                    categoryPage.bindViews(backButton, headerTitle, headerLayout);
                    leftButton.setVisibility(View.INVISIBLE);
                    rightButton.setVisibility(View.INVISIBLE);
                    String ctrl = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "music_album_switch");
                    if ("false".equalsIgnoreCase(ctrl))
                        musicAlbumButton.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // The banner shows only while the category scene shows a ring list, ads are
                    // allowed, the user is not a member and category_banner_switch is "true".
                    if (categoryPage.isShowingRingList() && AdUtils.canShowAdNow() && !isMember
                            && "true".equals(OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(), "category_banner_switch"))) {
                        adContainer.setVisibility(View.VISIBLE);
                        String switchKey2 = OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(), "bd_radio_switch");
                        if ("true".equals(switchKey2)) {
                            if (AdUtils.isBaiduAdEnabled()) {
                                Logger.debug("xxxad", "radio switch init");
                                adContainer.refreshBaiduAd();
                            }
                        }
                    } else
                        adContainer.setVisibility(View.GONE);
                }
                break;

            case R.id.home_tab:
                if (checked && currentTab != 0) {
                    currentTab = 0;
                    showHomePage(false);
                }
                break;

            case R.id.more_tab:
                if (checked && currentTab != 4) {
                    currentTab = 4;
                    // The more panel is built on first use; setBackButton is called again on every
                    // later visit.
                    if (adWallPage == null) {
                        adWallPage = new SoftwareStorePanel(RingToneMelnodexActivity.this);
                        adWallPage.initViews();
                        adWallPage.setBackButton(backButton);
                    }
                    setHeaderTitle(adWallPage.getHeaderType());
                    adWallPage.setBackButton(backButton);
                    contentLayout.setVisibility(View.VISIBLE);
                    sceneContainer.switchScene(3); // 场景容器的子视图: 0首页 1分类 2我的 3更多
                    headerTitle.setVisibility(View.INVISIBLE);
                    // The more scene hides the whole header.
                    headerLayout.setVisibility(View.INVISIBLE);

                    leftButton.setVisibility(View.INVISIBLE);
                    rightButton.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.my_ringtone_tab:
                if (checked && currentTab != 3) {
                    currentTab = 3;
                    if (myRingtonePage == null) {
                        myRingtonePage = new MyRingtoneScene(
                                RingToneMelnodexActivity.this);
                        myRingtonePage.initScene();
                    }
                    sceneContainer.switchScene(2);
                    setHeaderTitle(HeaderType.HEADER_MY_RINGTONE);

                    backButton.setVisibility(View.INVISIBLE);

                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);

                    headerLayout.setVisibility(View.INVISIBLE);
                    headerTitle.setVisibility(View.VISIBLE);

                    contentLayout.setVisibility(View.VISIBLE);
                    // My ringtones never shows the banner.
                    adContainer.setVisibility(View.GONE);
                }
                break;
        }
        // Sends currentTab, not the scene index, to OBSERVER_SCENE observers after every radio
        // click.
        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_SCENE, new ObserverHub.ObserverCallback<VolumeObserver>() {
            @Override
            public void call() {
                observer.onVolumeChanged(currentTab);
            }
        });
    }

    @Override
    protected void onRestart() {
        Logger.debug(TAG, "RingToneMelnodexActivity:onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "RingToneMelnodexActivity:onResume");
        super.onResume();

        final Intent intent = getIntent();
        if (intent != null) {
            String update = intent.getStringExtra("update_fail");
            // update_fail=yes shows a long failure toast and returns early, skipping the
            // down_finish check.
            if (update != null && update.equals("yes")) {
                Toast toast = Toast.makeText(this, R.string.update_fail, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            String downEnough = intent.getStringExtra("down_finish");
            if (downEnough != null && downEnough.equals("yes")) {

            }
        }
    }

    @Override
    protected void onStart() {
        Logger.debug(TAG, "RingToneMelnodexActivity:onStart");
        super.onStart();
        installReceiver = new InstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("install_apk_from_start_ad");
        registerReceiver(installReceiver, filter, INSTALL_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "RingToneMelnodexActivity:onStop");
        // Matches the registration in onStart.
        this.unregisterReceiver(installReceiver);
        super.onStop();
    }

    /**
     * Asks the user before installing a package announced by the start ad broadcast.
     */
    private class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "receive broadcast");
            if (intent.getAction().equals("install_apk_from_start_ad")) {
                final String PackagePath = intent.getStringExtra("PackagePath");
                final String PackageName = intent.getStringExtra("PackageName");
                // Both the package path and the package name must be non-empty. The dialog message
                // is the name followed by the install prompt string.
                if (!TextUtils.isEmpty(PackageName) && !TextUtils.isEmpty(PackagePath)) {
                    String title = getResources().getString(R.string.startup_ad_install_title);
                    DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(RingToneMelnodexActivity.this);
                    builder.setTitle(R.string.tip);
                    builder.setMessage(PackageName + title);
                    builder.setPositiveButton(R.string.ok_info, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming passes the path to DeviceInfo.installApk.
                            DeviceInfo.installApk(PackagePath);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel_info, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

    }
}
