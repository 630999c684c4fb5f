/*
 * Opens the social share board and sends a ring or a link to the chosen platform through the Umeng
 * share SDK. One lazily created instance holds the ring and source from the last showShareBoard
 * call. The board's click callback passes the picked platform to shareRing, and on success
 * recordShareListener reads the held ring and source to report the share to the server. Link
 * shares go through showLinkShareBoard and shareLink, and their results only show toasts.
 */
package com.melnodex.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.ui.home.MusicAlbumActivity;
import com.melnodex.util.widget.ToastUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Map;

import app.util.log.Logger;

public class UmengShareUtils {

    private static UmengShareUtils instance;
    /**
     * Set by showShareBoard and read by recordShareListener when a share succeeds; a newer board
     * call replaces what an earlier pending share will report.
     */
    private RingData ringData;
    private String shareSource;

    private UmengShareUtils() {
    }

    /**
     * synchronized so two threads on first use cannot each create an instance.
     */
    public static synchronized UmengShareUtils getInstance() {
        if (instance==null) {
            instance = new UmengShareUtils();
        }
        return instance;
    }

    /**
     * Builds the share content for one ring: a music item using the ring's play URL, titled with
     * its name, with an icon as thumbnail. WEIXIN, WEIXIN_CIRCLE, QQ and QZONE send text with the
     * music item; SINA sends text with the link appended plus a plain image; any other platform is
     * only logged.
     */
    private void shareRing(final Activity activity, RingData ring, SHARE_MEDIA plat) {
        UMusic uMusic;
        UMImage image;
        final String shareText = "分享手机铃声   “" + ring.name + "”  来自  @悦音盒子 ，快来听听吧!";
        // The icon comes from online config under share_icon; when that value is empty, a fixed
        // icon URL is used instead.
        String shareIcon = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "share_icon");
        if (TextUtils.isEmpty(shareIcon)) {
            shareIcon = "http://static.example/ringres/software/ring/ar/icon114.png";
		}
        // The configured share_url goes through buildQueryPrefix, then gets the ring id as ddsid
        // and the platform name as ddsrc. Only the SINA branch puts this link into the shared
        // text.
        String defaultUrl = ServerConfig.getInstance().getString("share_url");
		defaultUrl = StringUtils.buildQueryPrefix(defaultUrl);

		String platformName = plat.toString();
		String targetUrl = defaultUrl + "ddsid="
				+ ring.rid
				+ "&ddsrc=" + platformName;
        Logger.info("UmengSocialUtils", "[shareRing] targeturl:" + targetUrl);
        uMusic = new UMusic(ring.getPlayUrl());
        uMusic.setTitle(ring.name);
        UMImage thumb = new UMImage(activity, shareIcon);
        uMusic.setThumb(thumb);
        // A separate image object from the thumbnail, used as the media of the SINA post.
        image = new UMImage(activity, shareIcon);

        switch (plat) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
            case QQ:
            case QZONE :
                new ShareAction(activity).withText(shareText)
                        .withMedia(uMusic)
                        .setPlatform(plat)
                        .setCallback(recordShareListener)
                        .share();
                break;
            case SINA:
                new ShareAction(activity).withText(shareText + " 试听地址>>" + targetUrl)
                        .withMedia(image)
                        .setPlatform(plat)
                        .setCallback(recordShareListener)
                        .share();
                break;
            default:
                Logger.warn("UmengSocialUtils", "not support media");
        }
    }

    /**
     * Sends a link share with the picture as media. SINA gets the URL appended to the text, and
     * the other four platforms get only text and image. It uses toastShareListener, so no server
     * record is made.
     */
    private void shareLink(final Activity activity, String title, String text, String picUrl, String url, SHARE_MEDIA plat) {
        UMImage image = new UMImage(activity, picUrl);

        switch (plat) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
            case QQ:
            case QZONE :
                new ShareAction(activity).withText(text)
                        .withMedia(image)
                        .setPlatform(plat)
                        .setCallback(toastShareListener)
                        .share();
                break;
            case SINA:
                new ShareAction(activity).withText(text + " 地址>>" + url)
                        .withMedia(image)
                        .setPlatform(plat)
                        .setCallback(toastShareListener)
                        .share();
                break;
            default:
                Logger.warn("UmengSocialUtils", "not support media");
        }
    }

    /**
     * Removes the stored authorization for the platform and toasts success or failure; start and
     * cancel stay silent.
     */
    public void logoutPlatform(final Activity activity, SHARE_MEDIA plat) {
        UMShareAPI.get(activity).deleteOauth(activity, plat, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                ToastUtil.show("成功退出登录！");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtil.show("退出登录失败！");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    /**
     * Stores the source and ring before opening the board, so recordShareListener can read them
     * when a share finishes. The board lists five platforms plus a custom music_album button.
     */
    public void showShareBoard(final Activity activity, final RingData data, String source) {
        shareSource = source;
        ringData = data;
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .addButton("music_album", "music_album", "music_alblum_share_on", "music_alblum_share_off")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA snsType) {
                        // The custom button arrives with a null snsType and is recognised by its
                        // show word; it opens MusicAlbumActivity in create mode with the ring id.
                        if (snsType == null) {
                            if (snsPlatform.mShowWord.equals("music_album")) {
                            	Intent intent = new Intent(RingDDApp.getContext(), MusicAlbumActivity.class);
                                intent.putExtra("musicid", data.rid);
                                intent.putExtra("title", "音乐相册");
                                intent.putExtra("type", MusicAlbumActivity.AlbumType.create_album);
                                RingToneMelnodexActivity.getInstance().startActivity(intent);
                            }
                        } else {
                            shareRing(activity, data, snsType);
                        }
                    }
                }).open();
    }

    /**
     * Lists WEIXIN, WEIXIN_CIRCLE, QQ and QZONE only, so the SINA branch of shareLink is not
     * reached from this board.
     */
    public void showLinkShareBoard(final Activity activity, final String title, final String text, final String picUrl, final String url) {
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {

                    @Override
                    public void onclick(com.umeng.socialize.shareboard.SnsPlatform snsPlatform, SHARE_MEDIA snsType) {
                        shareLink(activity, title, text, picUrl, url, snsType);
                    }
                }).open();
    }

    /**
     * On success it reports the held ring id to the server with code 5 and the held source, then
     * toasts; errors and cancels only toast.
     */
    private UMShareListener recordShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA media) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.show("分享失败!");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.show("分享取消!");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            RingServerApi.logFavorite(ringData.rid, 5, shareSource, "", "");
            ToastUtil.show("分享成功!");
        }


    };

    /**
     * Shows the same toasts as recordShareListener but sends no server report; used for link
     * shares.
     */
    private UMShareListener toastShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA media) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.show("分享失败!");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.show("分享取消!");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.show("分享成功!");
        }


    };
}
