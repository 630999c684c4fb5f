/*
 * Shows one news article in a LoadingWebView inside a swipe-back activity, set up from intent
 * extras that are read before any view is wired. The web view reports scroll, load completion,
 * errors, links to open and video fullscreen requests back through a ClientProxy. Scroll offsets
 * show or hide the toolbar and the author header, and custom views move playback into a landscape
 * fullscreen container. The fullscreen flag and the saved CustomViewCallback are shared by the
 * enter and exit paths, the back key and the lifecycle methods, so exitFullscreen runs before the
 * page is paused or torn down.
 */
package com.melnodex.duonewslib.ui.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import news.lib.core.DimenRes;
import news.lib.core.IdRes;
import news.lib.core.LayoutRes;
import news.lib.core.NewsManager;
import app.util.log.Logger;
import news.lib.core.util.ManifestUtils;
import news.lib.core.util.DensityUtils;
import com.melnodex.util.StringUtils;
import news.lib.core.util.TextHelper;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.LoadingWebView;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;

/**
 * 新闻详情页
 */
public class NewsDetailActivity extends SwipeBackActivity {
    /**
     * Tag for the debug logs written in onDownload and in the autoplay runnable.
     */
    private static final String TAG = "NewsDetailActivity";

    private LoadingWebView webView;
    private FrameLayout fullscreenContainer;
    private FrameLayout errorView;
    private ImageView backButton;
    private ImageView avatarView;
    private LinearLayout authorLayout;
    private TextView nameText;
    private TextView fansText;
    private RelativeLayout toolbar;
    private ImageView actionButton;
    private View titleBar;
    /**
     * Built once in initAnimation and reused by updateAvatarVisibility for both authorLayout and
     * avatarView; it stays null until the last step of onCreate.
     */
    private AnimationSet showAnimation;

