/*
 * Hosts one banner slot that shows ads from several providers one at a time, in the order given by
 * the server's ad list. initAd creates each enabled provider's view as a hidden child, picks the
 * first enabled entry as the current source, and registers for config and scene events. Provider
 * callbacks and timer tasks post messages to adHandler (1104 rotate, 1105 ready, 1106 failed), so
 * all visibility and index changes happen on the handler's thread. Display starts when the current
 * source reports ready. From then on, each shown entry's duration schedules the next rotation, and
 * onMeasure sizes the container to the current banner. closeAds removes every child and marks the
 * container closed, while releaseAd stops the timer, destroys the Baidu and Tencent views, drops
 * pending adHandler messages and unregisters the observers.
 */
package com.melnodex.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.BaiduManager;
import com.melnodex.base.log.AppLog;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.callbacks.FavoriteObserver;
import com.melnodex.callbacks.TopListObserver;
import com.melnodex.callbacks.VolumeObserver;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.ui.cailing.VipOpenDialog;
import com.melnodex.util.AdUtils;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MelnodexAdContainer extends RelativeLayout implements TopListObserver {

    private static String TAG = MelnodexAdContainer.class.getSimpleName();

    /**
     * Used to build provider views and dialogs. initTencentAd casts it to Activity, so when
     * Tencent ads are enabled the container must be created with an Activity context.
     */
    private Context context;

    /**
     * Each provider view stays null until its init method runs, either from initAds or lazily from
     * getNextAdSource, and closeAds sets it back to null.
     */
    private View tencentBanner = null;
    private View baiduBanner = null;
    private RelativeLayout taobaoContainer = null;
    private MelnodexAdView melnodexAdView = null;

    // 判断各方是否已经准备好
    private boolean baiduReady = false;
    private boolean tencentReady = false;
    private boolean taobaoReady = false;

    // 用来判断是否已经显示了Ad
    private boolean adDisplayed;
    /**
     * Set only by closeAds; once true, onMeasure keeps the default RelativeLayout measurement
     * instead of the current banner's height.
     */
    private boolean closed;

    private boolean initialized;
    private boolean turboMode;
    private ImageButton closeButton = null;
    /**
     * At most one rotation is pending: every place that schedules cancels and replaces this timer
     * first, and it is nulled on close and release.
     */
    private Timer rotateTimer = new Timer();
    /**
     * Provider currently shown or awaited. While it is null, the ready and failed branches of
     * adHandler never start a display.
     */
    private ServerConfig.AdProvider currentSource;
    /**
     * Last scene reported by sceneObserver; showAd leaves the container's visibility unchanged
     * while it is 2 or 3.
     */
    private int sceneType;
    /**
     * Server ad list, read in initAd and replaced on config updates; each entry gives a provider
     * type and a duration in seconds held as a string.
     */
    private ArrayList<ServerConfig.AdEntry> adOrders;
    /**
     * Slot in adOrders of currentSource. getNextAdSource advances it modulo the list size, so it
     * can point past the end only after a config update shortens the list and before the next
     * advance.
     */
    private int orderIndex;

    public MelnodexAdContainer(Context context) {
        super(context);
        this.context = context;
    }

    public MelnodexAdContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public MelnodexAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The container itself is passed as the view's listener, so its onTopListLoaded posts the
     * melnodex ready message. Melnodex readiness is later read from the view through isAdReady rather
     * than from a flag.
     */
    private void initMelnodexAd() {
        AppLog.debug(TAG, "initialize melnodex Ad");
        melnodexAdView = new MelnodexAdView(context);
        melnodexAdView.setVisibility(View.GONE);
        melnodexAdView.setAdListener(this);
        this.addView(melnodexAdView);
    }

    private void initTencentAd() {
        AppLog.debug(TAG, "initialize tencent Ad");
        tencentBanner = new BannerView((Activity) context, ADSize.BANNER, "YOUR_TENCENT_APP_ID", "YOUR_TENCENT_BANNER_POS_ID");
        ((BannerView)tencentBanner).setRefresh(30);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Added full width and then set GONE, so it stays hidden until a rotation makes it
        // current.
        this.addView(tencentBanner, rlp);
        tencentBanner.setVisibility(GONE);
        ((BannerView)tencentBanner).setADListener(new AbstractBannerADListener() {
            // firstReady belongs to this listener, so only the first received ad posts a ready
            // message and later receipts leave rotation alone. Every no-ad callback posts a
            // failure, which the handler acts on only before the first display.
            boolean firstReady = true;
            @Override
            public void onNoAD(int arg0) {
                AppLog.debug(TAG, "onNoAd tencent");
                Message msg = adHandler.obtainMessage(1106, ServerConfig.AdProvider.TENCENT);
                adHandler.sendMessage(msg);
            }

            public void onADReceiv() {
                if(firstReady) {
                    // 第一次收到广告时先隐藏，等待轮播显示
                    if(tencentBanner != null) {
                        tencentBanner.setVisibility(INVISIBLE);
                    }
                    firstReady = false;
                    Message msg = adHandler.obtainMessage(1105, ServerConfig.AdProvider.TENCENT);
                    adHandler.sendMessage(msg);
                }
            }
        });
        ((BannerView)tencentBanner).loadAD();
    }

    /**
     * Runs only when a Baidu view already exists, and destroys it and replaces it with a fresh one
     * that is added visible at once. baiduReady keeps its earlier value, and the new listener can post one more
     * ready message.
     */
    public void refreshBaiduAd() {

        if((AdUtils.isBaiduAdEnabled()) && baiduBanner != null) {
            ((AdView)baiduBanner).destroy();
            this.removeView(baiduBanner);
            initBaiduAd(true);
        }
    }

    // 百度广告失败只上报一次
    private boolean baiduFailReported = false;
    /**
     * The failure-report flag is a container field, so a Baidu view recreated by refreshBaiduAd
     * does not report again. startTime gives the milliseconds from view creation to the failure
     * callback. With show false the view is added as GONE and waits for rotation.
     */
    private void initBaiduAd(boolean show) {
        AppLog.debug(TAG, "initialize baidu Ad");
        BaiduManager.init(context);
        baiduBanner = new AdView(context, "YOUR_BAIDU_AD_PLACE_ID");
        AdSettings.setKey(new String[] {"baidu", "中 国 "});
        final long startTime = System.currentTimeMillis();

        ((AdView)baiduBanner).setListener(new AdViewListener() {
            boolean firstReady = true;
            @Override
            public void onAdClose(JSONObject arg0) {
            }

            @Override
            public void onAdClick(JSONObject arg0) {
                AppLog.warn("", "onAdClick " + arg0.toString());
            }

            @Override
            public void onAdFailed(String reason) {
                AppLog.debug(TAG, "onAdFailed baidu, resson:" + reason);
                if (!baiduFailReported) {
                    baiduFailReported = true;
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("reason", reason);
                    MobclickAgent.onEventValue(RingDDApp.getContext(), "BAIDU_BANNER_FAILED", eventParams, (int) (System.currentTimeMillis() - startTime));
                }
                Message msg = adHandler.obtainMessage(1106, ServerConfig.AdProvider.BAIDU);
                adHandler.sendMessage(msg);
            }

            @Override
            public void onAdReady(AdView arg0) {
                AppLog.debug(TAG, "onAdReady baidu");
                if(firstReady) {
                    firstReady = false;
                    Message msg = adHandler.obtainMessage(1105, ServerConfig.AdProvider.BAIDU);
                    adHandler.sendMessage(msg);
                }
            }

            @Override
            public void onAdShow(JSONObject arg0) {
                AppLog.debug(TAG, "onAdShow baidu," + arg0.toString());
            }

            @Override
            public void onAdSwitch() {
                AppLog.debug(TAG, "onAdSwitch baidu");
            }
        });
        this.addView(baiduBanner);
        if (!show) {
            baiduBanner.setVisibility(GONE);
        }
    }

    /**
     * Must run after the layout containing close_ad_button is inflated into this container,
     * because the button is looked up among its children and used at once. The container starts
     * GONE and is made visible only by showAd. If the server list is null, no provider view is
     * created and currentSource stays null, so nothing is shown; the observers are registered
     * either way.
     */
    public void initAd() {
        this.setVisibility(GONE);
        closeButton = (ImageButton)findViewById(R.id.close_ad_button);
        closeButton.setOnClickListener(new CloseButtonListener());

        // On the ct carrier the close icon is swapped; the same carrier check gates the VIP prompt
        // in CloseButtonListener.
        if(DeviceInfo.getCarrierType().equals(DeviceInfo.CarrierType.ct)) {
            closeButton.setImageResource(R.drawable.ad_close);
        }

        adDisplayed = false;

        if(ServerConfig.getInstance().isLoaded()) {
            AppLog.debug(TAG, "ad config is updated");
        } else {
            AppLog.debug(TAG, "ad config is not updated");
        }

        adOrders = ServerConfig.getInstance().getAdList();

        if(adOrders != null) {
            initAds();
            pickFirstSource();
        }
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_CONFIG, configObserver);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_SCENE, sceneObserver);
        initialized = true;
    }

    /**
     * Chooses the first entry, in list order, whose provider is enabled; later entries are scanned
     * but do not change the choice. For example, [TENCENT disabled, BAIDU, MELNODEX] sets orderIndex
     * 1 and currentSource BAIDU. Nothing is shown here: display waits for that provider's ready
     * message. Types without a case fall to default and are skipped.
     */
    private void pickFirstSource() {
        AppLog.debug(TAG, "original banner ad size:" + adOrders.size());
        // 选择第一个广告显示
        boolean firstSrcChosen = false;
        for(int index = 0; index < adOrders.size(); index++) {
            switch (adOrders.get(index).provider) {
                case MELNODEX:
                    if(AdUtils.isMelnodexAdEnabled()) {
                        if(!firstSrcChosen) {
                            orderIndex = index;
                            currentSource = ServerConfig.AdProvider.MELNODEX;
                            AppLog.debug(TAG, "first show AD : " + currentSource +  " order:" + orderIndex);
                            firstSrcChosen = true;
                        }
                    }
                    break;
                case BAIDU:
                    if(AdUtils.isBaiduAdEnabled()) {
                        if(!firstSrcChosen) {
                            orderIndex = index;
                            currentSource = ServerConfig.AdProvider.BAIDU;
                            AppLog.debug(TAG, "first show AD : " + currentSource +  " order:" + orderIndex);
                            firstSrcChosen = true;
                        }
                    }
                    break;
                case TENCENT:
                    if(AdUtils.isTencentAdEnabled()) {
                        if(!firstSrcChosen) {
                            orderIndex = index;
                            currentSource = ServerConfig.AdProvider.TENCENT;
                            AppLog.debug(TAG, "first show AD : " + currentSource +  " order:" + orderIndex);
                            firstSrcChosen = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        AppLog.debug(TAG, "finally banner ad size:" + adOrders.size());

        if(!firstSrcChosen) {
            AppLog.debug(TAG, "no ad when adview first initialized");
            currentSource = null;
        }
    }

    /**
     * 广告配置更新的监听者
     */
    private FavoriteObserver configObserver = new FavoriteObserver() {
        @Override
        public void onFavoriteChanged(boolean isUpdate) {
            AppLog.debug(TAG, "ad config is update, init ad then");
            // Only the list is swapped. Providers are not recreated and orderIndex is kept, so the
            // new order takes effect at the next rotation, when getNextAdSource wraps the index
            // and lazily creates any missing enabled provider. The isUpdate argument is not read.
            adOrders = ServerConfig.getInstance().getAdList();
            for(ServerConfig.AdEntry item : adOrders) {
                AppLog.debug(TAG, "order:" + item.order + " duration:" + item.duration + " source:" + item.provider);
            }
        }
    };

    // 记录当前场景
    private VolumeObserver sceneObserver = new VolumeObserver() {
        @Override
        public void onVolumeChanged(int scene) {
            // The scene is only stored. A change does not hide a container that is already
            // visible; it affects the next showAd.
            sceneType = scene;
        }
    };

    /**
     * On the ct carrier, for non-VIP users, a VIP prompt is shown instead of closing, as long as
     * the stored counter is below 3. The counter is increased as soon as the dialog is shown,
     * whatever the user picks. With stored counts 0, 1 and 2 the click prompts, and the fourth
     * click closes directly. Only the negative button closes; the positive one opens the VIP
     * dialog and leaves the banner in place.
     */
    private class CloseButtonListener implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            if(DeviceInfo.getCarrierType().equals(DeviceInfo.CarrierType.ct)) {
                int times = PreferenceUtil.getInt(context, "close_banner_ad_times", 0);
                AppLog.debug(TAG, "close ad times:" + times);
                if(times < 3 && !ModuleRegistry.getUserInfoMgr().isVip()) {
                    new DialogUtils.AlertDialogBuilder(context)
                        .setTitle("关闭广告")
                        .setMessage("开通VIP会员可永久去除广告，同时尊享20万免费彩铃等多项特权.")
                        .setPositiveButton("了解会员", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The banner is not closed from this flow; a successful purchase
                                // only shows a toast.
                                VipOpenDialog vod = new VipOpenDialog(context, DeviceInfo.CarrierType.ct, null, "close_banner_ad", true, false, new VipOpenDialog.ResultListener() {

                                    @Override
                                    public void onResult(boolean isSuccess) {
                                        if(isSuccess) {
                                            ToastUtil.show("您已成为尊贵的VIP会员，已为您去除广告 ！");
                                        }
                                    }
                                });
                                vod.show();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("关闭一次", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeAds();
                                dialog.dismiss();
                            }
                        }).create().show();

                    PreferenceUtil.putInt(context, "close_banner_ad_times", times + 1);
                    return;
                }
            }
            closeAds();
        }

    }

    /**
     * Creates each enabled provider's view hidden. The Baidu and Tencent callbacks then report
     * back through adHandler.
     */
    private void initAds() {
        if(AdUtils.isMelnodexAdEnabled()) {
            initMelnodexAd();
        }

        if(AdUtils.isBaiduAdEnabled()) {
            initBaiduAd(false);
        }

        if(AdUtils.isTencentAdEnabled()) {
            initTencentAd();
        }

        AppLog.debug(TAG, "finish initialize AD");
    }

    /**
     * Stops rotation, releases the melnodex view and destroys the Baidu and Tencent views. It then
     * hides and removes every child, including the close button, and nulls the view references.
     * Observers stay registered; releaseAd removes them.
     */
    private void closeAds() {

        AppLog.debug(TAG, "ad close thread id: " + Thread.currentThread().getId());

        if(rotateTimer != null) {
            rotateTimer.cancel();
            rotateTimer = null;
        }

        if (melnodexAdView != null) {
            melnodexAdView.release();
        }

        if (closeButton != null) {
            closeButton.setVisibility(GONE);
        }

        if(melnodexAdView != null) {
            melnodexAdView.setVisibility(GONE);
        }

        if(baiduBanner != null) {
            baiduBanner.setVisibility(GONE);
        }

        if(tencentBanner != null) {
            tencentBanner.setVisibility(GONE);
        }

        if(taobaoContainer != null) {
            taobaoContainer.setVisibility(GONE);
        }

        destroyBanners();
        this.removeAllViews();

        closeButton = null;
        melnodexAdView = null;
        baiduBanner = null;
        tencentBanner = null;
        taobaoContainer = null;

        closed = true;
    }

    private void destroyBanners() {
        if (baiduBanner != null) {
            ((AdView)baiduBanner).destroy();
        }

        if (tencentBanner != null) {
            ((BannerView)tencentBanner).destroy();
        }
    }

    /**
     * 反初始化广告，关闭后台线程和底层广告服务
     */
    public void releaseAd() {

        if(rotateTimer != null) {
            rotateTimer.cancel();
            rotateTimer = null;
        }

        if (melnodexAdView != null) {
            melnodexAdView.release();
        }

        destroyBanners();

        adHandler.removeCallbacksAndMessages(null);

       ObserverHub.getInstance().detach(ObserverType.OBSERVER_CONFIG, configObserver);
       ObserverHub.getInstance().detach(ObserverType.OBSERVER_SCENE, sceneObserver);
    }

    /**
     * 设置定时器，在规定间隔后切换广告
     */
    private void scheduleNextRotation() {
        // Reads the duration of the entry now shown and starts a one-shot timer. The timer posts
        // 1104 from its own thread, so the rotation itself runs on the handler's thread. For
        // example, duration "30" fires after 30 * 1000 = 30000 ms. If orderIndex is past the end
        // of a shortened list, or the duration is null, no timer is set, and rotation stops until
        // something else posts 1104.
        String duration = null;

        try {
            if(orderIndex < adOrders.size()) {
                duration = adOrders.get(orderIndex).duration;
                AppLog.debug(TAG, "show ad:" + adOrders.get(orderIndex).provider + " duration:" + duration);
            }
            if(duration != null) {
                if(rotateTimer != null) {
                    rotateTimer.cancel();
                    rotateTimer = null;
                }
                // A fresh Timer is created each time rather than reusing the old one, because a
                // cancelled Timer rejects new tasks with IllegalStateException. The catch below
                // swallows that exception, leaving no rotation pending.
                rotateTimer = new Timer();
                rotateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(adHandler != null) {
                            adHandler.sendEmptyMessage(1104);
                        }
                    }
                }, Integer.valueOf(duration) * 1000);
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * 获取下一个显示的广告的来源
     */
    private ServerConfig.AdProvider getNextAdSource() {

        // Advances orderIndex cyclically and tries each slot at most once, starting after the
        // current slot and ending back on it. A slot qualifies if its provider is enabled, its
        // view exists and it is ready. An enabled provider whose view is null is created now but
        // skipped this pass. For example, size 3 and orderIndex 2 tries slots 0, 1 and 2, and if
        // none qualifies it returns null with orderIndex back at 2. A provider listed twice gets
        // two turns per cycle, and an empty list returns null at once.
        int tries = 0;
        ServerConfig.AdProvider nextSource = null;

        if(adOrders.size() > 0) {
            // 如果当前来源没有广告, 尝试切换
            while (tries++ < adOrders.size()) {
                orderIndex++;
                orderIndex = orderIndex % adOrders.size();
                AppLog.debug(TAG, "morder:" + orderIndex);
                nextSource = adOrders.get(orderIndex).provider;
                switch (nextSource) {
                    case MELNODEX:
                        if (AdUtils.isMelnodexAdEnabled()) {
                            if (melnodexAdView != null) {
                                // Melnodex readiness is asked of the view, whereas Baidu and Tencent
                                // use flags set by 1105 messages. This class never clears those
                                // flags, so a provider stays eligible after a later failure.
                                if(melnodexAdView.isAdReady()) {
                                    return nextSource;
                                }
                            } else {
                                AppLog.debug(TAG, "initializeMelnodexAd");
                                initMelnodexAd();
                            }
                        }
                        break;
                    case BAIDU:
                        if (AdUtils.isBaiduAdEnabled()) {
                            if (baiduBanner != null) {
                                if(baiduReady) {
                                    return nextSource;
                                }
                            } else {
                                AppLog.debug(TAG, "initializeBaiduAd");
                                initBaiduAd(false);
                            }
                        }
                        break;
                    case TENCENT:
                        if (AdUtils.isTencentAdEnabled()) {
                            if (tencentBanner != null) {
                                if(tencentReady) {
                                    return nextSource;
                                }
                            } else {
                                AppLog.debug(TAG, "initializeTencentAd");
                                initTencentAd();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // 广告全部没有准备好
        return null;
    }

    /**
     * 更新显示状态，注意只能显示一个广告， 不能同时显示两个或以上
     * @param current 当前显示的广告来源
     */
    private void updateVisibility(ServerConfig.AdProvider current) {

        // 省流量模式下，不显示广告
        if(turboMode && ServerConfig.getInstance().getString("adturbo_enable").equals("1")) {
            // In turbo mode with the server flag equal to "1", every banner is hidden, but the
            // close button below is still shown.
            if(baiduBanner != null) {
                baiduBanner.setVisibility(INVISIBLE);
            }

            if(melnodexAdView != null) {
                melnodexAdView.setVisibility(INVISIBLE);
            }

            if(tencentBanner != null) {
                tencentBanner.setVisibility(INVISIBLE);
            }

            if(taobaoContainer != null) {
                taobaoContainer.setVisibility(INVISIBLE);
            }
        } else {
            // Banners that are not current become INVISIBLE rather than GONE, so RelativeLayout,
            // which skips GONE children, keeps measuring them. The current banner is VISIBLE and
            // supplies the height that onMeasure reads.
            if(baiduBanner != null) {
                baiduBanner.setVisibility(current == ServerConfig.AdProvider.BAIDU ? VISIBLE : INVISIBLE);
            }

            if(melnodexAdView != null) {
                melnodexAdView.setVisibility(current == ServerConfig.AdProvider.MELNODEX ? VISIBLE : INVISIBLE);
            }

            if(tencentBanner != null) {
                tencentBanner.setVisibility(current == ServerConfig.AdProvider.TENCENT ? VISIBLE : INVISIBLE);
            }

            if(taobaoContainer != null) {
                taobaoContainer.setVisibility(current == ServerConfig.AdProvider.TAOBAO ? VISIBLE : INVISIBLE);
            }
        }

        // bringToFront moves the button to the end of the child list, so banners added after
        // inflation do not draw over it.
        if(closeButton != null) {
            closeButton.setVisibility(VISIBLE);
            closeButton.bringToFront();
        }
    }

    /**
     * adDisplayed stays true from here on, which turns off the immediate skip in the 1106 branch.
     * The container's own visibility is raised only here, so in scenes 2 and 3 it stays as it was,
     * which is GONE if nothing was shown before. Each call schedules the next rotation and
     * replaces any pending timer.
     */
    private void showAd() {
        AppLog.debug(TAG, "[banner]showAd");
        // 记录Ad的显示状态
        adDisplayed = true;
        // 场景2、3下不显示广告容器
        if(sceneType != 2 && sceneType != 3) {
            this.setVisibility(View.VISIBLE);
        }
        updateVisibility(currentSource);
        requestLayout();
        invalidate();

        scheduleNextRotation();
    }

    @Override
    public void onTopListLoaded() {
        // Treated as the melnodex provider becoming ready. No flag is stored for it, but if melnodex
        // is the awaited source, the handler shows it.
        if(adHandler != null) {
            Message msg = adHandler.obtainMessage(1105, ServerConfig.AdProvider.MELNODEX);
            adHandler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the container. Timer tasks and SDK callbacks post here instead of touching views
     * directly.
     */
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:   // 广告轮播
                    // Rotation tick: picks the next ready slot. On success, showAd displays it and
                    // schedules the next tick from that entry's duration.
                    currentSource = getNextAdSource();
                    AppLog.debug(TAG, "next ad source = " + currentSource);
                    if(currentSource == null) {
                        // 没有可显示的广告，全部隐藏后稍后重试
                        if(baiduBanner != null) {
                            baiduBanner.setVisibility(View.GONE);
                        }

                        if(melnodexAdView != null) {
                            melnodexAdView.setVisibility(View.GONE);
                        }

                        if(tencentBanner != null) {
                            tencentBanner.setVisibility(View.GONE);
                        }

                        if(closeButton != null) {
                            closeButton.setVisibility(View.GONE);
                        }

                        if(taobaoContainer != null) {
                            taobaoContainer.setVisibility(View.GONE);
                        }

                        if(rotateTimer != null) {
                            rotateTimer.cancel();
                            rotateTimer = null;
                        }

                        // With nothing ready, it tries again every 10000 ms until some provider
                        // becomes eligible. The container's own visibility is not changed here.
                        rotateTimer = new Timer();
                        rotateTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if(adHandler != null) {
                                    adHandler.sendEmptyMessage(1104);
                                }
                            }
                        }, 10000);                        // 10s后再次尝试显示
                    } else {
                        showAd();
                    }
                    break;
                case 1105:   // 广告准备好
                    final ServerConfig.AdProvider sourceReady = (ServerConfig.AdProvider) msg.obj;
                    AppLog.debug(TAG, sourceReady + " ad ready.");

                    // 哪家广告厂商准备好了，更新它的状态
                    if (sourceReady == ServerConfig.AdProvider.BAIDU) {
                        baiduReady = true;
                    } else if (sourceReady == ServerConfig.AdProvider.TENCENT) {
                        tencentReady = true;
                    } else if (sourceReady == ServerConfig.AdProvider.TAOBAO) {
                        taobaoReady = true;
                    }

                    // A ready message triggers display only for the awaited provider; other
                    // providers just record readiness for later rotations. A repeated ready
                    // message for the current source calls showAd again, which restarts its timer.
                    if(currentSource != null) {
                        if (sourceReady == currentSource) {
                            // 当前来源准备好后显示广告
                            currentSource = sourceReady;
                            showAd();
                        }
                    }
                    break;
                case 1106:   // 广告请求失败
                    final ServerConfig.AdProvider sourceFailed = (ServerConfig.AdProvider) msg.obj;
                    // Before anything has been shown, a failure of the awaited provider skips
                    // straight to a rotation tick; after that, failures are ignored and the
                    // running timer moves on. For example, if the first source BAIDU fails at
                    // startup, 1104 tries the slots after it.
                    if((!adDisplayed) && sourceFailed == currentSource && adHandler != null) {
                        adHandler.sendEmptyMessage(1104);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        super.onLayout(arg0, arg1, arg2, arg3, arg4);
    }

    @Override
    protected void onMeasure(int arg0, int arg1) {
        // super runs first so the children have measured heights. The container then keeps the
        // width from the spec and takes the current banner's height. For example, a width spec
        // size of 1080 and a Baidu banner measured at 150 px give 1080 x 150. When closed, with no
        // source, or with a null view for the source, super's result stands.
        super.onMeasure(arg0, arg1);

        if(currentSource == null || closed) {
            return;
        }

        // 容器高度取当前广告来源的高度
        int containerHeight = 0;
        int containerWidth = MeasureSpec.getSize(arg0);

        switch(currentSource) {
            case MELNODEX:
                if(melnodexAdView != null) {
                    containerHeight = melnodexAdView.getMeasuredHeight();
                    break;
                }
                return;
            case BAIDU:
                if(baiduBanner != null) {
                    containerHeight = baiduBanner.getMeasuredHeight();
                    break;
                }
                return;
            case TENCENT:
                if(tencentBanner != null) {
                    containerHeight = tencentBanner.getMeasuredHeight();
                    break;
                }
                return;
            case TAOBAO:
                if(taobaoContainer != null) {
                    containerHeight = taobaoContainer.getMeasuredHeight();
                    break;
                }
                return;
            default:
                return;
        }

        setMeasuredDimension(containerWidth, containerHeight);
    }
}
