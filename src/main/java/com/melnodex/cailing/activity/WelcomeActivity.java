package com.melnodex.cailing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.ErrorObserver;
import common.core.ad.splash.callback.SplashAdView;
import common.core.ad.splash.callback.SplashInteractionListener;
import common.core.ad.splash.callback.SplashLoadListener;
import common.core.ad.splash.loader.SplashAdManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.ui.utils.FirstStartDialog;
import com.melnodex.ui.utils.ImageOptions;
import com.melnodex.ui.utils.PermissionRationaleDialog;
import com.melnodex.util.AdUtils;
import com.melnodex.util.ApkDownloadManager;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DirManager;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.InitHelper;
import com.melnodex.util.PermissionUtil;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.ScreenInfo;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.StartAdConfig;
import com.melnodex.util.StringUtils;
import com.melnodex.util.cmcc.DataLoader;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.VipTaskResult;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.WebViewActivity;
import com.melnodex.cailing.R;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
    private static final String LOG_TAG = WelcomeActivity.class.getSimpleName();

    /**
     * Static, so it outlives this activity instance within the process; set by startMainActivity
     * and read by initApp to skip startup work and the splash when main was already launched, and
     * to finish a brought-to-front copy.
     */
    private static boolean mainStarted = false;

    /**
     * Assigned to this in initApp's first-launch branch; used as the context for the error dialogs
     * and for opening the ad link page.
     */
    private Activity hostActivity;
    private ImageView splashImage;
    private FrameLayout adContainer;

    /**
     * Reset to false in initApp; case 2 logs START_AD_SHOW only while it is true.
     */
    private boolean startAdShown;  //是否显示了多多的启动广告
    /**
     * Set when the SD-card or memory error dialog is shown; cases 2, 6/10, 8, 9 and the splash
     * dismiss callbacks check it so main is not opened behind the dialog.
     */
    private boolean errorDialogShown;
    /**
     * Set in onDestroy and cleared in initApp; guards callbacks that can still arrive afterwards:
     * failure case 7, cases 8 and 9, splash dismissals and the feed no-ad callback.
     */
    private boolean destroyed;
    /**
     * Reset each time an ad is shown; while true the timeout cases 6 and 10 leave the screen as it
     * is.
     */
    private boolean adClicked;  //是否点击了广告
    /**
     * Two-step gate used by tryEnterMain: a call that finds it false only sets it, and a call that
     * finds it true opens main. onPause clears it and onResume sets it, so entry waits until the
     * screen is in front. Trace: an ad dismissed while resumed (true) opens main at once; an ad
     * clicked, app paused (false), ad dismissed (now true), user returns, onResume sees true and
     * opens main.
     */
    public boolean canEnterMain = false;

    /**
     * Snapshot, taken before each runtime request, of whether the storage group was already
     * granted; lets the grant be logged only when it changes from denied to granted.
     */
    private boolean permissionRequested;

    /**
     * Tags an ad failure message (code 7) with its source name; the start time argument is
     * accepted, but only source is kept.
     */
    private class AdSource {
        public String source;

        public AdSource(String source, long startTime) {
            this.source = source;
        }
    }

    /**
     * Dispatches the startup message codes on the thread that created the activity, since a
     * no-argument Handler binds to the current thread's Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // SD card not mounted, sent from the module initialisation in initApp; the
                // dialog's OK finishes the activity, and the flag blocks any pending entry into
                // main.
                case 3:
                    errorDialogShown = true;
                    new AlertDialog.Builder(hostActivity)
                            .setTitle("")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.sdcard_none_error)
                            .setPositiveButton(R.string.dlg_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                    break;

                // Memory error dialog, handled like case 3: the flag is set and OK finishes the
                // activity.
                case 4:
                    errorDialogShown = true;
                    new AlertDialog.Builder(hostActivity)
                            .setTitle("")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.memory_error)
                            .setPositiveButton(R.string.dlg_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                    break;

                // Either branch ends in a later message or callback that opens main: the ad paths
                // through their dismiss, failure or timeout handling, and the plain picture
                // through code 2 after two seconds.
                case 5:
                    // 检查是否有需要显示的运营广告
                    if (AdUtils.shouldShowSplashAd()) {
                        Logger.debug(LOG_TAG, "1秒钟后检查，显示广告");
                        showServerSplashAd();
                    } else {
                        Logger.debug(LOG_TAG, "1秒钟后检查，show normal splash");
                        showNormalSplashPic();
                    }
                    break;

                // Code 10 is the timeout scheduled by showToutiaoSplash, which removes code 6
                // first; both codes open main directly and bypass the canEnterMain gate.
                case 10:
                case 6: // 超时未回调，进入主界面
                {
                    Logger.debug(LOG_TAG, "splash ad over time, enter main activity");
                    // Only code 10 logs the local-timeout event, and not after a click.
                    if (!adClicked && msg.what == 10) {
                        HashMap<String, String> umengMap = new HashMap<>();
                        umengMap.put("status", "localTimeout");
                        MobclickAgent.onEvent(getApplicationContext(), "TT_SPLASH_AD_NEW", umengMap);
                    }

                    // After a click the timeout does nothing, leaving entry to other paths such as
                    // the ad's own skip or time-over callbacks.
                    if (!errorDialogShown && !adClicked) {
                        MobclickAgent.onEvent(getApplicationContext(), "splashad_over_time");
                        startMainActivity();
                    }
                    break;
                }

                // Ad failure carrying an AdSource, ignored once destroyed. "baidu" and "gdt"
                // failures fall back to the native feed unless the online switch
                // gdt_splash_native_ad_switch reads exactly "false"; any other source, such as
                // "toutiao", falls back to the plain picture.
                case 7: // 其他广告获取失败
                    AdSource adSource = (AdSource) msg.obj;
                    if (destroyed) {
                        return;
                    }

                    if ("baidu".equals(adSource.source) || "gdt".equals(adSource.source)) {
                        String gdtConfigSwitch = OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(),
                                "gdt_splash_native_ad_switch");
                        if (!"false".equals(gdtConfigSwitch)) {
                            fetchGdtFeed();
                        }
                    } else {
                        showNormalSplashPic();
                    }
                    break;
                // Minimum display time of the own splash ad from showMelnodexAd has passed; going
                // through tryEnterMain means that if the user opened the ad link and the screen is
                // paused, main waits for onResume.
                case 8: //多多广告展示时间到，需要尽快进入主流程
                    if (!errorDialogShown && !destroyed) {
                        tryEnterMain();
                    }
                    break;

                // Scheduled three seconds after fetchGdtFeed starts, whether or not the feed
                // loaded; uses the same gate as case 8.
                case 9: //gdt信息流广告延时3秒，非闪屏广告
                    if (!errorDialogShown && !destroyed) {
                        tryEnterMain();
                    }
                    break;

                // Sent two seconds after showNormalSplashPic, or immediately when main was already
                // started; opens main directly without the canEnterMain gate.
                case 2:
                    Logger.debug(LOG_TAG, "MSG_ENTER_MAIN_ACTIVITY Received!");
                    // 进入主界面
                    if (!errorDialogShown) {
                        if (startAdShown) {
                            MobclickAgent.onEvent(
                                    WelcomeActivity.this,
                                    "START_AD_SHOW");
                        }
                        startMainActivity();
                    }
                    break;
            }
        }
    };

    /**
     * Looks up splashImage and adContainer, which every show method touches; initApp runs this in
     * both branches before any splash is shown.
     */
    private void initViews() {
        splashImage = findViewById(R.id.splash_img);

        LinearLayout linearLayout = findViewById(R.id.dd_layout);

        adContainer = findViewById(R.id.ad_container);
    }

    /**
     * The first call arms the gate and the second opens main. Because onResume sets the flag, a
     * call while the screen is in front finds it true and opens main at once.
     */
    private void tryEnterMain() {
        if (canEnterMain) {
            startMainActivity();
        } else {
            canEnterMain = true;
        }
    }

    /**
     * Shown after a runtime request is denied. When PermissionUtil.shouldShowWelcome is false,
     * startup continues without a dialog. Otherwise a non-cancelable dialog offers settings or a
     * new request, and Cancel still continues startup through initApp.
     */
    private void showPermissionDialog(final boolean showSettings, final String... permissions) {
        if (!PermissionUtil.shouldShowWelcome(this)) {
            initApp();
            return;
        }

        DialogUtils.AlertDialogBuilder dlgBuilder = new DialogUtils.AlertDialogBuilder(this);
        dlgBuilder.setTitle("权限申请");
        dlgBuilder.setMessage(getPermissionMessage());
        dlgBuilder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a never-ask-again permission the system prompt will not appear again, so
                // the settings route is taken; request code 1 brings the result back to
                // onActivityResult, which re-runs checkPermissions.
                if (showSettings) {
                    PermissionUtil.requestPermission(WelcomeActivity.this, 1);
                } else {
                    requestRuntimePermissions(permissions);
                }

                dialog.cancel();
            }
        });

        dlgBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                initApp();
            }
        });

        Dialog dlg = dlgBuilder.create();
        // Both are off so the user must pick a button; each button leads on to a request, the
        // settings screen or initApp.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);

        dlg.show();
    }

    /**
     * Returns true only when the own ad is an APK ad (URL and package both non-empty), that
     * package is already installed, and the online switch show_ad_if_app_is_installed is exactly
     * "true"; showMelnodexSplash then swaps in a substitute ad. Example: package installed but
     * switch holding anything other than "true" gives false, so the own ad is still shown.
     */
    private boolean isAdAppInstalled(StartAdConfig adConfig) {
        String apkUrl = adConfig.getApkUrl();
        String packageName = adConfig.getPackageName();
        if (StringUtils.isEmpty(apkUrl) || StringUtils.isEmpty(packageName)) {
            return false;
        }

        boolean isAppInstalled = DeviceInfo.isPackageInstalled(packageName);
        if (!isAppInstalled) {  //应用未安装的状态，就不需要判断
            return false;
        }

        String isShowIfAppInstalled = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "show_ad_if_app_is_installed");
        if (!"true".equals(isShowIfAppInstalled)) {  //未设置仍然是展示的状态
            return false;
        }

        return true;
    }

    // --------------------------------------------------------baidu splash start-----------------------------------------------------------

    /**
     * baidu ad show
     */
    private void showBaiduSplash() {
        // Cleared on each show so a click from an earlier ad does not suppress the timeout
        // handling.
        adClicked = false;
        adContainer.setVisibility(View.VISIBLE);
        Logger.debug(LOG_TAG, "showBaiduSplashAd");
        MobclickAgent.onEvent(RingDDApp.getContext(), "baidu_splash_show");

        // Start time for the elapsed-millisecond values attached to the dismiss and fail events.
        final long startTime = System.currentTimeMillis();
        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                Logger.info(LOG_TAG, "baidu ad onAdDismissed");
                HashMap<String, String> umengMap = new HashMap<String, String>();
                umengMap.put("status", "onAdDismissed");
                MobclickAgent.onEvent(getApplicationContext(), "BAIDU_SPLASH_AD", umengMap);
                MobclickAgent.onEventValue(getApplicationContext(), "baidu_splashad_dismiss", umengMap,
                        (int) (System.currentTimeMillis() - startTime));

                // Dismissal goes through the canEnterMain gate; after a click that paused the
                // screen, main opens only on onResume.
                if (!errorDialogShown && !destroyed) {
                    tryEnterMain();
                }
            }

            @Override
            public void onAdFailed(String arg0) {
                Logger.error(LOG_TAG, "baidu ad onAdFailed:" + arg0);
                HashMap<String, String> umengMap = new HashMap<String, String>();
                umengMap.put("status", "onAdFailed");
                umengMap.put("errcode", arg0);

                MobclickAgent.onEvent(getApplicationContext(), "BAIDU_SPLASH_AD", umengMap);
                MobclickAgent.onEventValue(getApplicationContext(), "baidu_splashad_fail", umengMap,
                        (int) (System.currentTimeMillis() - startTime));

                Logger.debug(LOG_TAG, "failed time:" + (System.currentTimeMillis() - startTime));

                // Failure is routed through the handler as code 7 so the fallback (native feed or
                // plain picture) runs there, after the destroyed check.
                Message msg = handler.obtainMessage();
                msg.what = 7;
                msg.obj = new AdSource("baidu", startTime);
                handler.sendMessage(msg);
            }

            @Override
            public void onAdPresent() {
                Logger.info(LOG_TAG, "baidu ad onAdPresent");
                HashMap<String, String> umengMap = new HashMap<String, String>();
                umengMap.put("status", "onAdPresent");
                MobclickAgent.onEvent(getApplicationContext(), "BAIDU_SPLASH_AD", umengMap);
            }

            @Override
            public void onAdClick() {
                // Marks the click so the timeout codes leave entry to the dismiss callback and
                // onResume.
                adClicked = true;
                Logger.info(LOG_TAG, "baidu ad onAdClick");
            }

            @Override
            public void onADLoaded() {
            }
        };

        // The instance is not kept; every outcome of the request arrives through the listener
        // above.
        new SplashAd(this, adContainer, listener, "BAIDU_SPLASH_AD_PLACE_ID", true);
    }

    // --------------------------------------------------------melnodex splash start-----------------------------------------------------------

    private void showMelnodexSplash() {
        // Own splash ad settings come from the online parameter start_ad_new and are parsed by
        // StartAdConfig.
        String adConfig = OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(), "start_ad_new");
        Logger.debug(LOG_TAG, "umeng start ad config:" + adConfig);

        final StartAdConfig config = new StartAdConfig(adConfig);

        adClicked = false;

        if (config.isEnabled()) {
            Logger.debug(LOG_TAG, "canShowStartAd is true");
            // An APK ad for an app the user already has is replaced by the substitute named in
            // melnodex_splash_ad_substitute, which defaults to "baidu" when empty; any value other
            // than "baidu" or "gdt" falls to the plain picture.
            if (isAdAppInstalled(config)) {
                Logger.debug(LOG_TAG, "hit start ad, but app is installed, show normal ad!");
                String substitute = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "melnodex_splash_ad_substitute");
                if (StringUtils.isEmpty(substitute)) {
                    substitute = "baidu";
                }

                if ("baidu".equals(substitute)) {
                    showBaiduSplash();
                } else if ("gdt".equals(substitute)) {
                    showGdtSplash();
                } else {
                    Logger.debug(LOG_TAG, "show normal pic");
                    showNormalSplashPic();
                }
            } else {
                Logger.debug(LOG_TAG, "show melnodex splash ad");
                showMelnodexAd(config);
            }
        } else { // 否则展示正常的启动广告
            Logger.debug(LOG_TAG, "can not show melnodex splash, show normal pic");
            showNormalSplashPic();
        }
    }

    // --------------------------------------------------------gdt splash start-----------------------------------------------------------

    private void fetchGdtFeed() {
        // Fallback after a "baidu" or "gdt" splash failure: loads one native ad and shows its
        // image in splashImage rather than in the ad container.
        Logger.debug(LOG_TAG, "fetchGdtFeed");
        NativeAD adManager = new NativeAD(this, "GDT_APP_ID", "GDT_NATIVE_AD_POS_ID", new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(final List<NativeADDataRef> list) {
                // Only the first item is used; an empty list only logs, leaving entry to code 9.
                if (list.size() > 0) {
                    Logger.debug(LOG_TAG, "fetchGdtFeed feed, onNativeLoad, ad size:" + list.size());
                    final NativeADDataRef ad = list.get(0);

                    ImageLoader.getInstance().displayImage(ad.getImgUrl(), splashImage, ImageOptions.getInstance().getDisplayOptions());

                    splashImage.setVisibility(View.VISIBLE);
                    // Exposure is reported right after the image is set, and the click listener
                    // reports clicks; neither opens main.
                    ad.onExposured(splashImage);   //上报曝光数
                    splashImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //上报点击数
                            ad.onClicked(view);
                        }
                    });
                } else {
                    Logger.debug(LOG_TAG, "fetchGdtFeed feed, onNativeLoad, ad size is 0");
                }
            }

            // No ad: the plain picture is shown on the UI thread unless destroyed; its code 2
            // opens main two seconds later unless code 9, due three seconds after the fetch began,
            // gets there first through an armed gate.
            @Override
            public void onNoAD(AdError adError) {
                //失败了，要显示正常的启动广告
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            showNormalSplashPic();
                        }
                    }
                });
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {

            }
        });

        // Requests one ad, matching the use of only the first list item.
        adManager.loadAD(1);

        handler.sendEmptyMessageDelayed(9, 3000);  //3秒钟后还未加载完成就尽量进入主流程
    }

    /**
     * Same flow as showBaiduSplash: dismissal goes through tryEnterMain, no-ad sends code 7 tagged
     * "gdt", and clicks set adClicked.
     */
    private void showGdtSplash() {
        Logger.debug(LOG_TAG, "showGDTSplashAd");

        adClicked = false;

        adContainer.setVisibility(View.VISIBLE);

        MobclickAgent.onEvent(getApplicationContext(), "gdt_splash_show");

        final long startTime = System.currentTimeMillis();

        SplashAD adManager = new SplashAD(this, "GDT_APP_ID", "GDT_SPLASH_AD_POS_ID", new SplashADListener() {

            @Override
            public void onADDismissed() {
                Logger.debug(LOG_TAG, "gdt ad onAdDismissed");
                HashMap<String, String> umengMap = new HashMap<String, String>();
                umengMap.put("status", "onAdDismissed");
                MobclickAgent.onEvent(getApplicationContext(), "GDT_SPLASH_AD", umengMap);

                if (!errorDialogShown && !destroyed) {
                    tryEnterMain();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Logger.debug(LOG_TAG, "gdt no ad or failed, errCode:" + adError.getErrorCode());

                HashMap<String, String> umengMap = new HashMap<String, String>();
                umengMap.put("status", "onNoAD");
                umengMap.put("errcode", "" + adError.getErrorCode());
                MobclickAgent.onEvent(getApplicationContext(), "GDT_SPLASH_AD", umengMap);

                Message msg = handler.obtainMessage();
                msg.what = 7;
                msg.obj = new AdSource("gdt", startTime);
                handler.sendMessage(msg);
            }

            @Override
            public void onADPresent() {
                Logger.debug(LOG_TAG, "gdt ad onAdPresent");
                HashMap<String, String> umengMap = new HashMap<String, String>();
                umengMap.put("status", "onAdPresent");
                MobclickAgent.onEvent(getApplicationContext(), "GDT_SPLASH_AD", umengMap);
            }

            @Override
            public void onADClicked() {
                adClicked = true;
                Logger.debug(LOG_TAG, "gdt ad onADClicked");
            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onADExposure() {

            }
        });

        // Loads and renders into adContainer; the listener carries every outcome.
        adManager.fetchAndShowIn(adContainer);
    }

    /**
     * 显示普通的闪屏页
     */
    private void showNormalSplashPic() {

        // 普通的闪屏页图片
        AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1f);
        // Fades from 0.1 to full opacity over one second, inside the two seconds before code 2
        // opens main.
        fadeIn.setDuration(1000);
        String splashPic = PreferenceUtil.getString(this, "cur_splash_pic"); // 启动画面's choice, or "default"
        // A stored value that names no existing file falls back to the bundled welcome_image.
        if (FileUtils2.fileExists(splashPic)) {
            splashImage.setImageBitmap(BitmapFactory.decodeFile(splashPic));
        } else {
            splashImage.setImageResource(R.drawable.welcome_image);
        }
        splashImage.startAnimation(fadeIn);
        splashImage.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the container keeps its layout space while hidden.
        adContainer.setVisibility(View.INVISIBLE);
        // 2秒后进入主界面
        handler.sendEmptyMessageDelayed(2, 2000);
    }

    /**
     * 显示第一次打开APP就展示的对话框
     */
    private void showFirstStartDialog() {
        // Confirming stores the first-start flag as 1, tells InitHelper, then continues with
        // initApp; onCreate skips initApp on first start, so startup waits for this confirm.
        FirstStartDialog dialog = new FirstStartDialog(this, new FirstStartDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                PrefsUtil.putInt(WelcomeActivity.this, "ringtone_melnodex_first_start_app", 1);
                InitHelper.onFirstStartConfirmed();
                initApp();
            }
        });
        dialog.show();
    }

    /**
     * 显示服务端设置的广告
     */
    private void showServerSplashAd() {
        // Type comes from the server config key splash_ad_type; an unrecognised or missing value
        // uses "baidu".
        String type = ServerConfig.getInstance().getString("splash_ad_type");
        Logger.debug(LOG_TAG, "server splash ad type:" + type);

        if ("baidu".equals(type)) {
            showBaiduSplash();
        } else if ("gdt".equals(type)) {
            showGdtSplash();
        } else if ("melnodex".equals(type)) {
            showMelnodexSplash();
        } else if ("toutiao".equals(type)) {
            showToutiaoSplash();
        } else {
            Logger.debug(LOG_TAG, "not support splash ad type, 认为是百度吧，要不没有广告了");
            showBaiduSplash();
        }
    }

    // --------------------------------------------------------toutiao splash start-----------------------------------------------------------

    private void showToutiaoSplash() {
        // Start time kept for the failure tag.
        final long startTime = System.currentTimeMillis();

        Logger.debug(LOG_TAG, "showTTSplashAd");
        adClicked = false;

        adContainer.setVisibility(View.VISIBLE);

        HashMap<String, String> umengMap = new HashMap<String, String>();
        umengMap.put("loadAd", "startLoadAd");
        umengMap.put("status", "startLoadAd");
        MobclickAgent.onEvent(getApplicationContext(), "TT_SPLASH_AD_NEW", umengMap);
        // Replaces any pending general timeout (6) with this path's own (10), defaulting to 7500
        // ms; case 10 opens main unless an ad was clicked or an error dialog is up.
        handler.removeMessages(6);  //去掉之前的超时消息
        int timeoutMillis = ServerConfig.getInstance().getInt("splash_ad_timeout", 7500);
        handler.sendEmptyMessageDelayed(10, timeoutMillis);  //超时后进入主界面

        // Every failure (error, null view, load timeout) becomes code 7 tagged "toutiao", which
        // shows the plain picture; its code 2 then opens main after two seconds, and
        // startMainActivity clears the still-pending code 10.
        SplashAdManager.getInstance().loadSplashAd(this, new SplashLoadListener() {
            @Override
            public void onError(int code, String message) {
                Logger.debug(LOG_TAG, "onError: code - " + code + " , message - " + message);
                sendToutiaoFailure();
                HashMap<String, String> umengMap1 = new HashMap<String, String>();
                umengMap1.put("loadAd", "loadAdError");
                umengMap1.put("status", "loadAdError");
                MobclickAgent.onEvent(getApplicationContext(), "TT_SPLASH_AD_NEW", umengMap1);
            }

            @Override
            public void onSplashAdLoaded(SplashAdView adView) {
                if (adView == null) {
                    sendToutiaoFailure();
                    HashMap<String, String> umengMap1 = new HashMap<String, String>();
                    umengMap1.put("loadAd", "loadNullAd");
                    umengMap1.put("status", "loadNullAd");
                    MobclickAgent.onEvent(getApplicationContext(), "TT_SPLASH_AD_NEW", umengMap1);
                } else {
                    // The plain image is hidden, and the ad view replaces anything already in
                    // adContainer.
                    splashImage.setVisibility(View.GONE);
                    HashMap<String, String> umengMap1 = new HashMap<String, String>();
                    umengMap1.put("loadAd", "loadAdSuccess");
                    umengMap1.put("status", "loadAdSuccess");
                    MobclickAgent.onEvent(getApplicationContext(), "TT_SPLASH_AD_NEW", umengMap1);

                    View innerView = adView.getSplashView();
                    adContainer.removeAllViews();
                    adContainer.addView(innerView);
                    adView.setInteractionListener(new SplashInteractionListener() {
                        @Override
                        public void onAdSkip() {
                            Logger.debug(LOG_TAG, "onAdSkip");
                            // Skip and time-over open main directly, not through the canEnterMain
                            // gate.
                            startMainActivity();
                            HashMap<String, String> umengMap = new HashMap<String, String>();
                            umengMap.put("event", "adSkip");
                            umengMap.put("status", "adSkip");
                            MobclickAgent.onEvent(getApplicationContext(), "TT_SPLASH_AD_NEW", umengMap);
                            handler.removeMessages(10);
                        }

                        @Override
                        public void onAdClicked(View view, int type) {
                            Logger.debug(LOG_TAG, "onAdClicked");
                            // A click suppresses the code 10 timeout; main then opens from
                            // onAdSkip or onAdTimeOver.
                            adClicked = true;
                            HashMap<String, String> umengMap = new HashMap<String, String>();
                            umengMap.put("event", "adClicked");
                            umengMap.put("status", "adClicked");
                            MobclickAgent.onEvent(getApplicationContext(), "TT_SPLASH_AD_NEW", umengMap);
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Logger.debug(LOG_TAG, "onAdShow");
                            HashMap<String, String> umengMap = new HashMap<String, String>();
                            umengMap.put("event", "adShow");
                            umengMap.put("status", "adShow");
                            MobclickAgent.onEvent(getApplicationContext(), "TT_SPLASH_AD_NEW", umengMap);
                        }

                        @Override
                        public void onAdTimeOver() {
                            Logger.debug(LOG_TAG, "onAdTimeOver");
                            handler.removeMessages(10);
                            startMainActivity();
                            HashMap<String, String> umengMap = new HashMap<String, String>();
                            umengMap.put("event", "adTimeOver");
                            umengMap.put("status", "adTimeOver");
                            MobclickAgent.onEvent(getApplicationContext(), "TT_SPLASH_AD_NEW", umengMap);
                        }
                    });
                }
            }

            @Override
            public void onTimeout() {
                sendToutiaoFailure();
                HashMap<String, String> umengMap1 = new HashMap<String, String>();
                umengMap1.put("loadAd", "loadAdTimeout");
                umengMap1.put("status", "loadAdTimeout");
                MobclickAgent.onEvent(getApplicationContext(), "TT_SPLASH_AD_NEW", umengMap1);
            }

            private void sendToutiaoFailure() {
                Message msg = handler.obtainMessage();
                msg.what = 7;
                msg.obj = new AdSource("toutiao", startTime);
                handler.sendMessage(msg);
            }
        });
    }

    // --------------------------------------------------------multi splash end-----------------------------------------------------------

    private void startMainActivity() {
        Logger.debug(LOG_TAG, "startMainActivity");

        // All pending messages are removed first, so a delayed code 2, 8, 9 or 10 cannot open main
        // again after this call.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Static flag, so a later instance of this activity skips the splash or finishes (see
        // initApp).
        mainStarted = true;
        Intent intent = new Intent(this, RingToneMelnodexActivity.class);
        // Forwards data, action and extras so a link or shortcut intent that opened this screen
        // reaches the main screen.
        copyIntentData(intent);
        startActivity(intent);
        // The transition override follows startActivity, as the platform requires; finish removes
        // this screen from the back stack.
        overridePendingTransition(R.anim.anim_in_v3, R.anim.anim_out_v3);
        finish();
    }

    private void copyIntentData(Intent intent) {
        intent.setData(getIntent().getData());
        intent.setAction(getIntent().getAction());

        // Extras are copied only when present; a launch without extras leaves the new intent
        // without any.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
    }

    /**
     * Re-checks runtime permissions after returning from settings. Above API 28 (P) only the two
     * storage permissions are asked for; on 28 and below READ_PHONE_STATE is added. All granted
     * continues with initApp; otherwise the request runs, preceded by a rationale dialog when
     * shouldShowWelcome is true.
     */
    private void checkPermissions() {
        String[] permissions;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            permissions = new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"
            };
        } else {
            permissions = new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.READ_PHONE_STATE"
            };
        }

        if (!AndPermission.hasPermissions(this, permissions)) {
            if (PermissionUtil.shouldShowWelcome(this)) {
                final String[] requestPermissions = permissions;
                new PermissionRationaleDialog(this, new PermissionRationaleDialog.OnRationaleConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        requestRuntimePermissions(requestPermissions);
                        dialog.cancel();
                    }
                }).show();

            } else {
                requestRuntimePermissions(permissions);
            }
        } else {
            initApp();
        }
    }

    /**
     * true sends code 2 at once (main already started); false shows the plain picture, which sends
     * code 2 after two seconds.
     */
    private void showSplashOrDefer(boolean enterMainNow) {
        if (enterMainNow) {
            handler.sendEmptyMessage(2);
        } else {
            showNormalSplashPic();
        }
    }

    // --------------------------------------------------------splash content-----------------------------------------------------------

    /**
     * 被带到前台(FLAG_ACTIVITY_BROUGHT_TO_FRONT)且主界面已启动时直接结束，
     * 防止出现多个activity的现象。
     */
    private void initApp() {
        Intent intent = getIntent();
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // A shortcut launch carries shortcutFlag under shortcutAction and is let through even
            // when main is running; any other brought-to-front launch with main started just
            // finishes. Example: a missing extra reads as 0, so unless shortcutFlag is 0 the
            // activity finishes.
            int flags = intent.getIntExtra(DeviceInfo.shortcutAction, 0);
            if (mainStarted && flags != DeviceInfo.shortcutFlag) {
                finish();
                return;
            }
        }

        destroyed = false;

        // First launch in this process: full startup work and the splash; the else branch skips
        // straight to main.
        if (!mainStarted) {
            // 更新配置数据
            OnlineConfigAgent.getInstance().updateOnlineConfig(this.getApplicationContext());

            //如果当前是移动用户，刷新用户包月信息
            final LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
            // The VIP refresh runs only for a logged-in user with a non-empty phone number whose
            // carrier type is cm; nothing in the splash flow waits for its reply.
            if (userInfo.isLoggedIn() && !StringUtils.isEmpty(userInfo.getPhoneNum())
                    && DeviceInfo.carrierTypeOf(userInfo.getPhoneNum()).equals(DeviceInfo.CarrierType.cm)) {
                DataLoader.getInstance().queryVipState(new ResultDispatcher() {
                    @Override
                    public void onFailure(BaseResult result) {
                        super.onFailure(result);
                    }

                    @Override
                    public void onSuccess(BaseResult result) {
                        super.onSuccess(result);

                        // Login is checked again in case the user logged out before the reply
                        // arrived. The bind id (1 or 0) follows vipResult and is broadcast to
                        // OBSERVER_VIP observers through onError, cailingType follows
                        // cailingResult, and the record is saved back through the user info
                        // manager.
                        if (result instanceof VipTaskResult && userInfo.isLoggedIn()) {
                            VipTaskResult vipTaskResult = (VipTaskResult)result;
                            if (vipTaskResult.vipResult.isSuccess()) {
                                userInfo.setBindId(1);
                                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onError(1);
                                    }
                                });
                            } else {
                                userInfo.setBindId(0);
                                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onError(0);
                                    }
                                });
                            }

                            if (vipTaskResult.cailingResult.isSuccess()) {
                                userInfo.setCailingType(1);
                            } else {
                                userInfo.setCailingType(0);
                            }

                            ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
                        }
                    }
                }, userInfo.getPhoneNum(), true);
            }

            // Must precede showSplashOrDefer, which touches splashImage and adContainer and may
            // show dialogs through hostActivity.
            hostActivity = this;
            startAdShown = false;
            initViews();

            // The shortcut is created once: the preference moves from 0 to 1 after the first
            // creation.
            if (PrefsUtil.getInt(this, "preference_create_shortcut", 0) <= 0) {
                DeviceInfo.createShortcut(
                        this.getApplicationContext(),
                        getResources().getString(R.string.app_name),
                        R.drawable.ic_launcher_melnodex);

                PrefsUtil.putInt(
                        this,
                        "preference_create_shortcut", 1);
            }

            // 如果已经启动了，就直接进入主界面，否则在处理完数据后再进入主界面
            showSplashOrDefer(false);

            // 初始化各模块
            ObserverHub.getInstance().post(new ObserverHub.EventAction() {
                @Override
                public void run() {
                    // Without a mounted SD card, code 3 shows the error dialog and sets
                    // errorDialogShown, which stops the pending code 2 from opening main.
                    if (DirManager.isSdcardMounted()) {
                        // Getter results are discarded, so only the calls themselves matter here;
                        // loadServerConfig fills the ServerConfig keys later read by the ad paths,
                        // such as splash_ad_type and splash_ad_timeout.
                        ModuleRegistry.getUserInfoMgr();
                        ModuleRegistry.getUserListMgr();
                        ModuleRegistry.getTopListMgr();

                        ModuleRegistry.getAdMgr();
                        ServerConfig.getInstance().loadServerConfig(); // the server's config: update version, ad switches

                        HashMap<String, String> map = new HashMap<String, String>();
                        // Reports whether a fixed package is installed, as an install or uninstall
                        // event value.
                        if (DeviceInfo.isPackageInstalled("com.soldaren.ringtone")) {
                            map.put("res", "install");
                        } else {
                            map.put("res", "uninstall");
                        }
                        MobclickAgent.onEvent(RingDDApp.getContext(), "ringtonedd_install", map);

                    } else {
                        // SD卡问题
                        handler.sendEmptyMessage(3);
                    }
                }
            });
        } else {
            // Main was already started in this process: no startup work, and main is entered at
            // once through code 2.
            initViews();
            showSplashOrDefer(true);
        }

        Logger.debug(LOG_TAG, "onCreate");
    }

    private void requestRuntimePermissions(final String[] permissions) {
        // Snapshot taken before the request; both callbacks compare against it so
        // logStorageGranted fires only on a change to granted.
        permissionRequested = AndPermission.hasPermissions(this, Permission.Group.STORAGE);

        AndPermission.with(this).runtime()
                .permission(permissions)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        Logger.debug(LOG_TAG, "showRationale: " + Arrays.toString(permissions.toArray()));

                        // No extra explanation is shown; the request proceeds straight away.
                        executor.execute();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> deniedPermissions) {
                        if (!permissionRequested && AndPermission.hasPermissions(WelcomeActivity.this, Permission.Group.STORAGE)) {
                            PermissionUtil.logStorageGranted();
                        }

                        // True when any denied permission is marked never-ask-again, which routes
                        // the dialog's button to the settings screen.
                        boolean showSettings = AndPermission.hasAlwaysDeniedPermission(WelcomeActivity.this, deniedPermissions);
                        Logger.debug(LOG_TAG, "onDenied: " + Arrays.toString(deniedPermissions.toArray()));
                        PermissionUtil.sendPermissionLog(WelcomeActivity.this);

                        showPermissionDialog(showSettings, permissions);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> grantedPermissions) {
                        if (!permissionRequested && AndPermission.hasPermissions(WelcomeActivity.this, Permission.Group.STORAGE)) {
                            PermissionUtil.logStorageGranted();
                        }

                        Logger.debug(LOG_TAG, "onGranted: " + Arrays.toString(grantedPermissions.toArray()));

                        PermissionUtil.sendPermissionLog(WelcomeActivity.this);
                        // All requested permissions granted, so startup continues.
                        initApp();
                    }
                })
                .start();
    }

    /**
     * Chooses the dialog text from what is still missing. Above API 28 phone state is not
     * requested, so it counts as obtained. Example: API 30 with storage denied gives the
     * storage-only text, API 28 with both denied gives the combined text, and storage granted
     * gives the device-info text.
     */
    private String getPermissionMessage() {
        boolean obtainedStorage = AndPermission.hasPermissions(
                RingDDApp.getContext(), Permission.Group.STORAGE);

        boolean obtainedDeviceInfo = true;
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
            obtainedDeviceInfo = AndPermission.hasPermissions(
                    RingDDApp.getContext(), "android.permission.READ_PHONE_STATE");
        }

        String strRequestPermission;
        if (!obtainedStorage && !obtainedDeviceInfo) {
            strRequestPermission = "铃声多多需要获取(存储空间)和(设备信息)权限，以保证铃声正常播放下载和您的账户安全";
        } else {
            if (!obtainedStorage) {
                strRequestPermission = "铃声多多需要获取(存储空间)权限，以保证铃声正常播放下载";
            } else {
                strRequestPermission = "铃声多多需要获取(设备信息)权限，以保证您的账户安全";
            }
        }

        return strRequestPermission;
    }

    // --------------------------------------------------------melnodex self ad start-----------------------------------------------------------

    /**
     * 显示多多广告
     *
     * @param config 多多广告的配置数据
     */
    private void showMelnodexAd(final StartAdConfig config) {
        // Shows the configured big image in splashImage and arms a click handler; code 8 after the
        // minimum time then enters main through tryEnterMain.
        ImageLoader.getInstance().displayImage(config.getBigUrl(), splashImage, ImageOptions.getInstance().getDisplayOptions());
        splashImage.setVisibility(View.VISIBLE);
        MobclickAgent.onEvent(getApplicationContext(), "DD_SPLASH_AD");

        int time = 1500;

        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(LOG_TAG, "click start ad");

                String adUrlWithParams = config.getAdUrlWithParams();
                // A non-empty link URL makes this a link ad opened in WebViewActivity; otherwise
                // the click is treated as an APK ad.
                if (!StringUtils.isEmpty(adUrlWithParams)) {  //跳转链接广告
                    Logger.debug(LOG_TAG, "start ad is jump url ad, url:" + adUrlWithParams);
                    adClicked = true;

                    HashMap<String, String> map = new HashMap<>();
                    map.put("ad_type", "url");
                    MobclickAgent.onEvent(
                            getApplicationContext(),
                            "MELNODEX_SPLASH_AD_CLICK",
                            map);

                    Intent intent = new Intent(hostActivity, WebViewActivity.class);
                    intent.putExtra("url", adUrlWithParams);
                    // Opening the page pauses this screen and clears canEnterMain, so code 8 only
                    // arms the gate, and main opens when the user returns and onResume runs.
                    hostActivity.startActivity(intent);
                } else {  //下载ＡＰＫ广告
                    String apkUrl = config.getApkUrl();
                    String packageName = config.getPackageName();
                    Logger.debug(LOG_TAG, "start ad is down apk ad, down url:" + apkUrl);
                    // An empty APK URL makes the click do nothing further and log nothing.
                    if (!StringUtils.isEmpty(apkUrl)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("package_name", packageName);
                        // 应用已安装
                        if (DeviceInfo.isPackageInstalled(packageName)) {
                            // For an installed app, the app is launched only when
                            // splash_support_launch_app is exactly "true"; otherwise only the
                            // event is logged.
                            String launchAppConfig = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "splash_support_launch_app");
                            if ("true".equals(launchAppConfig)) {   //开关命令为支持直接打开应用
                                DeviceInfo.launchApp(RingDDApp.getContext(), packageName);  //打开该应用
                                map.put("ad_type", "apk_launch");
                                Logger.debug(LOG_TAG, "start ad is apk_launch");
                            } else {  //不支持打开应用，显示该启动广告
                                map.put("ad_type", "apk_show");
                                Logger.debug(LOG_TAG, "start ad is apk_show");
                            }
                        } else {   //应用未安装，下载应用
                            Logger.debug(LOG_TAG, "start ad is apk_down");
                            map.put("ad_type", "apk_down");
                            MobclickAgent.onEvent(getApplicationContext(), "CLICK_SPLASH_APK_DOWN");

                            // Not installed: the download uses the notifybar install mode, while
                            // the splash keeps its timer and moves on through code 8.
                            ApkDownloadManager.getInstance(getApplicationContext()).download(apkUrl, config.getAppName(),
                                    ApkDownloadManager.InstallMode.notifybar, true);
                        }

                        MobclickAgent.onEvent(
                                getApplicationContext(),
                                "MELNODEX_SPLASH_AD_CLICK",
                                map);
                    }
                }
            }
        });

        // The delay is getMinTime() seconds converted to ms when the config is enabled (e.g. 3
        // gives 3000), otherwise 1500 ms.
        if (config.isEnabled()) {
            time = config.getMinTime() * 1000;
        }

        handler.sendEmptyMessageDelayed(8, time);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Return from the settings screen opened by showPermissionDialog with request code 1;
            // the grant is logged if storage changed to granted, then permissions are checked
            // again.
            case 1:
                if (!permissionRequested && AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
                    PermissionUtil.logStorageGranted();
                }

                checkPermissions();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ScreenInfo.initScreenInfo(this);

        // A first start waits for the dialog's confirm before any startup work; later starts go
        // straight to initApp.
        boolean bFirstStart = InitHelper.isFirstStart(this);
        if (bFirstStart) {
            showFirstStartDialog();
        } else {
            initApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending timers so no code 2, 8, 9 or 10 opens main after this screen is gone;
        // destroyed then guards the ad callbacks that still arrive.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        destroyed = true;
        Logger.debug(LOG_TAG, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash cannot be left with it; the screen ends only through
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so ad dismissals or codes 8 and 9 while the screen is hidden only arm the gate
        // instead of opening main.
        canEnterMain = false;
    }

    @Override
    protected void onRestart() {
        Logger.debug(LOG_TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the gate was armed while paused (by a dismissal or a timer), main opens now. The flag
        // is then set so a later call opens main directly. On the first resume the flag is still
        // false, so nothing opens.
        if (canEnterMain) {
            tryEnterMain();
        }

        canEnterMain = true;
    }

    @Override
    protected void onStart() {
        Logger.debug(LOG_TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.debug(LOG_TAG, "onStop");
        super.onStop();
    }
}
