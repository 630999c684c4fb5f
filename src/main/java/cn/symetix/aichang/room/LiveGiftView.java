/*
 * Shows gifts sent in a live room inside a given root view, either one at a time in a banner panel
 * or as flakes drawn at random spots on a FlakeView. The four-argument playGiftAnim picks the
 * route: when the config's sigVersion is "1" or the gift is a HanHua shout, a changed copy is
 * queued in gifts and a PlayGiftRun drives the queue; otherwise the large icon is loaded and
 * passed straight to the three-argument playGiftAnim. The queue loop goes like this: run pops a
 * gift, the end of the fade-in posts run again after playTime, run then fades the panel out, and
 * the end of the fade-out posts run again to pop the next gift. The shared running flag keeps a
 * second loop from starting and is cleared when run finds the queue empty. Each step posts through
 * a new Handler(), so callers must be on a thread with a Looper, normally the UI thread.
 */
package cn.symetix.aichang.room;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.room.message.GiftMessage;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.utils.ImageLoaderUtil;
import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.PreferencesUtils;
import cn.symetix.aichang.utils.SoundUtil;
import cn.symetix.aichang.utils.UIUtil;
import cn.symetix.aichang.utils.ULog;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveServerRequest;

import java.util.ArrayList;
import java.util.Random;

