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

import cn.a.a.a_2;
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
import com.garretra.kshare.requestobjs.e;
import com.garretra.kshare.requestobjs.f;
import com.garretra.kshare.requestobjs.h;
import com.garretra.kshare.requestobjs.k;
import com.garretra.kshare.requestobjs.r;
import com.garretra.kshare.requestobjs.v;

import org.json.JSONObject;

public class PlayerActivity extends BaseFragmentActivity {
    private static final String TAG = PlayerActivity.class.getName();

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
    private static final String FINISH_PLAY_UI = "com.symetix.finish";
    private FinishUiReceiver mFinishUiReceiver;

    public v weibo;
    public v inputWeibo;

    private ImageView headBgView;
    private View headLayout;
    private TextView headTitle;
    private TextView headTitle2;
    private Button mForward;
    private Button mReply;

    public static int MID_HEIGHT;
    int totalImageView = 0;

    public static boolean isPlay = false;

    int mReadFileIndex = 0;
    DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    private int scrollHeight = 0;

    protected boolean isRunningBg = false;
    public static boolean isNeedRefeshSuperFans = false;
    private ScrollView mScrollView;
    protected boolean onClickFavorite;
    private f giftList;

    private r weiboShowListen = new r() {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }

        @Override
        public void onResponse(JSONObject response) {
            super.onResponse(response);
            weibo.a(response);
            // -1000 marks a successful response
            if (weibo.ao != -1000) {
                KShareUtil.showToastJsonStatus(PlayerActivity.this, weibo);
                return;
            }

            if ("-1".equalsIgnoreCase(weibo.y)) {
                Toaster.showLong(PlayerActivity.this, "此歌曲已被删除");
                PlayerActivity.this.finish();
                return;
            }

            showWeiboInfoView();

            ((Button) findViewById(a_2.f.btn_like)).setText(weibo.J);
            ((TextView) findViewById(a_2.f.weibo_listen_num)).setText("收听 " + weibo.I);
        }

    };

    private View.OnClickListener mHeadClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isPlay = true;
            int id = v.getId();
            if (id == a_2.f.playmusic_weibo_reply) {
                KShareUtil.mCurrentNotifyKey = k.b.PLAYER_REPLY;
            } else if (id == a_2.f.playmusic_weibo_forward) {
                KShareUtil.mCurrentNotifyKey = k.b.PLAYER_SHARE;
            } else if (id == a_2.f.follow_btn) {
                KShareUtil.mCurrentNotifyKey = k.b.PLAYER_FIX;
            } else if (id == a_2.f.btn_like) {
                KShareUtil.mCurrentNotifyKey = k.b.PLAYER_GIFT;
            } else if (id == a_2.f.head_more_btn) {
                KShareUtil.mCurrentNotifyKey = k.b.DEFAULT;
            } else {
                KShareUtil.mCurrentNotifyKey = k.b.PLAYER_HEAD;
            }
            if (KShareUtil.processAnonymous(PlayerActivity.this, weibo.b_4, null)) {
                return;
            }

        }
    };
    private r superFanslistener = new r() {
        @Override
        public void onResponse(JSONObject response) {
            super.onResponse(response);
            giftList.a(response);
            if (giftList.i() != -1000) {
                return;

            }
            adapteFansList();
        }
    };

    boolean success = false;

    public static void launch(Context context, v weibo, String from) {
        v parentWeibo = weibo.f();
        if (parentWeibo != null && !parentWeibo.P) {
            DownloadService.mFrom = from;
            if (weibo != null) {
                try {
                    KShareApplication.getInstance().setPlaylistMode(0);
                } catch (ACException e) {
                    e.printStackTrace();
                    return;
                }
                if (weibo.T == v.c.InfoItem) {
                    weibo.a(new ShowListener(context));
                    weibo.m();
                } else {
                    entryPlayer(context, weibo);
                }
            }
            return;
        }
        Toaster.showShortToast(a_2.h.default_fanchang_delete);
    }

    private static class ShowListener extends r {

        private Context context;

        public ShowListener(Context context) {
            this.context = context;
        }
    }

    private static void entryPlayer(Context context, v w) {
        try {
            PlayerEngine engine = KShareApplication.getInstance().getPlayerEngineInterface();
            engine.stop();
        } catch (ACException e) {
            e.printStackTrace();
            return;
        }

        context.sendBroadcast(new Intent(FINISH_PLAY_UI));

        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("weibo", w);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (weibo == null) {
                weibo = (v) savedInstanceState
                        .get("weibo");
            }
            if (inputWeibo == null) {
                inputWeibo = (v) savedInstanceState
                        .get("input_weibo");
            }

        }

        Boolean isLaunchByNoti = getIntent().getBooleanExtra("launchByNotifaction",
                false);
        if (isLaunchByNoti) {
            sendBroadcast(new Intent(PlayerActivity.FINISH_PLAY_UI));
        }

        this.setContentView(a_2.g.activity_player);

        initWeiBo((v) getIntent().getSerializableExtra(
                "weibo"));

        if (inputWeibo == null) {
            return;
        }

        mAdapter = new PlayerFragmentAdapter(getSupportFragmentManager(),
                inputWeibo);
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
        mPager = (ViewPager) findViewById(a_2.f.pager);

        initHeadView();
        initView();
        initFinishPlayerReceiver();
        registerDownloadReceiver(this);
        mHandler.postDelayed(dismissViewTask, 5000);

        mHandler.postAtTime(new Runnable() {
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

    private void setSurfaceView() {
        mSurfaceView = (SurfaceView) findViewById(a_2.f.player_video_play);
        onDetachedFromWindow();
        getPlayerEngine().setPlayerSurfaceHolder(mSurfaceView.getHolder());
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.getHolder().setKeepScreenOn(true);
        mSurfaceView.getHolder().addCallback(new SurfaceListener());
    }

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
        if (inputWeibo == null || showPicView == null) {
            finish();
            return;
        }
        this.mHandler.postAtTime(new Runnable() {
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
                    PlayerActivity.this.refeshSuperGiftFans();
                }
            }
        }, 1000);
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
        findViewById(a_2.f.head_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        doFinish();
                        finish();
                    }
                });// 返回

        findViewById(a_2.f.head_more_btn).setOnClickListener(
                mHeadClick);
    }

    private void initMidAndPicLayout() {
        MID_HEIGHT = UIUtil.getInstance().getmScreenWidth();
        ViewGroup.LayoutParams params = mMidPlayContent
                .getLayoutParams();
        params.height = UIUtil.getInstance().getmScreenWidth();

        mMidPlayContent.setLayoutParams(params);
    }

    @SuppressLint("NewApi")
    protected void initView() {

        showPicView = (PlayImageView) findViewById(a_2.f.player_image_play);
        mMidPlayContent = findViewById(a_2.f.playmusic_mid_content);
        initMidAndPicLayout();

        mScrollView = (ScrollView) findViewById(a_2.f.player_scrollview);
        headBgView = (ImageView) findViewById(a_2.f.head_bg);
        headBgView.getDrawable().setAlpha(0);
        headLayout = findViewById(a_2.f.head_layout);

        scrollHeight = (int) (MID_HEIGHT / 3);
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

        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScrollView.getViewTreeObserver().addOnScrollChangedListener(listener);
                return false;
            }
        });

        headTitle = (TextView) findViewById(a_2.f.head_title);
        headTitle2 = (TextView) findViewById(a_2.f.head_title2);
        headTitle2.setVisibility(View.GONE);

        player_play = (ImageView) findViewById(a_2.f.player_play);
        player_play.setOnClickListener(mPlayOnClickListener);

        mSeekbar = (SeekBar) findViewById(a_2.f.player_seekbar_time);
        mSeekbar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        // seekbar上的hint当前播放时间，和总时间
        mCurrentTimeTextView = (TextView) findViewById(a_2.f.player_tv_currenttime);
        mTimeToSpareTextView = (TextView) findViewById(a_2.f.player_tv_all_time);

        mReply = (Button) findViewById(a_2.f.playmusic_weibo_reply);
        mForward = (Button) findViewById(a_2.f.playmusic_weibo_forward);
        mReply.setOnClickListener(mHeadClick);
        mForward.setOnClickListener(mHeadClick);
        findViewById(a_2.f.follow_btn).setOnClickListener(mHeadClick); // 关注

        findViewById(a_2.f.btn_like).setOnClickListener(mHeadClick); // 赠送

        // 显示progress　bar
        mLoadingDialog = (ProgressBar) findViewById(a_2.f.dialog_progress);
    }

    private void showWeiBoInfo() {
        weibo.a(weiboShowListen);
        weibo.m();
    }

    private void initData() {

        // 设置头像，性别，昵称，歌曲内容
        if (weibo.a() == v.b.Video) {
            setSurfaceView();
        } else {
            getPlayerEngine().setPlayerSurfaceHolder(null);
            findViewById(a_2.f.player_video_play).setVisibility(View.GONE);
            showPicView.setBackgroundDrawable(null);
            showPicView.initData(weibo);

        }

        headTitle2.setText(weibo.b());// 设置昵称
        showWeiBoInfo();

        setSex((ImageView) findViewById(a_2.f.player_user_sex),
                weibo.w);
        ((TextView) findViewById(a_2.f.player_user_nickname)).setText(weibo.b());// 设置昵称
        ((TextView) findViewById(a_2.f.player_weibo_signature)).setText(weibo.B);// 内容
        setForTime((TextView) findViewById(a_2.f.weibo_time),
                weibo.j);// 设置发表时间
        showWeiboInfoView();

        initGiftList(weibo);
        refeshSuperGiftFans();
    }

    private void refeshSuperGiftFans() {
        isNeedRefeshSuperFans = false;
        giftList.a(superFanslistener); // 设置观察者
        giftList.a();
    }

    private void showWeiboInfoView() {
        mReply.setText(weibo.f);// 评论数量

        try {
            if (weibo.Z.equalsIgnoreCase("vip")) {
                findViewById(a_2.f.player_vip).setVisibility(
                        View.VISIBLE);
            }
            ImageLoader.getInstance().displayImage(h.a(h.a_2.SIM, Integer.valueOf(weibo.p).intValue()),
                    (ImageView) findViewById(a_2.f.player_user_level),
                    ImageUtil.getDefaultLevelOption());
            if (!TextUtils.isEmpty(weibo.W)) {

                ImageLoaderUtil.displayImageBg(
                        findViewById(a_2.f.player_user_auth),
                        weibo.Y, ImageUtil.getDefaultLevelOption());

                findViewById(a_2.f.player_user_auth).setVisibility(View.VISIBLE);
                TextView levelText = (TextView) findViewById(a_2.f.player_user_level_text);
                levelText.setText(weibo.W);
                levelText.setTextColor(getResources().getColor(a_2.c.red_ff));
            } else {
                findViewById(a_2.f.player_user_auth).setVisibility(View.GONE);
                ((TextView) findViewById(a_2.f.player_user_level_text))
                        .setText(getResources().getString(
                                a_2.h.zone_info_level,
                                Integer.valueOf(weibo.p))
                                + "    "
                                + weibo.q);// 等级
            }
        } catch (Exception e) {

        }
    }

    private void setForTime(TextView tx, String time) {
        long ltime = 0;
        try {
            ltime = Long.parseLong(time);
        } catch (Exception e) {
        }
        tx.setText(DateUtil.converDayTime(ltime));
    }

    private void setSex(ImageView imageView,
                        int sex) {
        if (sex == 1) {// 1男 非1女
            imageView.setImageResource(a_2.e.zone_image_boy);
        } else {
            imageView.setImageResource(a_2.e.zone_image_girl);
        }
    }

    private boolean isActivityFinishing() {
        if (isFinishing()) {
            return true;
        }

        return false;
    }

    @SuppressLint("InflateParams")
    private void adapteFansList() {
        if (giftList == null) {
            return;
        }

        LinearLayout fansLayout = (LinearLayout) findViewById(a_2.f.player_fans_list_layout);
        fansLayout.removeAllViews();
        for (e fans : giftList.j) {
            View fansView = creatView(fans);
            if (fansView != null) {
                fansLayout.addView(fansView);
            }
        }
        if (giftList.j.size() > 0) {
            TextView all_fans_gift_btn = (TextView) findViewById(a_2.f.player_all_fans_gift_btn);
            all_fans_gift_btn.setText(a_2.h.player_all_fans_gift_btn);
            all_fans_gift_btn.setOnClickListener(mHeadClick);
        }
    }

    @SuppressLint("InflateParams")
    private View creatView(e fans) {
        e.e_2 user = fans.q;
        if (user == null) {
            return null;
        }
        View layout = LayoutInflater.from(this).inflate(a_2.g.item_player_super_fans,
                null);
        TextView name = (TextView) layout.findViewById(a_2.f.player_fans_name);
        TextView gift_value = (TextView) layout
                .findViewById(a_2.f.player_fans_gift_value);
        ImageView gender = (ImageView) layout.findViewById(a_2.f.player_fans_gender);
        ImageView face = (ImageView) layout.findViewById(a_2.f.player_fans_face);
        face.setTag(fans.q.a);
        face.setOnClickListener(mHeadClick);
        ImageLoader.getInstance().displayImage(fans.q.e, face, options);

        e item = GiftUtils.getGift(fans.b_3);
        if (item != null) {
            ImageLoader.getInstance().displayImage(item.e_3,
                    (ImageView) layout.findViewById(a_2.f.player_gift_img));
        } else {
            ImageLoader.getInstance().displayImage(fans.e_3,
                    (ImageView) layout.findViewById(a_2.f.player_gift_img));
        }

        ImageLoader.getInstance().displayImage(h.a(h.a_2.SIM, user.h), (ImageView) layout.findViewById(a_2.f.player_fans_level));
        name.setText(user.a());
        gift_value.setText("粉丝贡献:  " + fans.p);
        setSex(gender, user.d);

        if ("vip".equalsIgnoreCase(user.m)) {
            layout.findViewById(a_2.f.player_fans_vip).setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(user.i)) {

                ImageLoader.getInstance().displayImage(user.i,
                        (ImageView) layout.findViewById(a_2.f.player_fans_auth));
            }

        }

        return layout;
    }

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

    public void doFinish() {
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

    private PlayerEngine getPlayerEngine() {
        try {
            return KShareApplication.getInstance()
                    .getPlayerEngineInterface();
        } catch (ACException e1) {
            e1.printStackTrace();
            return null;
        }
    }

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

    private void setPlayerButton(boolean isPlaying) {
        if (isPlaying) {
            player_play.setImageResource(a_2.e.player_video_playing_v3);
        } else {
            player_play.setImageResource(a_2.e.player_video_pause_v3);
        }
    }

    private void setSeekbarMax() {
        ULog.d(TAG, "getDuration = " + getPlayerEngine().getDuration());
        if (getPlayerEngine().getDuration() > 0) {
            mSeekbar.setMax(getPlayerEngine().getDuration());
            mSeekbar.setProgress(0);
        }
    }

    private void initWeiBo(v w) {
        if (w == null) {
            w = getPlayerEngine().getPlaylist().getSelectedTrack();
        }
        if (w == null) {
            return;
        }
        try {
            inputWeibo = (v) w.clone();
            if (inputWeibo.C == null) {
                weibo = inputWeibo;
            } else {
                weibo = inputWeibo.C;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            finish();
        }

    }

    private void initGiftList(v weibo) {
        giftList = new f(f.a_2.FanChangGiftTopUser);
        giftList.i = weibo.b_4;
        giftList.m = weibo.y;
    }

    private PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener() {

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

            if (time > 2 && mSurfaceView != null
                    && showPicView.getVisibility() == View.VISIBLE
                    && getPlayerEngine().isPlaying()) {
                showPicView.setVisibility(View.GONE);
            }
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
            if (repeatPlayNum < 2) {
                getPlayerEngine().play();
                repeatPlayNum++;
            }
        }

        @Override
        public void onTrackPlay() {
            setSeekbarMax();
        }

        @Override
        public void onTrackChanged(v w) {
            if (inputWeibo == null) {
                return;
            }
            ULog.d(TAG, "onTrackChanged");
            ULog.d(TAG, "getDuration = " + getPlayerEngine().getDuration());
            headTitle.setText(weibo.A);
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
                    .getColor(a_2.c.black_ff));
        }
    };

    private int repeatPlayNum = 0;

    private class SurfaceListener implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
            ULog.i(TAG, "surfaceCreated()");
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
        public void surfaceChanged(SurfaceHolder paramSurfaceHolder,
                                   int paramInt1, int paramInt2, int paramInt3) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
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

    private class FinishUiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isRunningBg) {
                finish();
            }
        }
    }

    public void showView() {

        removeCallbacks();
        if (headLayout.getVisibility() != View.VISIBLE) {
            headLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    a_2.a_3.alpha_in));
            headLayout.setVisibility(View.VISIBLE);
            View footLayout = findViewById(a_2.f.player_play_layout);
            footLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    a_2.a_3.alpha_in));
            footLayout.setVisibility(View.VISIBLE);
        }
    }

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

    public void dismissView() {
        removeCallbacks();
        if (headLayout != null) {
            headLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    a_2.a_3.alpha_out));
            headLayout.setVisibility(View.GONE);
        }
        View footLayout = findViewById(a_2.f.player_play_layout);
        footLayout.setAnimation(AnimationUtils.loadAnimation(this,
                a_2.a_3.alpha_out));
        footLayout.setVisibility(View.GONE);
    }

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

    public static final int DONWLOAD_START = 3000;
    public static final int DOWNLOAD_PROCESS = 3001;
    public static final int DOWNLOAD_COMP = 3002;
    DownloadFragment mDownloadFragment = null;

    private void createDownloadProcessDialog() {

        if (mDownloadFragment != null && mDownloadFragment.isVisible()) {
            return;
        }
        mDownloadFragment = new DownloadFragment();
        KShareUtil.pushFromBottom(PlayerActivity.this, mDownloadFragment,
                a_2.f.playmusic_content);
    }

    private void updateDownloadProcess(int process) {
        if (mDownloadFragment != null) {
            mDownloadFragment.updateProgress(process);
        } else {
            createDownloadProcessDialog();
            updateDownloadProcess(process);
        }
    }

    private void closeDownloadProcess() {
        if (mDownloadFragment != null) {
            KShareUtil.pop(mDownloadFragment);
            mDownloadFragment = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinish();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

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

    public void unregisterDownloadReceiver(Context context) {
        if (mDownloadReceiver != null) {
            context.unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
    }
}
