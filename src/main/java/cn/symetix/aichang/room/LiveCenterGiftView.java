/*
 * Shows queued live-room gifts one at a time in a centered overlay. playGiftAnim filters each
 * incoming gift, copies it into the gifts list, and a single PlayGiftRun instance drives the
 * cycle: fade the overlay in for the next gift, wait its playTime, fade it out, then check the
 * list again. Normal gifts first load their large picture through the image loader and show in the
 * picture panel with up to three text lines. Shout (HanHua) gifts skip the picture and fill the
 * message panel through a reused ViewHolder. The list, the animations and the running flag are
 * shared by all these steps, and each step is posted through a Handler created on the calling
 * thread, so calls must come from a thread with a Looper, normally the UI thread.
 */
package cn.symetix.aichang.room;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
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
import cn.symetix.aichang.utils.ULog;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveServerRequest;

import java.util.ArrayList;

/**
 * Live中礼物覆盖动画
 * 
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LiveCenterGiftView {
	public static final String TAG = "LiveCenterGiftView";
	/** 内容View */
	private View mContentView;
	private Activity mContext;

	/** 正在播放view */
	private View playGiftView;
	/** 正在播放礼物的view */
	private View playGiftViewShowGift;
	/** 正在播放消息的view */
	private View playGiftViewShowMessage;

	/** 礼物图片的 */
	private DisplayImageOptions options;
	/** 等级的Options */
	private DisplayImageOptions levelOptions;
	/** 发着头像的Options */
	private DisplayImageOptions userIconOptions;
	/**
	 * Fallback options used when a normal gift has no bitmap and the sender's face is shown in its
	 * place.
	 */
	private DisplayImageOptions defOptions;
	/** 存放礼物的集合 */
	private ArrayList<Gift> gifts;
	/** 入场动画 */
	private Animation animationIn;
	/** 出场动画 */
	private Animation animationOut;
	/** 进场和出场 */
	private PlayGiftRun playGiftRun;
	/** 喊话View */
	private ViewHolder mHanHuaViewHolder = null;
	/** 声音播放 */
	private SoundUtil mSoundUtil = null;

	/**
	 * constructed Method
	 * 
	 * @param context
	 */
	public LiveCenterGiftView(Activity context) {
		mContext = context;
		initView();
	}


	/**
	 * 初始化View
	 */
	private void initView() {
		// Inflated only once; the lookups below assume the layout holds all three ids.
		if (mContentView == null)
			mContentView = ViewGroup.inflate(mContext, AppResources.Layouts.view_live_show_center_gift, null);
		// 礼物图片的
		options = ImageUtil.getDefaultOptionForGift();
		levelOptions = ImageUtil.getDefaultLevelOption();
		userIconOptions = ImageUtil.getOvalDefaultOption();
		defOptions = ImageUtil.getDefaultOption();
		
		// The whole overlay, whose visibility PlayGiftRun reads to tell whether a gift is on
		// screen; of the two panels below, only one is shown at a time.
		playGiftView =  mContentView.findViewById(AppResources.Ids.room_gift_view);
		playGiftViewShowGift =  mContentView.findViewById(AppResources.Ids.room_gift_view_showgift);
		playGiftViewShowMessage =  mContentView.findViewById(AppResources.Ids.room_gift_view_giftmessage);
	}

	/**
	 * 得到view
	 * 
	 * @return
	 */
	public View getContentView() {
		// Callers must add this view to their own layout; the class only changes what it shows.
		return mContentView;
	}

	/**
	 * 隐藏礼物view
	 */
	private void stopGiftView() {
		ULog.d(TAG, "stopGiftView");
		if (animationOut == null)
			animationOut = AnimationUtils.loadAnimation(mContext, AppResources.Anims.alpha_out);
		// The listener only logs; nothing waits for the fade-out to end.
		animationOut.setAnimationListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				ULog.d(TAG, "onAnimationStart");
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ULog.d(TAG, "onAnimationEnd");
			}
		});
		// Rescheduling the runner 200 ms ahead is what continues the queue: by then the overlay is
		// already GONE, so the runner goes on to the next gift instead of fading out again.
		new Handler().postDelayed(playGiftRun, 200);
		animationOut.reset();
		playGiftView.clearAnimation();
		playGiftView.setAnimation(animationOut);
		animationOut.start();
		// Hidden right away while the fade-out still plays, so a runner arriving within the 200 ms
		// sees it as not visible.
		playGiftView.setVisibility(View.GONE);

	}

	/**
	 * 展示礼物view
	 * 
	 * @param anim
	 */
	private void showPlayGiftView(boolean anim, boolean isMessage) {
		// anim false just hides the whole overlay; when true, isMessage picks the panel, e.g.
		// (true, true) shows the message panel and hides the picture panel.
		if (anim) {
			playGiftView.setVisibility(View.VISIBLE);
			if (isMessage) {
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
	 * 显示普通礼物
	 * @param gift
	 * @param bmp
	 */
	private void doNormalGiftView(final Gift gift, Bitmap bmp) {
		ULog.d(TAG, "doNormalGiftView: " + gift.name);

		// A null bitmap comes from a failed picture load; the sender's face is loaded into the
		// same icon instead.
		if (bmp == null) {
			ImageLoader.getInstance().displayImage(gift.sender.face, (ImageView) playGiftView
					.findViewById(AppResources.Ids.room_gift_view_gift_icon), defOptions);
		} else {
			((ImageView) playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_icon))
					.setImageBitmap(bmp);
		}
		// All three lines are made visible first because an earlier gift may have hidden some of
		// them.
		playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text).setVisibility(View.VISIBLE);
		playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text_2).setVisibility(View.VISIBLE);
		playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text_3).setVisibility(View.VISIBLE);

		// Global gifts with tags show one line per tag, at most three: 5 tags fill all three lines
		// and the rest are ignored, 2 tags fill two lines and hide the third, 1 tag fills one and
		// hides the other two.
		if ("1".equalsIgnoreCase(gift.global) && gift.tags != null && gift.tags.length > 0) {
			int len = gift.tags.length;
			if (len > 2) {
				((TextView) playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text)).setText(gift.tags[0]);
				((TextView) playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text_2)).setText(gift.tags[1]);
				((TextView) playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text_3)).setText(gift.tags[2]);
			} else if (len > 1) {
				((TextView) playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text)).setText(gift.tags[0]);
				((TextView) playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text_2)).setText(gift.tags[1]);
				playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text_3).setVisibility(View.GONE);
			} else {
				((TextView) playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text)).setText(gift.tags[0]);
				playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text_2).setVisibility(View.GONE);
				playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text_3).setVisibility(View.GONE);
			}
		} else {
			((TextView) playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text)).setText(gift.note);
			((TextView) playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text_2)).setText(String.format("%s   %s", "赠送", gift.name));
			// Other gifts show the note, which playGiftAnim set to the sender's nickname, and a
			// fixed label with the gift name three spaces apart, so the third line is hidden.
			playGiftView.findViewById(AppResources.Ids.room_gift_view_gift_text_3).setVisibility(View.GONE);
		}

		// The fade-in is loaded once and reused, so its listener is replaced for each gift.
		if (animationIn == null)
			animationIn = AnimationUtils.loadAnimation(mContext, AppResources.Anims.alpha_in);
		animationIn.setAnimationListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				ULog.d(TAG, "animationIn end");
				// playTime is a delay in milliseconds; when it ends, the runner finds the overlay
				// visible and starts the fade-out.
				new Handler().postDelayed(playGiftRun, gift.playTime);
			}
		});
		// reset and clearAnimation drop the state left by the previous gift before the animation
		// is attached again.
		animationIn.reset();
		playGiftView.clearAnimation();
		playGiftView.setAnimation(animationIn);
		showPlayGiftView(true, false);
		animationIn.start();
		playGiftSound(gift);
	}
	
	/**
	 * 创建Holder
	 * @param v
	 * @return
	 */
	private ViewHolder createHolder(View v) {
		// The lookups run once; doHanHuaGiftView caches the holder and reuses it for each shout.
		ViewHolder holder = new ViewHolder();
		holder.mUserHead 		= (ImageView) v.findViewById(AppResources.Ids.room_giftmsg_img_usericon);
		holder.mNickname 		= (TextView) v.findViewById(AppResources.Ids.room_giftmsg_message_nickname);
		holder.mNicknameRight 	= (TextView) v.findViewById(AppResources.Ids.room_giftmsg_message_nickname_right);
		holder.mTextMid 		= (TextView) v.findViewById(AppResources.Ids.room_giftmsg_message_nickname_mid);
		holder.mTextEnd 		= (TextView) v.findViewById(AppResources.Ids.room_giftmsg_message_nickname_end);
		holder.mMessage 		= (TextView) v.findViewById(AppResources.Ids.room_giftmsg_message_message);
		holder.mLevelImage 		= (ImageView) v.findViewById(AppResources.Ids.room_giftmsg_message_img_level);
		holder.authIcon 		= (ImageView) v.findViewById(AppResources.Ids.room_giftmsg_message_img_auth);
		holder.mUserLevelAnima 	= (ImageView) v.findViewById(AppResources.Ids.room_giftmsg_level_animation);
		holder.vipIcon 			= (ImageView) v.findViewById(AppResources.Ids.room_giftmsg_vip_icon);
		
		return holder;
	}
	
	
	/**
	 * 重置Holder中的View
	 * @param holder
	 */
	  private void initView(ViewHolder holder) {
		  // Returns each view to its empty default because the same holder is reused for every
		  // shout and would otherwise keep the previous sender's icons and text.
		  if(holder == null)
			  return;
			try {
				holder.mUserHead.setImageResource(AppResources.Drawables.default_ovaled);
			} catch (OutOfMemoryError e) {
				// If memory runs out for the placeholder image, a collection is requested and the
				// reset goes on without it.
				System.gc();
			}

			holder.mUserHead.setVisibility(View.VISIBLE);
			holder.mUserHead.setTag(null);

			holder.mNickname.setText("");
			holder.mNicknameRight.setVisibility(View.GONE);
			holder.mNicknameRight.setText("");

			holder.mTextMid.setVisibility(View.GONE);
			holder.mTextMid.setText("");

			holder.mTextEnd.setVisibility(View.GONE);
			holder.mTextEnd.setText("");

			holder.mMessage.setText("");
			
			holder.mLevelImage.setVisibility(View.GONE);
			holder.authIcon.setVisibility(View.GONE);
			holder.vipIcon.setVisibility(View.GONE);
			holder.mUserLevelAnima.setVisibility(View.GONE);
	  }
	  
	/**
	 * The nickname becomes the localized "me" string when the sender is the current account, else
	 * the sender's display name; the message is a fixed label followed by the receiver, which also
	 * becomes the "me" string when it is the current account.
	 */
	private void showMessageView(Gift gift, ViewHolder holder) {
		String nickName = gift.sender.uid;
		String message = "";
		if(gift.sender != null) {
			if(isMe(nickName)) {
				nickName = mContext.getResources().getString(AppResources.Strings.room_me);
			} else {
				nickName = gift.sender.getDisplayName();
			}
			ImageLoaderUtil.getInstance().displayImage(gift.sender.getFace(User.FACE_SIZE.SIM), holder.mUserHead, userIconOptions);
			
			message = "送给";
			if(gift.receiver != null) {
				if(isMe(gift.receiver.uid)) {
					message = String.format("%s %s", message, 
								mContext.getResources().getString(AppResources.Strings.room_me));
				} else {
					message = String.format("%s %s", message, gift.receiver.getDisplayName());
				}
			}
			
			if(gift != null) {
				if(gift.effectType != Gift.EffectType.HanHua) {
					showPlayGiftView(false, false);
				} else {
					holder.mNicknameRight.setVisibility(View.VISIBLE);
					holder.mNicknameRight.setText("发出一个喊话");
					// For a shout the label beside the nickname is shown, and the message is
					// replaced by the shout text that playGiftAnim copied from the chat message.
					message = gift.tag;
				}
			}
			
			setAuthIcon(holder, gift.sender);
			setVipIcon(holder, gift.sender);
		}
		
		holder.mMessage.setText(message);
		holder.mNickname.setText(nickName);
		holder.mUserHead.setTag(gift.sender);
	}
	
	  
	  private void setAuthIcon(ViewHolder holder, Gift.GiftUser owner) {
		  if(owner == null)
			  return;
			// Only users with non-empty authInfo get the icon, drawn from owner.icon as a
			// background.
			if (!TextUtils.isEmpty(owner.authInfo)) {
				ImageLoaderUtil.displayImageBg(holder.authIcon, owner.icon, levelOptions);
				holder.authIcon.setVisibility(View.VISIBLE);
			} else {
				holder.authIcon.setVisibility(View.GONE);
			}
	  }
	  
	  private void setVipIcon(ViewHolder holder, Gift.GiftUser owner){
		  	if(owner == null)
		  		return;
		  	// Without a vip field the uid is looked up in the room's VIP list; a value of "vip" in
		  	// any case shows the VIP drawable, and any other value leaves the icon as initView set
		  	// it, hidden.
		  	if(TextUtils.isEmpty(owner.vip)) {
		  		setVipIcon(holder, owner.uid);
		  	} else {
		  		if(owner.vip.equalsIgnoreCase("vip")) {
		  			holder.vipIcon.setVisibility(View.VISIBLE);
		  			holder.vipIcon.setImageResource(AppResources.Drawables.vip_icon);
		  		}
		  	}
	  }
	  
	  private void setVipIcon(ViewHolder holder, String userId) {
			// Sets visibility both ways, so it also hides an icon left visible.
			if (SimpleLiveRoomActivity.isVipUser(userId)) {
				holder.vipIcon.setImageResource(AppResources.Drawables.room_indentity_online);
				holder.vipIcon.setVisibility(View.VISIBLE);
			} else {
				holder.vipIcon.setVisibility(View.GONE);
			}
	  }
	  
	  private boolean isMe(String userId) {
		  // Compares case-insensitively; an empty or null id never matches.
		  if(!TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(Session.getCurrentAccount().userId)) {
			  return true;
		  }
		  return false;
	  }

	  /**
	   * 喊话
	   * @param gift
	   */
	  private void doHanHuaGiftView(final Gift gift){
		  if(mHanHuaViewHolder == null) {
			  mHanHuaViewHolder = createHolder(playGiftViewShowMessage) ;
		  }
		  // Reset before filling, so fields this shout does not set stay empty.
		  initView(mHanHuaViewHolder);
		  showMessageView(gift, mHanHuaViewHolder);
		  if (animationIn == null)
				animationIn = AnimationUtils.loadAnimation(mContext, AppResources.Anims.alpha_in);
			animationIn.setAnimationListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Same hand-off as normal gifts: after playTime ms the runner fades the
					// overlay out.
					new Handler().postDelayed(playGiftRun, gift.playTime);
				}
			});
			animationIn.reset();
			playGiftView.setAnimation(animationIn);
			showPlayGiftView(true, true);
			animationIn.start();
	  }
	  
	  /**
	   * 播放礼物的View，分为喊话和普通礼物
	   * @param gift
	   * @param bmp
	   */
	  private void playGiftView(final Gift gift, Bitmap bmp){
		  if(gift.effectType != Gift.EffectType.HanHua) {
			  doNormalGiftView(gift, bmp);
		  } else {
			  doHanHuaGiftView(gift);
		  }
	  }
	  

	/**
	 * 播放礼物动画
	 */
	private void playGiftView() {
		// Reached only after the runner saw a non-empty list, so index 0 exists; the gift leaves
		// the queue before its picture loads.
		final Gift gift = gifts.remove(0);
		if(gift.effectType != Gift.EffectType.HanHua) {
			ULog.d(TAG, "imageLoader gift: " + gift);
			// Loading is asynchronous; each callback below hands control back, either by showing
			// the gift or by posting the runner, or the cycle would stop with running still true.
			ImageLoaderUtil.getInstance().loadImage(gift.largeIconPath, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, final Bitmap bmp) {
					ULog.d(TAG, "playGiftView onLoadingComplete: " + gift.name);
					// With no bitmap the gift is skipped and the runner is posted to move on.
					if (bmp != null) {
						playGiftView(gift, bmp);
					}  else {
						new Handler().postDelayed(playGiftRun, 0);
					}
				};
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					ULog.d(TAG, "playGiftView onLoadingCancelled");
					// A cancelled load puts the gift at the back of the queue, to be tried after
					// the others.
					gifts.add(gift);
					new Handler().postDelayed(playGiftRun, 0);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ULog.d(TAG, "playGiftView onLoadingFailed");
					playGiftView(gift, null); // shown with the sender's face in place of its picture
				}

			});
		} else {
			// Shouts need no picture, so they are shown right away.
			playGiftView(gift, null);
		}
	}

	/**
	 * 正在播放礼物的线程
	 * 
	 * 
	 */
	public class PlayGiftRun implements Runnable {
		/**
		 * Set true before the first post and cleared only when the queue is found empty, so
		 * playGiftAnim posts a runner only when the cycle has stopped.
		 */
		public boolean running = false;

		public void run() {
			ULog.d(TAG, "PlayGiftRun: " + "running");
			if(playGiftView == null)
				return;
			// A visible overlay means a gift has just used up its time, so this call only fades it
			// out; the call 200 ms later picks the next gift.
			if (playGiftView.getVisibility() == View.VISIBLE) {
				ULog.d(TAG, "PlayGiftRun: " + "beginStopGiftView");
				stopGiftView();
				return;
			}
			running = true;
			ULog.d(TAG, "PlayGiftRun, giftsize: " + gifts.size());
			if (gifts.size() == 0){
				running = false;
				return;
			}
			playGiftView();
		}
	};

	/**
	 * 最先调用的签名
	 * 
	 * @param config
	 * @param gift
	 * @param message
	 */
	public void playGiftAnim(LiveServerRequest config, Gift gift, GiftMessage message) {
		// When sigVersion is not "1", only shouts and global gifts pass; e.g. sigVersion "0" with
		// an ordinary gift returns here.
		if( !"1".equalsIgnoreCase(config.sigVersion) &&
				gift.effectType != Gift.EffectType.HanHua && !"1".equalsIgnoreCase(gift.global)) {
			ULog.d(TAG, "play gift anim: " + gift.largeIconPath);
			return; 
		}
		ULog.d(TAG, "PlayGiftAnim");
		try {
			// price must parse as an integer; a non-numeric price throws, is caught below and the
			// gift is dropped. Cheaper gifts pass only as shouts or global gifts, e.g. price 50
			// against a minimum of 100 is not queued.
			if (Integer.valueOf(gift.price) >= config.minAnimatedGiftPrice
					|| gift.effectType == Gift.EffectType.HanHua || "1".equalsIgnoreCase(gift.global)) {
				Gift g = gift.copy();


				// Sender, note, texts and tags of the queued entry come from the chat message
				// rather than from the gift definition.
				g.sender = Gift.fromUser(message.mFrom);
				g.note = g.sender.nickname;
				// With sigVersion "1" the server's configured time overrides the gift's own.
				if("1".equalsIgnoreCase(config.sigVersion))
					g.playTime = config.giftPlayTime;
				else
					g.playTime = gift.playTime;
				g.tag = message.mText;
				g.tags = message.mCustoms;
				if (gifts == null)
					gifts = new ArrayList<Gift>();
				gifts.add(g);
				if (playGiftRun == null)
					playGiftRun = new PlayGiftRun();
				ULog.d(TAG, "PlayGiftAnim " + playGiftRun.running + "; playtime: " + g.playTime);
				// Starts the cycle only if it is idle; otherwise the running cycle picks this gift
				// up once the current one ends.
				if (!playGiftRun.running) {
					playGiftRun.running = true;
					new Handler().post(playGiftRun);
				}
			}
		} catch (Exception e2) {
			ULog.e(TAG, "PlayGiftAnim error", e2);
		}
	}
	
	/**
	 * 初始化礼物声音
	 * @param gift
	 */
	private void playGiftSound(Gift gift) {
		if(mSoundUtil == null) {
			mSoundUtil = new SoundUtil(mContext);
		}
		if(gift != null && gift.enabled && !TextUtils.isEmpty(gift.soundPath)) {
            final boolean isShowVoice = PreferencesUtils.loadPrefBoolean(mContext, "isShowVoiceGift", true);
            if(isShowVoice) {
            	return;
            }
		}
	}

	/**
	 * 清空礼物
	 */
	public void cleanGifts() {
		// The gift on screen still finishes; the runner then finds the list empty and stops.
		if (gifts != null)
			gifts.clear();
	}

	/**
	 * ViewHolder
	 */
	private static class ViewHolder {
		public ImageView 	mUserHead;
		public TextView 	mNickname;
		public TextView 	mNicknameRight;
		public TextView 	mTextMid;
		public TextView 	mTextEnd;
		public TextView 	mMessage;
		public ImageView 	mLevelImage;
		public ImageView 	authIcon;
		public ImageView 	vipIcon;
		public ImageView  	mUserLevelAnima;
	}
}