/**
 * 直播中礼物的显示
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LiveGiftView {
    public static final String TAG = "LiveGiftView";

    /**
     * 礼物信息消息体
     */
    private static class ViewHolder {
        public ImageView mUserHead;
        public TextView mMessage;

        public TextView mNickname;
        public TextView mNicknameRight;
        public TextView mTextMid;
        public TextView mTextEnd;

        public ImageView mLevelImage;
        public ImageView authIcon;
        public ImageView mUserLevelAnima;
        public ImageView vipIcon;
    }

    /**
     * Created lazily on the first shout and reused for every later one.
     */
    private ViewHolder mHanHuaViewHolder = null;

    private Activity mContext;
    private ViewGroup mRootView;

    /**
     * FIFO queue of gifts waiting for the banner panel; null until the first gift is queued,
     * filled by playGiftAnim and drained from index 0.
     */
    private ArrayList<Gift> gifts;
    private View playGiftView;

    private View playGiftViewShowGift;
    private View playGiftViewShowMessage;

    private DisplayImageOptions options; // 大礼物动画
    private DisplayImageOptions defOptions;
    private DisplayImageOptions levelOptions;
    private DisplayImageOptions userIconOptions;

    private Animation animationIn;
    private Animation animationOut;
    private FlakeView flakeView;
    /**
     * Static, so it is shared by every instance; it starts as the screen width and is overwritten
     * with the root view's width each time a flake is placed.
     */
    public static int playAnimWidth;
    private int playAnimHeight; // 播放区域

    /**
     * Created lazily on the first queued gift; its running flag decides whether a new gift must
     * start the loop.
     */
    private PlayGiftRun playGiftRun;

    private SoundUtil mSoundUtil = null;

    private View mContentView;

    public LiveGiftView(Activity context, ViewGroup rootView) {
        this.mContext = context;
        mRootView = rootView;
        initView();
    }

    /**
     * Clears the root view and attaches the content layout so that it fills it. The content view
     * and the FlakeView are created only once, so a repeated call reattaches the same views
     * instead of inflating again.
     */
    private void initView() {
        if (null == mRootView)
            return;
        mRootView.removeAllViews();
        if (mContentView == null) {
            mContentView = ViewGroup.inflate(mContext, AppResources.Layouts.view_live_show_gift, null);
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.addView(mContentView, lp);

        if (null == flakeView) {
            flakeView = new FlakeView(mContext);
            // Flakes are drawn on a software layer on Honeycomb and later, which is also why the
            // class carries @TargetApi.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                flakeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            ViewGroup playGiftLayout = (ViewGroup) mContentView.findViewById(AppResources.Ids.room_gift_layout);
            playGiftLayout.addView(flakeView);
        }
        // Initial play height is three quarters of the screen width, e.g. 1080 wide gives 810;
        // flake placement replaces it with the measured root height.
        playAnimHeight = (UIUtil.getInstance().getmScreenWidth() * 3) / 4;
        playAnimWidth = UIUtil.getInstance().getmScreenWidth();

        options = ImageUtil.getDefaultOptionForGift();
        levelOptions = ImageUtil.getDefaultLevelOption();
        userIconOptions = ImageUtil.getOvalDefaultOption();
        defOptions = ImageUtil.getDefaultOption();

        playGiftView = mContentView.findViewById(AppResources.Ids.room_gift_view);
        playGiftViewShowGift = mContentView.findViewById(AppResources.Ids.room_gift_view_showgift);
        playGiftViewShowMessage = mContentView.findViewById(AppResources.Ids.room_gift_view_giftmessage);
    }

    /**
     * Fades the panel out, and when the fade ends it posts playGiftRun so the next queued gift is
     * popped. The panel is set GONE right away, so the next run sees it hidden and moves on to the
     * queue instead of calling this method again.
     */
    private void stopGiftView() {
        if (null == animationOut)
            animationOut = AnimationUtils.loadAnimation(mContext, AppResources.Anims.alpha_out);
        // The animation object is shared, so the listener is replaced on each call.
        animationOut.setAnimationListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(playGiftRun, 0);
            }
        });
        animationOut.reset();
        playGiftView.setAnimation(animationOut);
        animationOut.start();
        playGiftView.setVisibility(View.GONE);
    }

    /**
     * With show true, mesage picks the sub-panel: true shows the message row and hides the gift
     * row, false does the opposite. With show false only the outer panel is hidden, and the
     * sub-panels keep their last state.
     */
    private void showPlayGiftView(boolean show, boolean mesage) {
        if (show) {
            playGiftView.setVisibility(View.VISIBLE);
            if (mesage) {
                playGiftViewShowGift.setVisibility(View.GONE);
                playGiftViewShowMessage.setVisibility(View.VISIBLE);
            } else {
                playGiftViewShowGift.setVisibility(View.VISIBLE);
                playGiftViewShowMessage.setVisibility(View.GONE);
            }
        } else {
            playGiftView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the gift row with the icon and the note (the sender's nickname), fades the panel in,
     * and plays the gift sound. A null bitmap makes the icon fall back to the sender's face, which
     * loads asynchronously.
     */
    private void doNormalGiftView(final Gift gift, final Bitmap bm) {
        if (null == bm) {
            ImageLoader.getInstance().displayImage(gift.sender.face,
                    (ImageView) playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_icon),
                    defOptions);
        } else {
            ImageView giftIcon = (ImageView) playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_icon);
            giftIcon.setImageBitmap(bm);
        }
        TextView giftText = (TextView) playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text);
        giftText.setText(gift.note);
        if (null == animationIn)
            animationIn = AnimationUtils.loadAnimation(mContext, AppResources.Anims.alpha_in);
        // postDelayed takes milliseconds, so playTime is treated as milliseconds. When the delay
        // is over, run finds the panel visible and fades it out.
        animationIn.setAnimationListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(playGiftRun, gift.playTime);
            }
        });
        animationIn.reset();
        playGiftView.setAnimation(animationIn);
        showPlayGiftView(true, false);
        animationIn.start();

        playGiftSound(gift);
    }

    /**
     * Looks up every view of the message row and forces white text on all five text views.
     */
    private ViewHolder createHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mUserHead = (ImageView) view.findViewById(AppResources.Ids.room_giftmsg_img_usericon);
        viewHolder.mNickname = (TextView) view.findViewById(AppResources.Ids.room_giftmsg_message_nickname);
        viewHolder.mNickname.setTextColor(mContext.getResources().getColor(AppResources.Colors.white_ff));
        viewHolder.mNicknameRight = (TextView) view.findViewById(AppResources.Ids.room_giftmsg_message_nickname_right);
        viewHolder.mNicknameRight.setTextColor(mContext.getResources().getColor(AppResources.Colors.white_ff));
        viewHolder.mTextMid = (TextView) view.findViewById(AppResources.Ids.room_giftmsg_message_nickname_mid);
        viewHolder.mTextMid.setTextColor(mContext.getResources().getColor(AppResources.Colors.white_ff));
        viewHolder.mTextEnd = (TextView) view.findViewById(AppResources.Ids.room_giftmsg_message_nickname_end);
        viewHolder.mTextEnd.setTextColor(mContext.getResources().getColor(AppResources.Colors.white_ff));
        viewHolder.mMessage = (TextView) view.findViewById(AppResources.Ids.room_giftmsg_message_message);
        viewHolder.mMessage.setTextColor(mContext.getResources().getColor(AppResources.Colors.white_ff));
        viewHolder.mLevelImage = (ImageView) view.findViewById(AppResources.Ids.room_giftmsg_message_img_level);
        viewHolder.authIcon = (ImageView) view.findViewById(AppResources.Ids.room_giftmsg_message_img_auth);
        viewHolder.mUserLevelAnima = (ImageView) view.findViewById(AppResources.Ids.room_giftmsg_level_animation);
        viewHolder.vipIcon = (ImageView) view.findViewById(AppResources.Ids.room_giftmsg_vip_icon);
        return viewHolder;
    }

    /**
     * Resets the row to its default look: oval placeholder head, empty texts, and the optional
     * labels and icons hidden, so nothing from the previous shout is left over.
     */
    private void initView(ViewHolder messageHolder) {
        if (null == messageHolder)
            return;
        try {
            messageHolder.mUserHead.setImageResource(AppResources.Drawables.default_ovaled);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        messageHolder.mUserHead.setVisibility(View.VISIBLE);
        messageHolder.mUserHead.setTag(null);
        messageHolder.mNickname.setText("");
        messageHolder.mNicknameRight.setVisibility(View.GONE);
        messageHolder.mNicknameRight.setText("");
        messageHolder.mTextMid.setVisibility(View.GONE);
        messageHolder.mTextMid.setText("");
        messageHolder.mTextEnd.setVisibility(View.GONE);
        messageHolder.mTextEnd.setText("");
        messageHolder.mMessage.setText("");
        messageHolder.mLevelImage.setVisibility(View.GONE);
        messageHolder.authIcon.setVisibility(View.GONE);
        messageHolder.vipIcon.setVisibility(View.GONE);
        messageHolder.mUserLevelAnima.setVisibility(View.GONE);
    }

    /**
     * The nickname becomes the room_me string for the current account and the display name for
     * anyone else. The message starts as "送给" and adds the receiver, again shown as room_me when
     * the receiver is the current account.
     */
    private void showMessageView(final Gift gift, ViewHolder messageHolder) {
        String nickName = gift.sender.uid;
        String message = "";
        if (null != gift.sender) {     
            if (isMe(gift.sender.uid)) {
                nickName = mContext.getResources().getString(AppResources.Strings.room_me);
            } else {
                nickName = gift.sender.getDisplayName();
            }

            ImageLoaderUtil.getInstance().displayImage(gift.sender.getFace(User.FACE_SIZE.SIM), messageHolder.mUserHead, userIconOptions);

            message = "送给";
            if (null != gift.receiver) {
                if (isMe(gift.receiver.uid))
                    message = String.format("%s %s", "送给", mContext.getResources().getString(AppResources.Strings.room_me));
                else
                    message = String.format("%s %s", "送给", gift.receiver.getDisplayName());
            }
        
            if (null != gift) {
                // A shout shows the label next to the nickname and replaces the message with
                // gift.tag, which playGiftAnim filled from the message text. Any other effect type
                // hides the panel.
                if (Gift.EffectType.HanHua != gift.effectType)
                    showPlayGiftView(false, false);
                else{
                    messageHolder.mNicknameRight.setVisibility(View.VISIBLE);
                    messageHolder.mNicknameRight.setText("发出一个喊话");
                    message = gift.tag;
                }
            }
            setAuthIcon(messageHolder, gift.sender);
            setVipIcon(messageHolder, gift.sender);
        }
        messageHolder.mMessage.setText(message);
        messageHolder.mNickname.setText(nickName);
        // The sender is kept as the head view's tag; initView(ViewHolder) clears it again.
        messageHolder.mUserHead.setTag(gift.sender);
    }

    /**
     * 大神图标显示
     * 
     * @param messageHolder
     * @param user
     */
    private void setAuthIcon(ViewHolder messageHolder, Gift.GiftUser user) {
        if (null != user) {
            if (!TextUtils.isEmpty(user.authInfo)) {
                ImageLoaderUtil.displayImageBg(messageHolder.authIcon, user.icon, levelOptions);
                messageHolder.authIcon.setVisibility(View.VISIBLE);
            } else {
                messageHolder.authIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * vip图标显示
     * 
     * @param messageHolder
     * @param user
     */
    private void setVipIcon(ViewHolder messageHolder, Gift.GiftUser user) {
        if (null != user) {
            if (TextUtils.isEmpty(user.vip)) {
                setVipIcon(messageHolder, user.uid);
                return;
            }
            if (user.vip.equalsIgnoreCase("vip")) {
                messageHolder.vipIcon.setVisibility(View.VISIBLE);
                messageHolder.vipIcon.setImageResource(AppResources.Drawables.vip_icon);
                return;
            }
        }
    }
    
    /**
     * Asks SimpleLiveRoomActivity whether the uid is a VIP and shows the online identity drawable
     * if it is.
     */
    private void setVipIcon(ViewHolder messageHolder,String userId) {
        if (SimpleLiveRoomActivity.isVipUser(userId)) {
            messageHolder.vipIcon.setImageResource(AppResources.Drawables.room_indentity_online);
            messageHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            messageHolder.vipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Compares case-insensitively with the current account's userId; null or empty ids are never
     * the current user.
     */
    private boolean isMe(String userId) {
        if (!TextUtils.isEmpty(userId))
            return userId.equalsIgnoreCase(Session.getCurrentAccount().userId);
        else
            return false;
    }
    
    /**
     * Builds the holder the first time, resets it, fills it from the gift, and fades the panel in
     * with the message row showing. After the fade-in ends and playTime has passed, the queue loop
     * goes on.
     */
    private void doHanHuaGiftView(final Gift gift){
    	if (null == mHanHuaViewHolder)
    		mHanHuaViewHolder = createHolder(playGiftViewShowMessage);
        initView(mHanHuaViewHolder);
        showMessageView(gift,mHanHuaViewHolder);
        
        // animationIn is shared with doNormalGiftView; only one panel animation runs at a time
        // because the queue plays gifts one after another.
        if (null == animationIn)
            animationIn = AnimationUtils.loadAnimation(mContext, AppResources.Anims.alpha_in);
        animationIn.setAnimationListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(playGiftRun, gift.playTime);
            }
        });
        animationIn.reset();
        playGiftView.setAnimation(animationIn);
        showPlayGiftView(true, true);
        animationIn.start();
    }

    /**
     * Sends shouts to the message row and every other effect type to the gift row.
     */
    private void playGiftView(final Gift gift, final Bitmap bm) {
    	if (Gift.EffectType.HanHua != gift.effectType)
    		doNormalGiftView(gift,bm);
    	else
    		doHanHuaGiftView(gift);
    }

    /**
     * Removes the head of the queue; run checks that the queue is not empty before calling this.
     * Normal gifts first load their large icon. A null bitmap, a failed load or a cancelled load
     * skips the gift by posting run again at once, so one bad image cannot stall the queue. Shouts
     * need no image.
     */
    private void playGiftView() {
        final Gift gift = gifts.remove(0);
        if (Gift.EffectType.HanHua != gift.effectType)
        	ImageLoaderUtil.getInstance().loadImage(gift.largeIconPath, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (null != loadedImage) {

                        playGiftView(gift,loadedImage);
                    } else {
                        new Handler().postDelayed(playGiftRun, 0);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    new Handler().postDelayed(playGiftRun, 0);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    new Handler().postDelayed(playGiftRun, 0);
                }
            });
        else
        	playGiftView(gift,null);
    }
    
    /**
     * 
     * @param gift 礼物
     * @param giftMsg 礼物消息
     */
    public void playGiftAnim(final LiveServerRequest config,final Gift gift, final GiftMessage giftMsg) {
        // The queued banner route applies when sigVersion is "1" or the gift is a shout; all other
        // gifts go to flakes.
        if ("1".equalsIgnoreCase(config.sigVersion) || (gift.effectType == Gift.EffectType.HanHua)) {// 喊话 麦下 礼物
            try {
                // A price such as "100" against minAnimatedGiftPrice 50 is queued, while "20" is
                // dropped. Shouts are queued whatever their price. A price that is not a number
                // throws, and the catch below logs it and drops the gift.
                if (Integer.valueOf(gift.price) >= config.minAnimatedGiftPrice || (gift.effectType == Gift.EffectType.HanHua)) {
                    Gift sendGift = gift.copy();
                    sendGift.sender = Gift.fromUser(giftMsg.mFrom);

                    sendGift.note = sendGift.sender.nickname;
                    if ("1".equalsIgnoreCase(config.sigVersion)) {
                        // With sigVersion "1" every queued gift plays for the configured time;
                        // otherwise, which here means a shout, it keeps its own playTime.
                        sendGift.playTime = config.giftPlayTime;
                    } else {
                        sendGift.playTime = gift.playTime;
                    }
                    sendGift.tag = giftMsg.mText;
                    if (null == gifts)
                        gifts = new ArrayList<Gift>();
                    gifts.add(sendGift);
                    if (null == playGiftRun) {
                        playGiftRun = new PlayGiftRun();
                    }
                    // The loop is started only when idle. A loop that is already running picks up
                    // the new gift the next time it checks the queue.
                    if (!playGiftRun.running) {
                        playGiftRun.running = true;
                        new Handler().post(playGiftRun);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "play gift anim failed", e);
            }

        } else {// 麦上送礼物 礼物
            // Flake route: nothing is queued, the gift is drawn once its icon loads, and a failed
            // load is ignored.
            ULog.d(TAG, "play gift anim: " + gift.largeIconPath);
            ImageLoaderUtil.getInstance().loadImage(gift.largeIconPath, options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (null != loadedImage) {
                        ULog.d(TAG, "playGiftAnim: " + giftMsg.mFrom.getFullName());
                        playGiftAnim(gift, loadedImage, giftMsg.mFrom.getFullName());
                        playGiftSound(gift);
                    }

                }
            });
        }
    }

    /**
     * One step of the queue loop, posted again and again by the animation listeners and the
     * image-load callbacks.
     */
    public class PlayGiftRun implements Runnable {
        public boolean running = false;

        @Override
        public void run() {
            if (null == playGiftView)
                return;
            // A visible panel means a gift has just finished its play time, so it is faded out
            // first. The end of the fade posts this runnable again.
            if (playGiftView.getVisibility() == View.VISIBLE) {
                stopGiftView();
                return;
            }
            running = true;
            // An empty queue clears running, so the next queued gift starts a new loop.
            if (gifts.size() == 0)
                running = false;
            else {
                playGiftView();
            }
        }
    }

    /**
     * Places one flake at a random spot inside the root view, measured fresh on each call,
     * labelled with fromName plus "赠送".
     */
    public void playGiftAnim(final Gift gift, final Bitmap bm, String fromName) {
        int xRange = 0, yRange = 0;
        int width = 0, height = 0, xMax = 0, yMax = 0;
        playAnimWidth = mRootView.getWidth();
        playAnimHeight = mRootView.getHeight();
        // A precious gift (preciousFlag 1) dims the flake view with black at alpha 150 of 255 and
        // goes on the second layer. With a 1080x800 root and a 200x200 gift, yMax = 800-200-200 =
        // 400, so y is in 0..399. x is drawn from 0..1079 and then capped at 880 so the icon fits
        // across.
        if (gift.preciousFlag == 1) {
            width = playAnimWidth;
            height = playAnimHeight;
            flakeView.setBackgroundColor(mContext.getResources().getColor(AppResources.Colors.black));
            flakeView.getBackground().setAlpha(150);
            xMax = width;
            yMax = playAnimHeight - gift.height - mRootView.getHeight() / 4;
            // A non-positive bound, as when the gift is taller than the space left, falls back to
            // the full size so nextInt still gets a positive bound.
            if (xMax <= 0)
                xMax = width;
            if (yMax <= 0)
                yMax = height;
            xRange = new Random().nextInt(xMax);
            yRange = new Random().nextInt(yMax);
            if (xRange > playAnimWidth - gift.width)
                xRange = playAnimWidth - gift.width;
            flakeView.addToSecondLayerFlake(Flake.createFlake(xRange, yRange, gift, bm,
                    fromName + "赠送", gift.playTime));
        } else {
            // Other gifts: with the same 1080x800 root, y is drawn from 0..599, shifted by 200 to
            // 200..799, then capped at 800-200-200 = 400, so it ends between 200 and 400.
            width = playAnimWidth;
            height = playAnimHeight * 3 / 4;
            xRange = new Random().nextInt(width);
            yRange = new Random().nextInt(height);
            yRange += mRootView.getHeight() / 4;
            if (xRange > playAnimWidth - gift.width)
                xRange = playAnimWidth - gift.width;
            if (yRange > playAnimHeight - gift.height - mRootView.getHeight() / 4)
                yRange = playAnimHeight - gift.height - mRootView.getHeight() / 4;
            flakeView.addFlake(Flake
                    .createFlake(xRange, yRange, gift, bm, fromName + "赠送", gift.playTime));
        }
        ULog.d(TAG, "xRange = " + xRange + "yRange = " + yRange);
    }

    /**
     * The SoundUtil is created once, on the first gift that asks for a sound.
     */
    private void playGiftSound(Gift gift) {
        if (null == mSoundUtil) {
            mSoundUtil = new SoundUtil(mContext);
        }
        if (null != gift && !TextUtils.isEmpty(gift.soundPath)
                && PreferencesUtils.loadPrefBoolean(mContext, "isShowVoiceGift", true)) {
            return;
        }
    }

    /**
     * Empties only the pending queue. A gift already on screen still finishes, and then run finds
     * the queue empty and stops the loop.
     */
    public void cleanGifts() {
        if (null != gifts) {
            gifts.clear();
        }
    }
}
