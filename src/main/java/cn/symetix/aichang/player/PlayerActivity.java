/*
 * Plays one feed item, a song or a video post, on a full screen. It takes the item from the
 * launching intent, from saved state or from the shared player engine's selected track. It then
 * builds the header, seek bar and gift-fan list and hands playback to the application-wide player
 * engine. A listener set on the application in onResume and cleared in onPause relays engine
 * events into the seek bar, time labels and play button. Broadcasts close older player screens and
 * drive a download-progress fragment through mHandler, and doFinish stops the engine and
 * unregisters both receivers.
 */
package cn.symetix.aichang.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.app.DownloadService;
import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.room.gift.GiftUtils;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.ui.BaseFragmentActivity;
import cn.symetix.aichang.ui.DownloadFragment;
import cn.symetix.aichang.utils.DateUtil;
import cn.symetix.aichang.utils.ImageLoaderUtil;
import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.KShareUtil;
import cn.symetix.aichang.utils.Toaster;
import cn.symetix.aichang.utils.UIUtil;
import cn.symetix.aichang.utils.ULog;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftListRequest;
import com.garretra.kshare.requestobjs.LevelImageUrl;
import com.garretra.kshare.requestobjs.ShareInfo;
import com.garretra.kshare.requestobjs.ToastErrorListener;
import com.garretra.kshare.requestobjs.WeiboItem;

import org.json.JSONObject;

/**
 * Setup is staggered on mHandler: onCreate builds views at once and posts an 800 ms task that
 * attaches the pager adapter and starts playback. onResume posts a 1000 ms task that attaches the
 * engine listener, so normally the playlist is already open when the listener first syncs the UI.
 */
public class PlayerActivity extends BaseFragmentActivity {
    private static final String TAG = PlayerActivity.class.getName();

    /**
     * Upper bound for the header background alpha, on the drawable's 0 to 255 scale. The header
     * fades in over exactly this many pixels of scroll past scrollHeight.
     */
    private static final int MAX_HEAD_ALPHA = 178;

    private PlayImageView showPicView;
    private ViewPager mPager;
    private PlayerFragmentAdapter mAdapter;

    private SurfaceView mSurfaceView;
    private ProgressBar mLoadingDialog;

    private ImageView player_play;
    protected TextView mTimeToSpareTextView;
    protected TextView mCurrentTimeTextView;

    private SeekBar mSeekbar;

    private View mMidPlayContent;
    /**
     * Shared action string. Any instance that has resumed at least once finishes when it receives
     * this broadcast.
     */
    private static final String FINISH_PLAY_UI = "com.symetix.finish";
    private FinishUiReceiver mFinishUiReceiver;

    /**
     * weibo is the item whose details are shown and requested. It is either inputWeibo itself or
     * inputWeibo.replyTo when the launched item is a reply, while the pager adapter always gets
     * inputWeibo.
     */
    public WeiboItem weibo;
    public WeiboItem inputWeibo;

    private ImageView headBgView;
    private View headLayout;
    private TextView headTitle;
    private TextView headTitle2;
    private Button mForward;
    private Button mReply;

    /**
     * Static and set to the screen width in initMidAndPicLayout, so the middle area is square.
     * Every instance writes the same value.
     */
    public static int MID_HEIGHT;
    int totalImageView = 0;

    /**
     * Static flag. Header and fan clicks set it to true before leaving for another screen, and
     * onResume resets it to false. surfaceDestroyed pauses the engine only while it is false.
     */
    public static boolean isPlay = false;

    int mReadFileIndex = 0;
    DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    /**
     * Scroll offset at which the header background starts to fade in. It is one third of
     * MID_HEIGHT, for example 360 px on a 1080 px wide screen.
     */
    private int scrollHeight = 0;

    /**
     * Stays false until the first onResume, so a finish broadcast that arrives during onCreate
     * does not close this instance.
     */
    protected boolean isRunningBg = false;
    /**
     * Static request flag. When it is true, the delayed onResume task refetches the gift-fan list,
     * and refreshSuperGiftFans clears it.
     */
    public static boolean isNeedRefeshSuperFans = false;
    private ScrollView mScrollView;
    protected boolean onClickFavorite;
    private GiftListRequest giftList;

