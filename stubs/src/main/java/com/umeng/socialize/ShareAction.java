/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.ShareAction), the share service of
 * WeChat, QQ and Weibo. Those platforms are not here: the share board opens nothing, and a share
 * goes nowhere and answers through its listener as cancelled, after onStart, asynchronously on
 * the main thread as the SDK does.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {

    private static final String TAG = "ShareAction";

    private final Activity activity;
    private final List<SHARE_MEDIA> displayList = new ArrayList<SHARE_MEDIA>();
    private final List<SnsPlatform> customButtons = new ArrayList<SnsPlatform>();
    private ShareBoardlistener boardListener;
    private String text;
    private Object media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList.clear();
        displayList.addAll(Arrays.asList(platforms));
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        SnsPlatform button = new SnsPlatform();
        button.mShowWord = showWord;
        button.mKeyword = keyword;
        button.mIcon = icon;
        button.mGrayIcon = grayIcon;
        customButtons.add(button);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMusic music) {
        this.media = music;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    /** Opens nothing: no board is shown, no platform is picked, and the share answers cancelled. */
    public void open() {
        Log.i(TAG, "share board " + displayList + " + " + customButtons.size()
                + " button(s): no share service here, nothing opened");
        answerCancel(null, false);
    }

    public void share() {
        Log.i(TAG, "share to " + platform + ": \"" + text + "\" " + media
                + ": no share service here, cancelled");
        answerCancel(platform, true);
    }

    private void answerCancel(final SHARE_MEDIA target, final boolean started) {
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    listener.onStart(target);
                }
                listener.onCancel(target);
            }
        });
    }
}
