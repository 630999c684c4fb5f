/*
 * Shows a quit confirmation dialog that can carry one native feed ad above its exit and cancel
 * buttons. onCreate wires the buttons, reads the provider and the on/off switch from ServerConfig
 * and, when ads are allowed, calls loadAd to request a feed from the "baidu" or "toutiao" SDK.
 * Load callbacks append results to adItems and post a message to adHandler, whose handleMessage
 * calls showAd. showAd takes the first item and picks a binder by its image mode. Every
 * provider-specific call goes through AdWrapper, which casts the raw SDK object according to
 * adType, so adType must be set before any load or bind runs.
 */
package com.melnodex.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.ui.utils.ImageOptions;
import com.melnodex.util.AdUtils;
import com.melnodex.util.ScreenInfo;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import app.util.log.Logger;
import common.core.ad.splash.loader.SplashAdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuitAdDialog extends Dialog {

    private Context context;
    private Button exitButton;
    private Button cancelButton;
    private LinearLayout contentLayout;
    private TextView titleText;
    private FrameLayout adContainer;
    private ImageView adBadge;

    /**
     * Set from the "quit_ad_enable" config in onCreate and forced to false there when ads cannot
     * be shown; showAd checks it again, together with AdUtils.canShowAdNow, before binding
     * anything.
     */
    private boolean adEnabled;
    /**
     * Null until onCreate; afterwards only "baidu" or "toutiao", because any other config value
     * falls back to "baidu". loadAd and every AdWrapper method call equals on it, so they must not
     * run before onCreate.
     */
    private String adType;
    /**
     * Message code sent by both load callbacks and matched in adHandler.
     */
    private static int adLoadedWhat = 1;

    /**
     * Load callbacks append their results here in arrival order and nothing removes them; showAd
     * only ever displays the entry at index 0.
     */
    private List<AdWrapper> adItems = new ArrayList<AdWrapper>();

    public QuitAdDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Sets the app SID, then asks the BaiduNative SDK for native ads for the quit placement
     * through makeRequest at the end. The listener stores every response and posts to adHandler. A
     * failure or an empty list only logs, so the dialog keeps its buttons with no ad.
     */
    private void loadBaiduAd() {
        Logger.debug("QuitDialog", "initBaiduFeed");
        BaiduNative.setAppSid(RingDDApp.getAppContext(), "YOUR_BAIDU_APP_SID");

        BaiduNative baidu = new BaiduNative(new BaiduAdContext(context), "YOUR_BAIDU_PLACE_ID",
                new BaiduNative.BaiduNativeNetworkListener() {
                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        Logger.error("QuitDialog", "baidu feed, onNativeFail reason:" + errorCode.name());
                    }

                    @Override
                    public void onNativeLoad(List<NativeResponse> responses) {
                        // Nothing is posted for an empty list, so showAd is not called in that
                        // case.
                        if (responses.size() > 0) {
                            Logger.debug("QuitDialog", "baidu feed, onNativeLoad, ad size:" + responses.size());
                            for (NativeResponse response : responses) {
                                adItems.add(new AdWrapper(response));
                            }
                            // Posting instead of calling showAd directly runs the view work on the
                            // looper of the thread that created adHandler, whatever thread the SDK
                            // uses for this callback.
                            adHandler.sendEmptyMessage(adLoadedWhat);
                        } else {
                            Logger.debug("QuitDialog", "baidu feed, onNativeLoad, ad size is 0");
                        }
                    }
                });

        baidu.makeRequest(new RequestParameters.Builder().downloadAppConfirmPolicy(1).build());
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the dialog; messages with any other what value are ignored.
     */
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == adLoadedWhat) {
                showAd();
            }
        }
    };

    /**
     * Dispatches on adType; a value other than "baidu" or "toutiao" only logs, and onCreate's
     * fallback rules that out.
     */
    private void loadAd() {
        if (adType.equals("baidu")) {
            loadBaiduAd();
        } else if (adType.equals("toutiao")) {
            loadToutiaoAd();
        } else {
            Logger.error("QuitDialog", "not support");
        }
    }

    /**
     * Requests one feed ad whose image is 80% of the screen's short side wide at 16:9. For a
     * 1080-pixel short side, width is (int) 864.0 = 864 and height is (int) (864 * 9 / 16.0) =
     * 486. The "TT_QUIT_AD2" MobclickAgent event records both the error and the success outcome.
     */
    private void loadToutiaoAd() {
        TTAdNative adNative = SplashAdManager.getInstance().createAdNative(getContext());
        int width = (int) (ScreenInfo.getShortSide() * 0.8);
        // 16:9 image area
        int height = (int) (width * 9 / 16.0);

        String adCode = ServerConfig.getInstance().getString("tt_ad_quit_id"); // 获取广告号
        adNative.loadFeedAd(new AdSlot.Builder()
                .setCodeId(adCode)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setAdCount(1)
                .build(), new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.debug("QuitDialog", "tt feed onError : code:" + code + ", msg:" + message);
                Map<String, String> event = new HashMap<>();
                event.put("loadAd", "error");
                event.put("error", "code: " + code + ", msg: " + message);
                MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", event);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                Map<String, String> event = new HashMap<>();
                // The success event is sent before the list is checked, so an empty result still
                // counts as "success".
                event.put("loadAd", "success");
                MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", event);
                if (ads != null && !ads.isEmpty()) {
                    Logger.debug("QuitDialog", "tt feed onFeedAdLoad size " + ads.size());
                    for (TTFeedAd ad : ads) {
                        adItems.add(new AdWrapper(ad));
                    }
                    adHandler.sendEmptyMessage(adLoadedWhat);
                } else {
                    Logger.debug("QuitDialog", "tt feed onFeedAdLoad size 0 .");
                }
            }
        });
    }

    /**
     * Lays out up to three images with the quit_ad_image layout. The container is switched to wrap
     * its content, the layout is inflated and attached to adContainer, and each non-empty URL
     * among the first three goes into the matching slot. Slots past the URL count keep whatever
     * the layout gives them. Because inflate with attachToRoot true returns the root, adView here
     * is adContainer itself.
     */
    private void bindImageAd(AdWrapper ad) {
        ViewGroup.LayoutParams adContainerLayoutParams = adContainer.getLayoutParams();
        adContainerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        adContainer.setLayoutParams(adContainerLayoutParams);

        View adView = LayoutInflater.from(getContext()).inflate(R.layout.quit_ad_image, adContainer,
                true);
        ImageView[] images = new ImageView[3];
        // These lookups go through the whole dialog, so they rely on showAd having emptied
        // adContainer, which makes the first match the newly inflated layout.
        images[0] = (ImageView) findViewById(R.id.quit_ad_image_1);
        images[1] = (ImageView) findViewById(R.id.quit_ad_image_2);
        images[2] = (ImageView) findViewById(R.id.quit_ad_image_3);

        List<String> imageUrls = ad.getImageUrls();
        // Caps the loop at the three slots: five URLs give count 3, two give 2 and none gives 0.
        int count = imageUrls.size() > 3 ? 3 : imageUrls.size();
        for (int i = 0; i < count; i++) {
            String url = imageUrls.get(i);
            if (!StringUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, images[i], ImageOptions.getInstance().getThumbOptions());
            }
        }
        ad.registerView(adContainer, adView);
    }

    /**
     * Shows only adItems.get(0) and picks a binder from its image mode. Mode 4 uses the
     * multi-image layout, 5 places the SDK's own view, and anything else goes to the single-image
     * native layout, including the 3 that every non-"toutiao" ad reports. If ads are disabled or
     * AdUtils.canShowAdNow is false at this moment, a loaded ad is not shown.
     */
    private void showAd() {
        if (adEnabled && AdUtils.canShowAdNow()) {
            Logger.debug("QuitDialog", "showQuitAD");
            if (adItems != null && adItems.size() > 0) {
                AdWrapper ad = adItems.get(0);
                Logger.debug("QuitDialog", "ad title:" + ad.getTitle());
                Logger.debug("QuitDialog", "ad image:" + ad.getImageUrl());
                adContainer.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                adBadge.setVisibility(View.VISIBLE);

                titleText.setText(ad.getTitle());
                // Clears views from an earlier bind so that id lookups in the binders hit the
                // newly inflated layout and no old ad stays behind it.
                adContainer.removeAllViews();

                int imageMode = ad.getImageMode();
                switch (imageMode) {
                    case 4:
                        bindImageAd(ad);
                        break;
                    case 5:
                        bindAdView(ad);
                        break;
                    default:
                        bindNativeAd(ad);
                }
            }
        } else {
            Logger.debug("QuitDialog", "can not showQuitAD");
        }
    }

    /**
     * Sets the container height to 9/16 of its layout width, e.g. 640 gives 640 * 9 / 16 = 360. It
     * then inflates a provider-specific layout, loads getImageUrl into its image view and
     * registers that view with the SDK. The "baidu" and "toutiao" branches share one layout and
     * differ only in the badge icon and in the "baidu" branch's explicit click listener.
     */
    private void bindNativeAd(AdWrapper ad) {
        ViewGroup.LayoutParams adContainerLayoutParams = adContainer.getLayoutParams();
        adContainerLayoutParams.height = adContainerLayoutParams.width * 9 / 16;
        adContainer.setLayoutParams(adContainerLayoutParams);

        if (adType.equals("gdt")) {
            LayoutInflater.from(getContext()).inflate(R.layout.quit_ad_gdt_native,
                    adContainer, true);

            ImageView appIcon = (ImageView) findViewById(R.id.ad_logo);
            ImageView adImage = (ImageView) findViewById(R.id.ad_image);
            ViewGroup container = (ViewGroup) findViewById(R.id.ad_container);

            appIcon.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(ad.getImageUrl(), adImage, ImageOptions.getInstance().getAdOptions());
            // registerView casts this container to NativeAdContainer, so the ad_container view in
            // this layout must be of that type.
            ad.registerView(container, adImage);
        } else if (adType.equals("baidu")) {
            LayoutInflater.from(getContext()).inflate(R.layout.quit_ad_baidu_native,
                    adContainer, true);

            ImageView adIcon = (ImageView) findViewById(R.id.ad_logo);
            ImageView adImage = (ImageView) findViewById(R.id.ad_image);

            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageResource(R.drawable.ad_icon_bd);

            ImageLoader.getInstance().displayImage(ad.getImageUrl(), adImage, ImageOptions.getInstance().getAdOptions());
            ad.registerView(adContainer, adImage);

            // Clicks on the image reach the SDK through handleClick; the "toutiao" branch needs no
            // such listener because registerViewForInteraction handles its clicks.
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.handleClick(v);
                }
            });
        } else if (adType.equals("toutiao")) {
            LayoutInflater.from(getContext()).inflate(R.layout.quit_ad_baidu_native,
                    adContainer, true);

            ImageView adIcon = (ImageView) findViewById(R.id.ad_logo);
            ImageView adImage = (ImageView) findViewById(R.id.ad_image);

            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageResource(R.drawable.ad_icon_tt);

            ImageLoader.getInstance().displayImage(ad.getImageUrl(), adImage, ImageOptions.getInstance().getAdOptions());
            ad.registerView(adContainer, adImage);
        }
    }

    /**
     * Places the view the SDK supplies into adContainer at 16:9 of the container width and
     * registers it. When getAdView returns null, as it does for every non-"toutiao" ad, nothing is
     * added and the container stays empty after showAd cleared it.
     */
    private void bindAdView(AdWrapper ad) {
        View adView = ad.getAdView();
        if (adView != null) {
            ViewGroup.LayoutParams viewParam = adView.getLayoutParams();
            ViewGroup.LayoutParams adContainerParam = adContainer.getLayoutParams();

            // For example, a width of 720 gives 720 * 9 / 16 = 405, used for both the ad view and
            // the container.
            int height = adContainerParam.width * 9 / 16;
            adContainerParam.height = adContainerParam.width * 9 / 16;

            if (viewParam == null) {
                // A view with no LayoutParams gets FrameLayout params because adContainer is a
                // FrameLayout; otherwise only its height is replaced.
                viewParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                viewParam.height = height;
            }

            adView.setLayoutParams(viewParam);
            adContainer.setLayoutParams(adContainerParam);
            adContainer.addView(adView);

            ad.registerView(adContainer, adView);
        }
    }

    /**
     * Views are looked up after setContentView, and the ad request starts only after the buttons,
     * views and adType are ready, so load callbacks find them already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("QuitDialog", "onCreate");
        setContentView(R.layout.quit_ad_dialog);

        exitButton = (Button) findViewById(R.id.exit_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        titleText = (TextView) findViewById(R.id.ad_title);
        adContainer = (FrameLayout) findViewById(R.id.ad_root);
        adBadge = (ImageView) findViewById(R.id.ad_badge);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("QuitDialog", "quit dialog click cancel");
                dismiss();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit calls RingDDApp.exitApp before dismissing the dialog, while cancel only
                // dismisses it.
                RingDDApp.exitApp();
                dismiss();
            }
        });

        // A missing or unknown "quit_ad_type" falls back to "baidu"; "gdt", for example, also
        // becomes "baidu".
        String type = ServerConfig.getInstance().getString("quit_ad_type");
        if ("baidu".equals(type)) {
            adType = "baidu";
        } else if ("toutiao".equals(type)) {
            adType = "toutiao";
        } else {
            adType = "baidu";
        }

        Logger.debug("QuitDialog", "quit ad type:" + adType);

        adEnabled = ServerConfig.getInstance().getBoolean("quit_ad_enable");
        Logger.debug("QuitDialog", "quit ad switch:" + adEnabled);
        // When ads are off, the content layout and the ad area are hidden so that only the buttons
        // remain, and adEnabled is forced false so showAd stays idle.
        if (adEnabled && AdUtils.canShowAdNow()) {
            loadAd();
        } else {
            adEnabled = false;
            contentLayout.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the provider SDK objects one interface. The wrapped object is stored as Object, and
     * each method casts it by the dialog's current adType, so the object must come from the same
     * provider as adType or the cast throws ClassCastException. For providers a method does not
     * handle, it returns a plain default: 3, an empty list, "" or null.
     */
    private class AdWrapper {
        private Object ad;

        public AdWrapper(Object ad) {
            this.ad = ad;
        }

        /**
         * Only "toutiao" ads report their own mode; the others return 3, which sends showAd to
         * bindNativeAd.
         */
        private int getImageMode() {
            if (adType.equals("toutiao")) {
                return ((TTFeedAd) ad).getImageMode();
            }
            return 3;
        }

        /**
         * Collects every non-empty image URL of a "toutiao" ad in list order. Other providers and
         * ads without images give an empty list, so bindImageAd then loads nothing.
         */
        private List<String> getImageUrls() {
            List<String> imageUrls = new ArrayList<String>();
            if (adType.equals("toutiao")) {
                List<TTImage> images = ((TTFeedAd) ad).getImageList();
                if (images != null && !images.isEmpty()) {
                    for (TTImage image : images) {
                        String imageUrl = image.getImageUrl();
                        if (!StringUtils.isEmpty(imageUrl)) {
                            imageUrls.add(imageUrl);
                        }
                    }
                }
            }
            return imageUrls;
        }

        /**
         * For "toutiao", scans the image list and stops at the first valid image with a non-empty
         * URL. If the valid images have only empty URLs, the last one's value is returned, and
         * with no valid image the result stays "". Example: images [invalid A, valid "", valid B]
         * return B's URL.
         */
        public String getImageUrl() {
            String url = "";
            if (adType.equals("baidu")) {
                url = ((NativeResponse) ad).getImageUrl();
            } else if (adType.equals("gdt")) {
                url = ((NativeUnifiedADData) ad).getImgUrl();
            } else if (adType.equals("toutiao")) {
                List<TTImage> images = ((TTFeedAd) ad).getImageList();
                if (images != null && !images.isEmpty()) {
                    for (TTImage image : images) {
                        if (image.isValid()) {
                            url = image.getImageUrl();
                            if (!StringUtils.isEmpty(url)) {
                                break;
                            }
                        }
                    }
                }
            }
            return url;
        }

        /**
         * "baidu" ads give their title and the other providers their description text; showAd puts
         * the result into titleText.
         */
        public String getTitle() {
            String text = "";
            if (adType.equals("baidu")) {
                text = ((NativeResponse) ad).getTitle();
            } else if (adType.equals("gdt")) {
                text = ((NativeUnifiedADData) ad).getDesc();
            } else if (adType.equals("toutiao")) {
                text = ((TTFeedAd) ad).getDescription();
            }
            return text;
        }

        /**
         * Passes a click to the SDK for "baidu" and "gdt" only; "toutiao" ads do nothing here
         * because registerView gives their clicks to the SDK listener.
         */
        public void handleClick(View view) {
            if (adType.equals("baidu")) {
                ((NativeResponse) ad).handleClick(view);
            } else if (adType.equals("gdt")) {
                ((NativeADDataRef) ad).onClicked(view);
            }
        }

        /**
         * Tells the SDK the ad is on screen: "baidu" records an impression on view, "gdt" binds
         * container and view and logs its events, and "toutiao" registers the container for
         * interaction and sends click, creative click and show events to MobclickAgent under
         * "TT_QUIT_AD2".
         */
        public void registerView(ViewGroup container, View view) {
            if (adType.equals("baidu")) {
                ((NativeResponse) ad).recordImpression(view);
            } else if (adType.equals("gdt")) {
                // The SDK takes its views as a list; here the list holds only the passed view.
                List<View> views = new ArrayList<View>();
                views.add(view);
                ((NativeUnifiedADData) ad).bindAdToView(context, (NativeAdContainer) container,
                        null, views);
                ((NativeUnifiedADData) ad).setNativeAdEventListener(new NativeADEventListener() {
                    @Override
                    public void onADClicked() {
                        Logger.debug("QuitDialog", "gdt ad, onADClicked");
                    }

                    @Override
                    public void onADError(AdError error) {
                        Logger.debug("QuitDialog", "gdt ad, onADError, code:" + error.getErrorCode()
                                + ", msg:" + error.getErrorMsg());
                    }

                    @Override
                    public void onADExposed() {
                        Logger.debug("QuitDialog", "gdt ad, onADExposed");
                    }

                    @Override
                    public void onADStatusChanged() {

                    }
                });
            } else if (adType.equals("toutiao")) {
                ((TTFeedAd) ad).registerViewForInteraction(container, view, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        Logger.debug("QuitDialog", "onAdClicked: ");
                        Map<String, String> event = new HashMap<>();
                        event.put("event", "onAdClicked");
                        MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", event);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        Logger.debug("QuitDialog", "onAdCreativeClick: ");
                        Logger.debug("QuitDialog", "onAdShow: ");
                        Map<String, String> event = new HashMap<>();
                        event.put("event", "onAdCreativeClick");
                        MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", event);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        Logger.debug("QuitDialog", "onAdShow: ");
                        Map<String, String> event = new HashMap<>();
                        event.put("event", "onAdShow");
                        MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", event);
                    }
                });
            }
        }

        /**
         * Only "toutiao" ads supply a ready-made view; every other provider returns null, which
         * makes bindAdView add nothing.
         */
        private View getAdView() {
            if (adType.equals("toutiao")) {
                return ((TTFeedAd) ad).getAdView();
            }
            return null;
        }

    }
}