    /**
     * Handles the detail request sent by showWeiBoInfo. It parses into the shared weibo field in
     * place, then either reports an error, closes the screen for a removed item, or refreshes the
     * info views and the like and listen counts.
     */
    private ToastErrorListener weiboShowListen = new ToastErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }

        @Override
        public void onResponse(JSONObject response) {
            super.onResponse(response);
            // Parsing mutates the same object the views read from, so the showWeiboInfoView call
            // below picks up the fresh counts and level.
            weibo.fromJson(response);
            // -1000 marks a successful response
            if (weibo.errorCode != -1000) {
                KShareUtil.showToastJsonStatus(PlayerActivity.this, weibo);
                return;
            }

            // The code treats a fan club id of "-1" as a removed item: it shows a long toast and
            // closes the screen without updating any views.
            if ("-1".equalsIgnoreCase(weibo.fcid)) {
                Toaster.showLong(PlayerActivity.this, "此歌曲已被删除");
                PlayerActivity.this.finish();
                return;
            }

            showWeiboInfoView();

            ((Button) findViewById(AppResources.Ids.btn_like)).setText(weibo.likedCount);
            ((TextView) findViewById(AppResources.Ids.weibo_listen_num)).setText("收听 " + weibo.listenedCount);
        }

    };

    /**
     * Shared click handler for header, reply, forward, follow, like, fan faces and the all-fans
     * button. It picks a share scene by view id, and any unmatched id, such as a fan face, falls
     * to PLAYER_HEAD. It then runs the anonymous-user check against the item owner's id.
     */
    private View.OnClickListener mHeadClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Set first so that if the click leads away from this screen, surfaceDestroyed does
            // not pause playback.
            isPlay = true;
            int id = v.getId();
            if (id == AppResources.Ids.playmusic_weibo_reply) {
                KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.PLAYER_REPLY;
            } else if (id == AppResources.Ids.playmusic_weibo_forward) {
                KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.PLAYER_SHARE;
            } else if (id == AppResources.Ids.follow_btn) {
                KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.PLAYER_FIX;
            } else if (id == AppResources.Ids.btn_like) {
                KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.PLAYER_GIFT;
            } else if (id == AppResources.Ids.head_more_btn) {
                KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.DEFAULT;
            } else {
                KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.PLAYER_HEAD;
            }
            if (KShareUtil.processAnonymous(PlayerActivity.this, weibo.userId, null)) {
                return;
            }

        }
    };
    /**
     * Receives the top-gift-sender response into giftList and renders the rows only on status
     * -1000. Other statuses leave the current rows untouched.
     */
    private ToastErrorListener superFanslistener = new ToastErrorListener() {
        @Override
        public void onResponse(JSONObject response) {
            super.onResponse(response);
            giftList.parseResponse(response);
            if (giftList.getErrorCode() != -1000) {
                return;

            }
            showFansList();
        }
    };

    boolean success = false;

    /**
     * Entry point for opening the player. It proceeds only when the item's base item exists and is
     * not dirty, and otherwise shows a short toast. It records the source, switches the
     * application to the online playlist mode, and aborts silently if that throws. InfoItem
     * entries first request their details through ShowListener, and all others open the player at
     * once.
     */
    public static void launch(Context context, WeiboItem weibo, String from) {
        WeiboItem parentWeibo = weibo.getBaseWeibo();
        if (parentWeibo != null && !parentWeibo.dirty) {
            DownloadService.mFrom = from;
            if (weibo != null) {
                try {
                    KShareApplication.getInstance().setPlaylistMode(KShareApplication.PLAY_ONLINE_LIST);
                } catch (ACException e) {
                    e.printStackTrace();
                    return;
                }
                if (weibo.writeAction == WeiboItem.WriteAction.InfoItem) {
                    weibo.setListener(new ShowListener(context));
                    weibo.requestWeiboShow();
                } else {
                    entryPlayer(context, weibo);
                }
            }
            return;
        }
        Toaster.showShortToast(AppResources.Strings.default_fanchang_delete);
    }

    /**
     * Listener for the detail request made from launch. It only stores the context and overrides
     * nothing, so responses get ToastErrorListener's default handling.
     */
    private static class ShowListener extends ToastErrorListener {

        private Context context;

        public ShowListener(Context context) {
            this.context = context;
        }
    }

    /**
     * Stops the current playback and broadcasts FINISH_PLAY_UI so that resumed player screens
     * close. It then starts a new instance with the item under the "weibo" extra. If the engine
     * cannot be obtained, nothing is launched.
     */
    private static void entryPlayer(Context context, WeiboItem weibo) {
        try {
            PlayerEngine engine = KShareApplication.getInstance().getPlayerEngineInterface();
            engine.stop();
        } catch (ACException e) {
            e.printStackTrace();
            return;
        }

        context.sendBroadcast(new Intent(FINISH_PLAY_UI));

        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("weibo", weibo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored items fill only fields that are still null. initWeiBo below overwrites both
        // whenever the intent or the engine supplies a track.
        if (savedInstanceState != null) {
            if (weibo == null) {
                weibo = (WeiboItem) savedInstanceState
                        .get("weibo");
            }
            if (inputWeibo == null) {
                inputWeibo = (WeiboItem) savedInstanceState
                        .get("input_weibo");
            }

        }

        // A launch from a notification closes older player screens. This instance ignores the
        // broadcast even if it receives it later, because isRunningBg is still false until
        // onResume.
        Boolean isLaunchByNoti = getIntent().getBooleanExtra("launchByNotifaction",
                false);
        if (isLaunchByNoti) {
            sendBroadcast(new Intent(PlayerActivity.FINISH_PLAY_UI));
        }

        this.setContentView(AppResources.Layouts.activity_player);

        // Falls back to the engine's selected track when the intent carries no item.
        initWeiBo((WeiboItem) getIntent().getSerializableExtra(
                "weibo"));

        // Without an item, no views or listeners are set up, and onResume then finishes the screen
        // because inputWeibo is still null.
        if (inputWeibo == null) {
            return;
        }

        mAdapter = new PlayerFragmentAdapter(getSupportFragmentManager(),
                inputWeibo);
        // A tap on a pager page toggles both the header and the foot bar, based on the header's
        // current visibility.
        mAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PlayerActivity.this.headLayout.getVisibility() == View.VISIBLE) {
                    PlayerActivity.this.dismissView();
                } else {
                    PlayerActivity.this.showView();
                }
            }
        });
        mPager = (ViewPager) findViewById(AppResources.Ids.pager);

        initHeadView();
        initView();
        initFinishPlayerReceiver();
        registerDownloadReceiver(this);
        // Auto-hides the bars after five seconds unless showView or dismissView cancels the task
        // first.
        mHandler.postDelayed(dismissViewTask, 5000);

        // Deferred start: attaches the adapter, fills the views, adds the item to the online
        // playlist and opens the current playlist in the engine. Any exception here is only
        // printed, so a failure leaves the screen without playback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPager.setAdapter(mAdapter);
                    initData();
                    KShareApplication.getInstance().getOnlinePlaylist()
                            .addPlaylistEntry(weibo, true);
                    Playlist playlist = KShareApplication.getInstance()
                            .getPlaylist();
                    if (playlist != null
                            && playlist.getSelectedTrack() != null
                    )
                    {
                        getPlayerEngine().openPlaylist(playlist);
                        // Keeps a paused engine paused and tells the listener, so the button shows
                        // the paused state. Otherwise playback starts.
                        if (getPlayerEngine().isPausing()) {
                            getPlayerEngine().pause();
                            if (mPlayerEngineListener != null) {
                                mPlayerEngineListener.onTrackPause();
                            }
                        } else {
                            getPlayerEngine().play();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 800);
    }

    /**
     * Video-only setup. The engine gets the surface holder now, and SurfaceListener re-attaches or
     * detaches the display as the surface is created or destroyed. Keep-screen-on holds only while
     * the surface is shown.
     */
    private void setSurfaceView() {
        mSurfaceView = (SurfaceView) findViewById(AppResources.Ids.player_video_play);
        onDetachedFromWindow();
        getPlayerEngine().setPlayerSurfaceHolder(mSurfaceView.getHolder());
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.getHolder().setKeepScreenOn(true);
        mSurfaceView.getHolder().addCallback(new SurfaceListener());
    }

    /**
     * Both items are stored before super so that onCreate can restore them when the system
     * recreates the screen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (inputWeibo != null) {
            outState.putSerializable("input_weibo", inputWeibo);
        }
        if (weibo != null) {
            outState.putSerializable("weibo", weibo);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishes when setup did not complete: there was no item, or doFinish already cleared
        // showPicView.
        if (inputWeibo == null || showPicView == null) {
            finish();
            return;
        }
        // Runs after the onCreate start task. It registers the engine listener and replays
        // onTrackChanged so the title, times and seek bar match the current track. It starts
        // playback only if the engine is neither playing nor paused, then sets the button from the
        // paused state.
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    KShareApplication.getInstance()
                            .setPlayerEngineListener(
                                    mPlayerEngineListener);
                } catch (ACException e1) {
                    e1.printStackTrace();
                    return;
                }
                if (getPlayerEngine().getPlaylist().getSelectedTrack() != null) {
                    mPlayerEngineListener.onTrackChanged(getPlayerEngine()
                            .getPlaylist().getSelectedTrack());
                    if (!getPlayerEngine().isPlaying()
                            && !getPlayerEngine().isPausing()) {
                        showPicView.setVisibility(View.VISIBLE);
                        ULog.d(TAG, "call playerActivity play");
                        getPlayerEngine().play();
                    }
                    if (getPlayerEngine().isPausing()) {
                        // pause button!
                        setPlayerButton(false);
                    } else {
                        // play button!
                        setPlayerButton(true);
                    }
                }

                if (PlayerActivity.isNeedRefeshSuperFans) {
                    PlayerActivity.this.refreshSuperGiftFans();
                }
            }
        }, 1000);
        // Re-syncs the progress fragment with a download that was already running before this
        // screen resumed.
        if (DownloadService.isDonwloading) {
            Message msg = new Message();
            msg.what = DOWNLOAD_PROCESS;
            msg.arg1 = DownloadService.mProgress;
            mHandler.sendMessage(msg);
        }
        isRunningBg = true;
        isPlay = false;

    }

    private void initHeadView() {
        findViewById(AppResources.Ids.head_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doFinish();
                        finish();
                    }
                });// 返回

        findViewById(AppResources.Ids.head_more_btn).setOnClickListener(
                mHeadClick);
    }

    /**
     * Makes the middle area square, with height equal to the screen width, and stores that width
     * in MID_HEIGHT for the scroll fade.
     */
    private void initMidAndPicLayout() {
        MID_HEIGHT = UIUtil.getInstance().getmScreenWidth();
        ViewGroup.LayoutParams params = mMidPlayContent
                .getLayoutParams();
        params.height = UIUtil.getInstance().getmScreenWidth();

        mMidPlayContent.setLayoutParams(params);
    }

    @SuppressLint("NewApi")
    protected void initView() {

        showPicView = (PlayImageView) findViewById(AppResources.Ids.player_image_play);
        mMidPlayContent = findViewById(AppResources.Ids.playmusic_mid_content);
        initMidAndPicLayout();

        mScrollView = (ScrollView) findViewById(AppResources.Ids.player_scrollview);
        headBgView = (ImageView) findViewById(AppResources.Ids.head_bg);
        // The header background starts fully transparent and only gains alpha through the scroll
        // listener.
        headBgView.getDrawable().setAlpha(0);
        headLayout = findViewById(AppResources.Ids.head_layout);

        scrollHeight = MID_HEIGHT / 3;
        // Fades the header as the page scrolls. With scrollHeight 360: a scrollY of 450 sets alpha
        // 90, anything under 360 sets 0, and anything over 538 sets 178. Any positive scroll also
        // shows the bars.
        ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                int scrollY = mScrollView.getScrollY();
                if (scrollY > 0) {
                    showView();
                }
                if (scrollY >= scrollHeight
                        && scrollY <= (scrollHeight + MAX_HEAD_ALPHA)) {

                    headBgView.getDrawable().setAlpha(scrollY - scrollHeight);
                    ULog.d(TAG, "setAlpha =" + (scrollY - scrollHeight));
                } else {

                    if (scrollY < scrollHeight) {
                        headBgView.getDrawable().setAlpha(0);
                        ULog.d(TAG, "setAlpha =0");
                    }

                    if (scrollY > scrollHeight + MAX_HEAD_ALPHA) {
                        headBgView.getDrawable().setAlpha(MAX_HEAD_ALPHA);
                        ULog.d(TAG, "setAlpha =" + MAX_HEAD_ALPHA);
                    }

                }

            }

        };

        // The scroll listener is attached from the first touch on. Returning false lets the
        // ScrollView still handle the touch itself.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScrollView.getViewTreeObserver().addOnScrollChangedListener(listener);
                return false;
            }
        });

        headTitle = (TextView) findViewById(AppResources.Ids.head_title);
        headTitle2 = (TextView) findViewById(AppResources.Ids.head_title2);
        // Kept hidden, although initData still writes the nickname into it.
        headTitle2.setVisibility(View.GONE);

        player_play = (ImageView) findViewById(AppResources.Ids.player_play);
        player_play.setOnClickListener(mPlayOnClickListener);

        mSeekbar = (SeekBar) findViewById(AppResources.Ids.player_seekbar_time);
        mSeekbar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        // seekbar上的hint当前播放时间，和总时间
        mCurrentTimeTextView = (TextView) findViewById(AppResources.Ids.player_tv_currenttime);
        mTimeToSpareTextView = (TextView) findViewById(AppResources.Ids.player_tv_all_time);

        mReply = (Button) findViewById(AppResources.Ids.playmusic_weibo_reply);
        mForward = (Button) findViewById(AppResources.Ids.playmusic_weibo_forward);
        mReply.setOnClickListener(mHeadClick);
        mForward.setOnClickListener(mHeadClick);
        findViewById(AppResources.Ids.follow_btn).setOnClickListener(mHeadClick); // 关注

        findViewById(AppResources.Ids.btn_like).setOnClickListener(mHeadClick); // 赠送

        // 显示progress　bar
        mLoadingDialog = (ProgressBar) findViewById(AppResources.Ids.dialog_progress);
    }

    /**
     * Asynchronous. The result arrives in weiboShowListen, which may close the screen for a
     * removed item.
     */
    private void showWeiBoInfo() {
        weibo.setListener(weiboShowListen);
        weibo.requestWeiboShow();
    }

    /**
     * Audio items hide the video surface, clear the engine's holder and let PlayImageView show the
     * item. Video items go through setSurfaceView. The info views are filled from the current data
     * now and again when the detail response arrives. initGiftList must run before
     * refreshSuperGiftFans, because that is where giftList is created.
     */
    private void initData() {

        // 设置头像，性别，昵称，歌曲内容
        if (weibo.getMediaType() == WeiboItem.MediaType.Video) {
            setSurfaceView();
        } else {
            getPlayerEngine().setPlayerSurfaceHolder(null);
            findViewById(AppResources.Ids.player_video_play).setVisibility(View.GONE);
            showPicView.setBackgroundDrawable(null);
            showPicView.initData(weibo);

        }

        headTitle2.setText(weibo.getFullName());// 设置昵称
        showWeiBoInfo();

        setSex((ImageView) findViewById(AppResources.Ids.player_user_sex),
                weibo.gender);
        ((TextView) findViewById(AppResources.Ids.player_user_nickname)).setText(weibo.getFullName());// 设置昵称
        ((TextView) findViewById(AppResources.Ids.player_weibo_signature)).setText(weibo.realContent);// 内容
        setForTime((TextView) findViewById(AppResources.Ids.weibo_time),
                weibo.addTime);// 设置发表时间
        showWeiboInfoView();

        initGiftList(weibo);
        refreshSuperGiftFans();
    }

    /**
     * Requires giftList from initGiftList. The onResume task that may call this runs at 1000 ms,
     * after the 800 ms onCreate task that creates giftList.
     */
    private void refreshSuperGiftFans() {
        isNeedRefeshSuperFans = false;
        giftList.setListener(superFanslistener); // 设置观察者
        giftList.request();
    }

    /**
     * All updates sit in one try block. A null vip field or a non-numeric level throws there, and
     * every update after that point is skipped without a message. With a non-empty auth, the auth
     * badge is shown and the level text becomes the auth text in red. Otherwise the formatted
     * level and level name are shown.
     */
    private void showWeiboInfoView() {
        mReply.setText(weibo.replys);// 评论数量

        try {
            if (weibo.vip.equalsIgnoreCase("vip")) {
                findViewById(AppResources.Ids.player_vip).setVisibility(
                        View.VISIBLE);
            }
            ImageLoader.getInstance().displayImage(LevelImageUrl.getUrl(LevelImageUrl.ImageSize.SIM, Integer.valueOf(weibo.level).intValue()),
                    (ImageView) findViewById(AppResources.Ids.player_user_level),
                    ImageUtil.getDefaultLevelOption());
            if (!TextUtils.isEmpty(weibo.auth)) {

                ImageLoaderUtil.displayImageBg(
                        findViewById(AppResources.Ids.player_user_auth),
                        weibo.icon, ImageUtil.getDefaultLevelOption());

                findViewById(AppResources.Ids.player_user_auth).setVisibility(View.VISIBLE);
                TextView levelText = (TextView) findViewById(AppResources.Ids.player_user_level_text);
                levelText.setText(weibo.auth);
                levelText.setTextColor(getResources().getColor(AppResources.Colors.red_ff));
            } else {
                findViewById(AppResources.Ids.player_user_auth).setVisibility(View.GONE);
                ((TextView) findViewById(AppResources.Ids.player_user_level_text))
                        .setText(getResources().getString(
                                AppResources.Strings.zone_info_level,
                                Integer.valueOf(weibo.level))
                                + "    "
                                + weibo.levelName);// 等级
            }
        } catch (Exception e) {

        }
    }

    /**
     * A null or unparsable time falls back to 0 seconds, which is then passed to the date
     * formatter.
     */
    private void setForTime(TextView timeView, String time) {
        long seconds = 0;
        try {
            seconds = Long.parseLong(time);
        } catch (Exception e) {
        }
        timeView.setText(DateUtil.converDayTime(seconds));
    }

    /**
     * Only the value 1 gets the boy icon. Any other value, including 0 or an unknown code, gets
     * the girl icon.
     */
    private void setSex(ImageView imageView,
                        int sex) {
        if (sex == 1) {// 1男 非1女
            imageView.setImageResource(AppResources.Drawables.zone_image_boy);
        } else {
            imageView.setImageResource(AppResources.Drawables.zone_image_girl);
        }
    }

    /**
     * Same result as isFinishing().
     */
    private boolean isActivityFinishing() {
        if (isFinishing()) {
            return true;
        }

        return false;
    }

    /**
     * Rebuilds the list from scratch on each response, so repeated refreshes do not stack rows.
     * Senders that are null are skipped, and the all-fans button text and click handler are set
     * only when the list has entries.
     */
    @SuppressLint("InflateParams")
    private void showFansList() {
        if (giftList == null) {
            return;
        }

        LinearLayout fansLayout = (LinearLayout) findViewById(AppResources.Ids.player_fans_list_layout);
        fansLayout.removeAllViews();
        for (Gift fans : giftList.gifts) {
            View fansView = createFansView(fans);
            if (fansView != null) {
                fansLayout.addView(fansView);
            }
        }
        if (giftList.gifts.size() > 0) {
            TextView all_fans_gift_btn = (TextView) findViewById(AppResources.Ids.player_all_fans_gift_btn);
            all_fans_gift_btn.setText(AppResources.Strings.player_all_fans_gift_btn);
            all_fans_gift_btn.setOnClickListener(mHeadClick);
        }
    }

    /**
     * Returns null when the gift has no sender, and the caller then skips the row. The face is
     * tagged with the sender's uid and routed to mHeadClick. The gift icon comes from the local
     * gift catalogue by group id, with the gift's own icon path as the fallback.
     */
    @SuppressLint("InflateParams")
    private View createFansView(Gift fans) {
        Gift.GiftUser user = fans.sender;
        if (user == null) {
            return null;
        }
        View layout = LayoutInflater.from(this).inflate(AppResources.Layouts.item_player_super_fans,
                null);
        TextView name = (TextView) layout.findViewById(AppResources.Ids.player_fans_name);
        TextView gift_value = (TextView) layout
                .findViewById(AppResources.Ids.player_fans_gift_value);
        ImageView gender = (ImageView) layout.findViewById(AppResources.Ids.player_fans_gender);
        ImageView face = (ImageView) layout.findViewById(AppResources.Ids.player_fans_face);
        face.setTag(fans.sender.uid);
        face.setOnClickListener(mHeadClick);
        ImageLoader.getInstance().displayImage(fans.sender.face, face, options);

        Gift item = GiftUtils.getGift(fans.groupId);
        if (item != null) {
            ImageLoader.getInstance().displayImage(item.largeIconPath,
                    (ImageView) layout.findViewById(AppResources.Ids.player_gift_img));
        } else {
            ImageLoader.getInstance().displayImage(fans.largeIconPath,
                    (ImageView) layout.findViewById(AppResources.Ids.player_gift_img));
        }

        ImageLoader.getInstance().displayImage(LevelImageUrl.getUrl(LevelImageUrl.ImageSize.SIM, user.level), (ImageView) layout.findViewById(AppResources.Ids.player_fans_level));
        name.setText(user.getDisplayName());
        gift_value.setText("粉丝贡献:  " + fans.giftValue);
        setSex(gender, user.gender);

        // A vip sender shows the vip badge. Only non-vip senders with a non-empty icon show the
        // auth icon.
        if ("vip".equalsIgnoreCase(user.vip)) {
            layout.findViewById(AppResources.Ids.player_fans_vip).setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(user.icon)) {

                ImageLoader.getInstance().displayImage(user.icon,
                        (ImageView) layout.findViewById(AppResources.Ids.player_fans_auth));
            }

        }

        return layout;
    }

    /**
     * Registers at most once per instance, and any registration error is swallowed.
     */
    private void initFinishPlayerReceiver() {
        if (mFinishUiReceiver == null) {
            mFinishUiReceiver = new FinishUiReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(FINISH_PLAY_UI);
            try {
                registerReceiver(mFinishUiReceiver, filter);
            } catch (Exception e) {
            }

        }

    }

    /**
     * This no-argument overload calls the platform's unregisterReceiver(BroadcastReceiver).
     * Because the field is never cleared, a second call throws and that exception is ignored.
     */
    private void unregisterReceiver() {
        try {
            if (mFinishUiReceiver != null) {
                unregisterReceiver(mFinishUiReceiver);
            }
        } catch (Exception e) {
        }
    }

    // 退出了
    @Override
    public void onDestroy() {
        super.onDestroy();
        doFinish();
    }

    @Override
    public void onBackPressed() {
        doFinish();
        super.onBackPressed();
    }

    /**
     * Can run twice: the back paths call it and then finish, and onDestroy calls it again.
     * Removing all callbacks drops pending delayed tasks and messages, so a setup task cannot
     * touch views after teardown. Setting showPicView to null makes any later onResume finish at
     * once.
     */
    public void doFinish() {
        mHandler.removeCallbacksAndMessages(null);
        mSurfaceView = null;
        getPlayerEngine().setPlayerSurfaceHolder(null);
        getPlayerEngine().stop();
        unregisterReceiver();
        unregisterDownloadReceiver(this);
        if (showPicView != null) {
            showPicView.cancelTimer();

        }

        this.showPicView = null;

    }

    /**
     * Returns null when the application throws ACException, and callers use the result directly.
     */
    private PlayerEngine getPlayerEngine() {
        try {
            return KShareApplication.getInstance()
                    .getPlayerEngineInterface();
        } catch (ACException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Closes a visible download fragment and detaches the engine listener, so engine events stop
     * reaching views while the screen is not in front. onResume attaches it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        ULog.i(TAG, "PlayerActivity.onPause");
        if (mDownloadFragment != null && mDownloadFragment.isVisible()) {
            KShareUtil.pop(mDownloadFragment);
        }
        try {
            KShareApplication.getInstance()
                    .setPlayerEngineListener(null);
        } catch (ACException e) {
            e.printStackTrace();
        }
    }

    /**
     * true selects the playing drawable and false selects the pause drawable.
     */
    private void setPlayerButton(boolean isPlaying) {
        if (isPlaying) {
            player_play.setImageResource(AppResources.Drawables.player_video_playing_v3);
        } else {
            player_play.setImageResource(AppResources.Drawables.player_video_pause_v3);
        }
    }

    /**
     * The seek bar uses the engine's duration units. A duration of zero or less leaves the current
     * max unchanged.
     */
    private void setSeekbarMax() {
        ULog.d(TAG, "getDuration = " + getPlayerEngine().getDuration());
        if (getPlayerEngine().getDuration() > 0) {
            mSeekbar.setMax(getPlayerEngine().getDuration());
            mSeekbar.setProgress(0);
        }
    }

    /**
     * Works on a clone of the track. When the clone is a reply, weibo points at the item it
     * replies to. If cloning fails, the screen finishes and both fields stay as they were.
     */
    private void initWeiBo(WeiboItem track) {
        if (track == null) {
            track = getPlayerEngine().getPlaylist().getSelectedTrack();
        }
        if (track == null) {
            return;
        }
        try {
            inputWeibo = (WeiboItem) track.clone();
            if (inputWeibo.replyTo == null) {
                weibo = inputWeibo;
            } else {
                weibo = inputWeibo.replyTo;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Only builds the request for the owner's and fan club's top gift senders.
     * refreshSuperGiftFans sends it.
     */
    private void initGiftList(WeiboItem weibo) {
        giftList = new GiftListRequest(GiftListRequest.GiftListType.FanChangGiftTopUser);
        giftList.uid = weibo.userId;
        giftList.fanClubId = weibo.fcid;
    }

    private PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener() {

        // Grows the seek bar max when the engine reports a longer duration and scales the progress
        // to match. For example, max 100, progress 50 and duration 200 give 50 * 200 / 100 = 100,
        // and then setProgress(time) sets the reported position.
        @Override
        public void onTrackProgress(int time) {
            mCurrentTimeTextView.setText(UIUtil.getInstance().toTime(time));
            mTimeToSpareTextView.setText(UIUtil.getInstance().toTime(
                    getPlayerEngine().getDuration()));
            if (getPlayerEngine().getDuration() > mSeekbar.getMax()) {
                int currProgress = (mSeekbar.getProgress()
                        * getPlayerEngine().getDuration()) / mSeekbar.getMax();
                mSeekbar.setMax(getPlayerEngine().getDuration());
                mSeekbar.setProgress(currProgress);
            }
            mSeekbar.setProgress(time);

            // For video, the cover image is hidden once playback has passed 2 and the engine is
            // playing.
            if (time > 2 && mSurfaceView != null
                    && showPicView.getVisibility() == View.VISIBLE
                    && getPlayerEngine().isPlaying()) {
                showPicView.setVisibility(View.GONE);
            }
            // The loading spinner is hidden on the first positive tick, and the reference is
            // dropped so later ticks skip it.
            if (time > 0 && mLoadingDialog != null) {
                mLoadingDialog.setVisibility(View.GONE);
                mLoadingDialog = null;
            }
        }

        @Override
        public void onTrackBuffering(int percent) {
            if (isFinishing() || mSeekbar == null) {
                return;
            }
            // Maps the buffer percentage onto the seek bar range. For example, 40 percent with a
            // max of 200000 gives a secondary progress of 80000.
            int secondaryProgress = (int) ((percent / 100.0f) * mSeekbar
                    .getMax());
            mSeekbar.setSecondaryProgress(secondaryProgress);
        }

        @Override
        public void onTrackStop() {
            setPlayerButton(false);
        }

        @Override
        public boolean onTrackStart() {
            setPlayerButton(true);
            return true;
        }

        @Override
        public void onTrackPause() {
            setPlayerButton(false);
        }

        @Override
        public void onTrackStreamError() {
            // Retries play after a stream error. The counter belongs to the whole screen instance,
            // so at most two retries happen across all errors.
            if (repeatPlayNum < 2) {
                getPlayerEngine().play();
                repeatPlayNum++;
            }
        }

        @Override
        public void onTrackPlay() {
            setSeekbarMax();
        }

        // Uses weibo.songName for the title, not the track argument. It resets the current time to
        // zero and shows the engine's duration.
        @Override
        public void onTrackChanged(WeiboItem track) {
            if (inputWeibo == null) {
                return;
            }
            ULog.d(TAG, "onTrackChanged");
            ULog.d(TAG, "getDuration = " + getPlayerEngine().getDuration());
            headTitle.setText(weibo.songName);
            mCurrentTimeTextView.setText(UIUtil.getInstance()
                    .toTime(0));
            mTimeToSpareTextView.setText(UIUtil.getInstance().toTime(
                    getPlayerEngine().getDuration()));
            setSeekbarMax();

        }

        @Override
        public void onVideoSizeChange(int width, int height) {
            if (mSurfaceView == null) {
                return;
            }
            ViewGroup.LayoutParams layout = mSurfaceView.getLayoutParams();

            if (width > height) {
                layout.height = (int) (((double) height / (double) width)
                        * (double) UIUtil.getInstance().getmScreenWidth());
            } else if (height > width) {
                layout.width = (int) (((double) width / (double) height)
                        * (double) UIUtil.getInstance().getmScreenWidth());
            }
            ULog.d(TAG, "onVideoSizeChange: " + layout.width + "x"
                    + layout.height);

            mSurfaceView.setLayoutParams(layout);
            mMidPlayContent.setBackgroundColor(getResources()
                    .getColor(AppResources.Colors.black_ff));
        }
    };

    private int repeatPlayNum = 0;

    /**
     * Keeps the engine and the current media bound to the surface only while it exists.
     */
    private class SurfaceListener implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            ULog.i(TAG, "surfaceCreated()");
            // Re-attaches the holder to both the engine and the current media, and shows the cover
            // while nothing is playing. Errors are ignored.
            try {
                if (mSurfaceView != null
                        && getPlayerEngine().getMyCurrentMedia() != null) {
                    getPlayerEngine().setPlayerSurfaceHolder(
                            mSurfaceView.getHolder());
                    getPlayerEngine().getMyCurrentMedia()
                            .setDisplay(mSurfaceView.getHolder());
                    if (!getPlayerEngine().isPlaying()) {
                        showPicView.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder,
                                   int format, int width, int height) {

        }

        /**
         * Detaches the display from the media. It pauses unless isPlay marks a navigation started
         * from this screen.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            ULog.i(TAG, "surfaceDestroyed()");
            if (mSurfaceView != null) {
                getPlayerEngine().setPlayerSurfaceHolder(null);
                try {
                    if (getPlayerEngine().getMyCurrentMedia() != null) {
                        getPlayerEngine().getMyCurrentMedia().setDisplay(null);
                    }
                    if (!isPlay) {
                        getPlayerEngine().pause();
                    }
                    ULog.d(TAG, "isPlay = " + isPlay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only after the first onResume, through isRunningBg.
     */
    private class FinishUiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isRunningBg) {
                finish();
            }
        }
    }

    /**
     * Cancels the pending auto-hide, then fades both bars in, but only when the header is hidden.
     */
    public void showView() {

        removeCallbacks();
        if (headLayout.getVisibility() != View.VISIBLE) {
            headLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    AppResources.Anims.alpha_in));
            headLayout.setVisibility(View.VISIBLE);
            View footLayout = findViewById(AppResources.Ids.player_play_layout);
            footLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    AppResources.Anims.alpha_in));
            footLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting dismissViewTask to null after removing it means the five-second auto-hide runs at
     * most once per instance. Later calls do nothing.
     */
    private void removeCallbacks() {
        if (dismissViewTask != null) {
            mHandler.removeCallbacks(dismissViewTask);
            dismissViewTask = null;
        }
    }

    private Runnable dismissViewTask = new Runnable() {
        @Override
        public void run() {
            dismissView();
        }
    };

    /**
     * Fades both bars out unconditionally, even if they are already hidden.
     */
    public void dismissView() {
        removeCallbacks();
        if (headLayout != null) {
            headLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    AppResources.Anims.alpha_out));
            headLayout.setVisibility(View.GONE);
        }
        View footLayout = findViewById(AppResources.Ids.player_play_layout);
        footLayout.setAnimation(AnimationUtils.loadAnimation(this,
                AppResources.Anims.alpha_out));
        footLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on the thread that created the activity. It receives download messages from
     * DownloadReceiver and onResume and also hosts the delayed setup tasks. doFinish clears all of
     * them.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DONWLOAD_START:
                    createDownloadProcessDialog();
                    break;
                case DOWNLOAD_PROCESS:
                    updateDownloadProcess(msg.arg1);
                    break;
                case DOWNLOAD_COMP:
                    closeDownloadProcess();
                    break;
            }
        }

    };

    /**
     * Seeks only on user drags. The setProgress calls in the engine listener report fromUser as
     * false, so they do not loop back into a seek. Each drag step issues its own seek.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            ULog.d(TAG, "onProgressChanged = " + progress);
            getPlayerEngine().seekToPosition(progress);

        }
    };

    // 开始结束按钮的事件
    private View.OnClickListener mPlayOnClickListener = new View.OnClickListener() {
        // Pauses when the engine reports playing and plays otherwise, setting the button before
        // the engine call.
        @Override
        public void onClick(View v) {
            if (getPlayerEngine().isPlaying()) {
                setPlayerButton(true);
                getPlayerEngine().pause();
            } else {
                setPlayerButton(false);
                getPlayerEngine().play();
            }

        }
    };

    MyDialogFragment dialog = null;

    /**
     * Message codes shared by mHandler, DownloadReceiver and onResume.
     */
    public static final int DONWLOAD_START = 3000;
    public static final int DOWNLOAD_PROCESS = 3001;
    public static final int DOWNLOAD_COMP = 3002;
    DownloadFragment mDownloadFragment = null;

    /**
     * Skips creation while a fragment is visible. Otherwise it pushes a new one from the bottom
     * into the main content container.
     */
    private void createDownloadProcessDialog() {

        if (mDownloadFragment != null && mDownloadFragment.isVisible()) {
            return;
        }
        mDownloadFragment = new DownloadFragment();
        KShareUtil.pushFromBottom(PlayerActivity.this, mDownloadFragment,
                AppResources.Ids.playmusic_content);
    }

    /**
     * If no fragment exists yet, it creates one and calls itself again. The second call finds the
     * field set, so the recursion is one level deep.
     */
    private void updateDownloadProcess(int progress) {
        if (mDownloadFragment != null) {
            mDownloadFragment.updateProgress(progress);
        } else {
            createDownloadProcessDialog();
            updateDownloadProcess(progress);
        }
    }

    /**
     * Clears the field so the next download start creates a fresh fragment.
     */
    private void closeDownloadProcess() {
        if (mDownloadFragment != null) {
            KShareUtil.pop(mDownloadFragment);
            mDownloadFragment = null;
        }
    }

    /**
     * Consumes the back key after tearing down playback. Returning true means super.onKeyDown does
     * not run for this key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinish();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns the three download actions into mHandler messages so the fragment is updated on the
     * handler's thread. A missing progress extra is read as 0.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("cn.symetix.aichang.startdownload")) {
                Message message = new Message();
                message.what = PlayerActivity.DONWLOAD_START;

                mHandler.sendMessage(message);
            } else if (action.equals("cn.symetix.aichang.downloadprogress")) {

                int progress = intent.getIntExtra(
                        "cn.symetix.aichang.downloadprogress", 0);
                ULog.d("ACDownload", "receive download process: " + progress);
                Message message = new Message();
                message.what = PlayerActivity.DOWNLOAD_PROCESS;
                message.arg1 = progress;
                mHandler.sendMessage(message);
            } else if (action.equals("cn.symetix.aichang.downloadcomplite")) {
                Message message = new Message();
                message.what = PlayerActivity.DOWNLOAD_COMP;
                mHandler.sendMessage(message);
            }

        }

    }

    private DownloadReceiver mDownloadReceiver = null;

    /**
     * Any earlier receiver is unregistered first, so at most one is registered at a time, on the
     * given context.
     */
    private void registerDownloadReceiver(Context context) {
        if (mDownloadReceiver != null) {
            unregisterDownloadReceiver(context);
        }
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.symetix.aichang.startdownload");
        filter.addAction("cn.symetix.aichang.downloadprogress");
        filter.addAction("cn.symetix.aichang.downloadcomplite");
        context.registerReceiver(mDownloadReceiver, filter);
    }

    /**
     * Clears the field after unregistering, so repeated calls from doFinish are no-ops.
     */
    public void unregisterDownloadReceiver(Context context) {
        if (mDownloadReceiver != null) {
            context.unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
    }
}