    /**
     * Set by enterFullscreen and told the custom view is gone in exitFullscreen.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Set from the has_video extra. It turns on the video layout: an ad load, a zero top margin, a
     * toolbar hidden until the page scrolls, screen kept on, and autoplay once loading completes.
     */
    private boolean hasVideo;
    /**
     * Guards enterFullscreen and exitFullscreen so each transition runs only once; the back key
     * checks it before web history.
     */
    private boolean fullscreen = false;
    private String articleUrl;
    private String avatarUrl;
    private String authorName;
    /**
     * Filled only when an intent exists, and then it is never empty because the count is always
     * followed by the suffix, e.g. no follower_count gives "0粉丝". Only a missing intent leaves it
     * null and hides fansText.
     */
    private String fansCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.newsDetail);
        // Must run before initViews, which decides visibility from these fields.
        readIntent();
        initViews();
        // Runs after initViews, so showAnimation is not yet set while the views and web view are
        // being wired.
        initAnimation();
    }

    private void readIntent(){
        Intent intent = getIntent();
        if (intent != null){
            articleUrl = intent.getStringExtra("article_url");
            hasVideo = intent.getBooleanExtra("has_video", false);
            avatarUrl = intent.getStringExtra("avatar_url");
            authorName = intent.getStringExtra("name");

            intent.getStringExtra("share_url");
            // Defaults to 0 when the extra is absent.
            int fans = intent.getIntExtra("follower_count", 0);
            fansCount = fans + "粉丝";
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(){
        // The status bar colour can only be set from Lollipop on; the colour resource comes from
        // NewsManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getResources().getColor(NewsManager.getInstance().getStatusBarColor()));
        }

        fullscreenContainer = (FrameLayout) findViewById(IdRes.fullscreenContainer);
        webView = (LoadingWebView)findViewById(IdRes.webView);

        backButton = (ImageView)findViewById(IdRes.backButton);
        avatarView = (ImageView)findViewById(IdRes.avatarView);
        titleBar = findViewById(IdRes.titleBar);
        toolbar = (RelativeLayout) findViewById(IdRes.toolbar);
        // The toolbar starts themed and clickable. hideToolbar clears the background and
        // clickability, and showToolbar restores them.
        toolbar.setBackgroundResource(NewsManager.getInstance().getThemeBackground());
        backButton.setBackgroundResource(NewsManager.getInstance().getThemeBackground());
        avatarView.setBackgroundResource(NewsManager.getInstance().getThemeBackground());
        toolbar.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The image is loaded up front, but the view starts GONE and is revealed by
        // updateAvatarVisibility once the page scrolls past a threshold.
        if (!StringUtils.isEmpty(avatarUrl)){
            ImageLoader.load(this, avatarUrl, avatarView);
        }
        avatarView.setVisibility(View.GONE);

        authorLayout = (LinearLayout) findViewById(IdRes.authorLayout);
        authorLayout.setVisibility(View.GONE);
        nameText = (TextView)findViewById(IdRes.nameText);
        if (StringUtils.isEmpty(authorName)){
            nameText.setVisibility(View.GONE);
        }else {
            nameText.setText(authorName);
        }
        fansText = (TextView) findViewById(IdRes.fansText);
        if (StringUtils.isEmpty(fansCount)){
            fansText.setVisibility(View.GONE);
        }else {
            fansText.setText(fansCount);
        }
        actionButton = (ImageView) findViewById(IdRes.actionButton);
        actionButton.setVisibility(View.GONE);

        // On video pages the web view's top margin is dropped so the page starts under a
        // transparent toolbar. The cast assumes the parent layout supplies margin parameters.
        if (hasVideo){
            loadAd();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
            webView.setLayoutParams(layoutParams);
            hideToolbar();
        }

        // Runs last because the scroll listener and client proxy touch the views found above.
        initWebView();
    }

    private void loadAd(){
        // A null ad manager means no ad load.
        com.melnodex.duonewslib.ad.AdManager manager = NewsManager.getInstance().getAdManager();
        if (manager != null){
            manager.load();
        }
    }

    private void initWebView(){
        webView.initSettings();
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                onDownload(url, contentDisposition, mimeType, contentLength);
            }
        });
        webView.setOnScrollListener(new LoadingWebView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // For video pages the toolbar appears past 210dp and the author header past 355dp;
                // plain pages only use the header threshold of 125dp. For example, a video page
                // scrolled to 300dp shows the toolbar but keeps the header hidden.
                if (hasVideo){
                    if (t > DensityUtils.dpToPx(NewsDetailActivity.this, 210.0F)){
                        showToolbar();
                    }else {
                        hideToolbar();
                    }
                    updateAvatarVisibility(DensityUtils.dpToPx(NewsDetailActivity.this, 355.0F), t);
                }else {
                    updateAvatarVisibility(DensityUtils.dpToPx(NewsDetailActivity.this, 125.0F), t);
                }
            }
        });
        // Routes web view events to this activity: close finishes it, new URLs go to an external
        // viewer, custom views drive fullscreen, completion may autoplay, and errors show the
        // retry overlay.
        webView.setClientProxy(new LoadingWebView.ClientProxy() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onOpenUrl(String url) {
                openUrl(url);
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                enterFullscreen(view, callback);
            }

            @Override
            public void onHideCustomView() {
                exitFullscreen();
            }

            @Override
            public void onComplete() {
                if (hasVideo){
                    autoPlayVideo();
                }
            }

            @Override
            public void onError() {
                showError();
            }
        });

        loadUrl();

        // Both views keep the screen on because the web view is GONE during fullscreen while the
        // container holds the playing video.
        if (hasVideo) {
            webView.setKeepScreenOn(true);
            fullscreenContainer.setKeepScreenOn(true);
        }
    }

    private void showError(){
        // A ViewStub can only be inflated once, so the first error inflates it and caches the
        // retry frame; later errors just make it visible again.
        if (errorView == null) {
            View errorContainer = ((ViewStub)findViewById(IdRes.errorStub)).inflate();
            errorView = (FrameLayout) errorContainer.findViewById(IdRes.errorRetry);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // webView is null after onDestroy, so a late tap does nothing. Otherwise the
                    // article reloads and the overlay hides.
                    if(webView != null) {
                        loadUrl();
                        errorView.setVisibility(View.GONE);
                    }
                }
            });
        }
        errorView.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImageView errorImage = (ImageView) errorView.findViewById(IdRes.errorIcon);
            // The reveal is centred on the error icon's midpoint in its parent's coordinates and
            // grows from radius 0 to the overlay's height over 300 ms.
            int cx = (int) (errorImage.getWidth() / 2 + errorImage.getX());
            int cy = (int) (errorImage.getHeight() / 2 + errorImage.getY());
            Animator animator = ViewAnimationUtils.createCircularReveal(
                    errorView,
                    cx, cy,
                    0,
                    errorView.getHeight()
            );
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();
        }
    }

    private void loadUrl(){
        // Nothing loads without a URL or while the activity is finishing. runOnUiThread runs the
        // load at once on the main thread and posts it otherwise, so proxy callbacks from any
        // thread are handled.
        if (webView != null && !StringUtils.isEmpty(articleUrl) && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(articleUrl);
                }
            });
        }
    }

    private void openUrl(final String url){
        // Hands the URL to any app that accepts ACTION_VIEW; a failure, such as no matching
        // activity, is printed and swallowed.
        if (StringUtils.isEmpty(url) || isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(actionIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * contentLength is only logged; the URL, disposition and MIME type go to TextHelper.download
     * on the main thread.
     */
    private void onDownload(final String url, final String contentDisposition, final String mimeType, long contentLength){
        Logger.debug(TAG, "onDownloadStart: " + url + " mimeType: " + mimeType + " contentLength: " + contentLength);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextHelper.download(NewsDetailActivity.this, url, contentDisposition, mimeType);
            }
        });
    }

    private void autoPlayVideo(){
        // Autoplay also needs the manifest setting. The 100 ms delayed runnable checks webView
        // again because onDestroy may have nulled it in the meantime.
        if (webView != null && ManifestUtils.isAutoPlayEnabled(this) && !isFinishing()) {
            NewsManager.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                Logger.debug(TAG, "run: autoplay");
                    if (webView != null) {
                        // Calls a playVideo function that the loaded page is expected to define on
                        // window.
                        webView.loadUrl("javascript:window.playVideo()");
                    }
                }
            }, 100);
        }
    }

    private void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback){
        // A second show request while already fullscreen is ignored. The flag is set even when the
        // views are missing, so exitFullscreen can still clear it.
        if(!fullscreen) {
            fullscreen = true;
            if (webView != null && fullscreenContainer != null) {
                fullscreenContainer.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                // The window is switched to landscape fullscreen before the custom view is
                // attached to the container.
                setFullscreen(true);
                fullscreenContainer.addView(view);
                this.customViewCallback = callback;
            }
        }
    }

    private void exitFullscreen(){
        if (fullscreen){
            fullscreen = false;
            if (webView != null && fullscreenContainer != null) {
                setFullscreen(false);
                webView.setVisibility(View.VISIBLE);
                fullscreenContainer.setVisibility(View.GONE);
                // The custom view is removed before WebChromeClient is told it was hidden.
                fullscreenContainer.removeAllViews();
                if (customViewCallback != null){
                    customViewCallback.onCustomViewHidden();
                }
            }
        }
    }

    private void setFullscreen(boolean enable){
        if (enable){
            // Swipe-back is off while fullscreen and turned back on when leaving. Leaving always
            // forces portrait, whatever orientation was in use before.
            setSwipeBackEnable(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            setSwipeBackEnable(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void hideToolbar(){
        // Keyed on titleBar visibility, so repeated scroll events below the threshold do nothing.
        // The dark icons suit the transparent bar over the page.
        if (titleBar.getVisibility() == View.GONE){
            return;
        }
        backButton.setImageResource(DimenRes.backIconDark);
        actionButton.setImageResource(DimenRes.actionIconDark);
        titleBar.setVisibility(View.GONE);
        toolbar.setBackgroundResource(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            toolbar.setElevation(0);
        }
        toolbar.setClickable(false);
        backButton.setBackgroundResource(0);
        avatarView.setBackgroundResource(0);
    }

    private void showToolbar(){
        // The reverse of hideToolbar: light icons, a themed background, clickability and a 2dp
        // elevation, skipped when the bar is already shown.
        if (titleBar.getVisibility() == View.VISIBLE){
            return;
        }
        backButton.setImageResource(DimenRes.backIconLight);
        actionButton.setImageResource(DimenRes.actionIconLight);
        titleBar.setVisibility(View.VISIBLE);
        toolbar.setBackgroundResource(NewsManager.getInstance().getThemeBackground());
        toolbar.setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            toolbar.setElevation(DensityUtils.dpToPx(this, 2.0F));
        }
        backButton.setBackgroundResource(NewsManager.getInstance().getThemeBackground());
        avatarView.setBackgroundResource(NewsManager.getInstance().getThemeBackground());
    }

    private void initAnimation(){
        // Shared interpolator; the views fade from 0 to 1 while sliding in from 90dp to the left,
        // both over 300 ms.
        showAnimation = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        Animation translateAnimation = new TranslateAnimation(-DensityUtils.dpToPx(this, 90.0F), 0, 0, 0);
        translateAnimation.setDuration(300);
        showAnimation.addAnimation(alphaAnimation);
        showAnimation.addAnimation(translateAnimation);
    }

    private void updateAvatarVisibility(int threshold, int scrollY){
        // Without an avatar URL the author header never appears, even when a name is set.
        if (StringUtils.isEmpty(avatarUrl)){
            return;
        }
        // A scroll exactly at the threshold counts as below it. The animation starts only when
        // visibility actually changes, so continued scrolling does not restart it; hiding has no
        // animation.
        if (scrollY > threshold){
            if (authorLayout.getVisibility() == View.GONE){
                authorLayout.setVisibility(View.VISIBLE);
                authorLayout.startAnimation(showAnimation);
            }
            if (avatarView.getVisibility() == View.GONE){
                avatarView.setVisibility(View.VISIBLE);
                avatarView.startAnimation(showAnimation);
            }
        }else {
            if (authorLayout.getVisibility() == View.VISIBLE){
                authorLayout.setVisibility(View.GONE);
            }
            if (avatarView.getVisibility() == View.VISIBLE){
                avatarView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // exitFullscreen also runs outside the null check so the flag is cleared either way; a
        // second call does nothing once the first has cleared it.
        if (webView != null) {
            exitFullscreen();
            webView.onPause();
        }
        exitFullscreen();

        if (webView != null) {
            // After release the web view is detached from its parent and the field is nulled, so
            // the retry click and the pending autoplay runnable see null.
            webView.release();
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves fullscreen, then steps back through web history, and only then falls
        // through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (fullscreen) {
                exitFullscreen();
                return true;
            } else if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving fullscreen on pause means the activity comes back in portrait with the page
        // shown; the web view's onPause pairs with onResume below.
        if (webView != null) {
            exitFullscreen();
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
