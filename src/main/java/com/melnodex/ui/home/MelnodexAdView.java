/*
 * The melnodex banner of MelnodexAdContainer: shows the app's own banner ads, the list that the
 * ad manager loads from the ring server (BannerAdData, "getbanner"). The view is ready once the
 * first banner image is on screen; it then calls its listener's onTopListLoaded, which the
 * container takes as the melnodex provider becoming ready. Each time the container makes it
 * visible again it moves on to the next banner. A click is handled by the banner's method, the
 * same way as the category page's banners: "down" downloads the apk after a prompt, "web" opens
 * the page, "search" and "list" are published on OBSERVER_CATEGORY.
 */
package com.melnodex.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.ad.cache.BannerAdData.BannerAd;
import com.melnodex.ad.cache.FeedAdSource;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.BannerAdObserver;
import com.melnodex.callbacks.SearchObserver;
import com.melnodex.callbacks.TopListObserver;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.utils.AdImageLoader;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DownloadManager2;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

import app.observer.ObserverHub;
import app.observer.ObserverType;

import java.util.ArrayList;
import java.util.HashMap;

public class MelnodexAdView extends RelativeLayout implements BannerAdObserver {

    private static final String TAG = MelnodexAdView.class.getSimpleName();

    private ImageView adImage;
    private TopListObserver adListener;

    // 服务器下发的banner广告（只保留有图片的）
    private ArrayList<BannerAd> banners = new ArrayList<BannerAd>();
    // 当前显示的banner
    private int current = -1;
    private boolean adReady;
    private boolean released;

    public MelnodexAdView(Context context) {
        super(context);
        adImage = new ImageView(context);
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        adImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBannerClick();
            }
        });
        addView(adImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ObserverHub.getInstance().attach(ObserverType.OBSERVER_BANNER_AD, this);
        loadBanners();
    }

    /**
     * 广告就绪时回调 onTopListLoaded；设置时已经就绪则立即回调
     */
    public void setAdListener(TopListObserver listener) {
        adListener = listener;
        if (adReady && adListener != null) {
            adListener.onTopListLoaded();
        }
    }

    public boolean isAdReady() {
        return adReady;
    }

    public void release() {
        released = true;
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_BANNER_AD, this);
    }

    @Override
    public void onBannerAdReady() {
        // banner数据更新了，重新读取
        loadBanners();
    }

    @Override
    public void setVisibility(int visibility) {
        boolean wasVisible = getVisibility() == VISIBLE;
        super.setVisibility(visibility);
        // 每次轮播到自有广告时换下一条
        if (visibility == VISIBLE && !wasVisible && adReady && banners != null && banners.size() > 1) {
            showNext();
        }
    }

    private void loadBanners() {
        if (released) {
            return;
        }
        FeedAdSource adMgr = ModuleRegistry.getAdMgr();
        if (!adMgr.isDataReady()) {
            AppLog.debug(TAG, "banner ad data is not ready");
            return;
        }
        ArrayList<BannerAd> list = new ArrayList<BannerAd>();
        ArrayList<BannerAd> all = adMgr.getBanners();
        if (all != null) {
            for (BannerAd ad : all) {
                if (!TextUtils.isEmpty(ad.pic)) {
                    list.add(ad);
                }
            }
        }
        AppLog.debug(TAG, "banner ad size:" + list.size());
        if (list.isEmpty()) {
            return;
        }
        banners = list;
        current = -1;
        // 服务器给出的高度是dp
        adImage.getLayoutParams().height = DeviceInfo.dpToPx((float) adMgr.getHeight());
        adImage.requestLayout();
        showNext();
    }

    private void showNext() {
        if (banners.isEmpty()) {
            return;
        }
        current = (current + 1) % banners.size();
        final BannerAd ad = banners.get(current);
        try {
            Drawable cached = AdImageLoader.loadAdImage(ad.pic, new AdImageLoader.OnImageLoadedListener() {
                @Override
                public void onImageLoaded(Drawable drawable, String url) {
                    // 下载期间可能已经换了banner
                    if (current >= 0 && current < banners.size() && url.equals(banners.get(current).pic)) {
                        showImage(drawable);
                    }
                }
            });
            if (cached != null) {
                showImage(cached);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "load banner image failed, pic:" + ad.pic);
        }
    }

    private void showImage(Drawable drawable) {
        if (released || drawable == null) {
            return;
        }
        adImage.setImageDrawable(drawable);
        if (!adReady) {
            adReady = true;
            if (adListener != null) {
                adListener.onTopListLoaded();
            }
        }
    }

    private void onBannerClick() {
        if (current < 0 || current >= banners.size()) {
            return;
        }
        final BannerAd ad = banners.get(current);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", ad.method + " - " + ad.title);
        MobclickAgent.onEvent(RingDDApp.getContext(), "CLICK_BANNER_AD", map);

        if (ad.method.equals("down")) {
            if (!TextUtils.isEmpty(ad.url)) {
                new DialogUtils.AlertDialogBuilder(getContext()).setTitle(R.string.hint).setMessage(ad.tips).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager2.getInstance(getContext()).startDownload(ad.url, ad.title);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else if (ad.method.equals("web")) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", ad.url);
            intent.putExtra("apkname", ad.title);
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        } else if (ad.method.equals("search")) {
            ObserverHub.getInstance().post(ObserverType.OBSERVER_CATEGORY, new ObserverHub.ObserverCallback<SearchObserver>() {
                @Override
                public void call() {
                    observer.onSearchResult(ad.keyword);
                }
            });
        } else if (ad.method.equals("list")) {
            ObserverHub.getInstance().post(ObserverType.OBSERVER_CATEGORY, new ObserverHub.ObserverCallback<SearchObserver>() {
                @Override
                public void call() {
                    observer.onSearchKeyword(ad.title, ad.listId);
                }
            });
            // 打开新的铃声列表，停止正在播放的
            PlayerService playerService = PlayerHolder.getInstance().getPlayerService();
            if (playerService != null && playerService.isPlaying()) {
                playerService.stopPlayback();
            }
        } else {
            AppLog.error(TAG, "not support ad type:" + ad.method);
        }
    }
}
