/*
 * Drives the overlay on a live room player screen: a header with room name, id and head count, a
 * panel for the user on the mic with song name and a time label, and buttons for video, rank,
 * more, back and connect-mic. One Handler runs two Runnables on the thread that built the
 * controller. One is a ticker every 100 ms that rewrites the time label from shared timing fields.
 * The other hides the header and user panel after 10 seconds. Clicks go out as EventMessage
 * objects when the activity is a SimpleLiveRoomActivity. ShowUserInfo with a non-null user and the
 * avatar click both read mRoom without a null check, so ShowRoomInfo must store a room first.
 */
package cn.symetix.aichang.room;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.room.message.Banzou;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.utils.ImageLoaderUtil;
import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.KShareUtil;
import cn.symetix.aichang.utils.Toaster;
import cn.symetix.aichang.utils.UIUtil;
import cn.symetix.aichang.utils.ULog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.requestobjs.LevelImageUrl;
import com.garretra.kshare.requestobjs.ShareInfo;
import com.garretra.kshare.requestobjs.RoomInfo;

public class LivePlayController implements View.OnClickListener
{
	private static final String TAG = LivePlayController.class.getSimpleName();
	private static final long Default_DelayTime = 1500;
	private FragmentActivity mContext = null;
	/**
	 * Pixel limits for the nickname width, set from screen metrics by initUserNameMaxWidth and
	 * used by setUserNameMaxWidth.
	 */
	private int maxWidthWithAuth;
	private int maxWidthNoAuth;
	private int connectBtnWidth;
	private View mContentView = null;
	private DisplayImageOptions levelOptions;
	private View reqConnectMicButton;
	private View roomPlayVideoButton;
	private View roomRankButton = null;

	public LiveController.LiveControllerType mType = null;

	public boolean mShowLyric = false;

	public LivePlayController(FragmentActivity context)
	{
		mContext = context;
		initView();
	}

	/**
	 * Inflates the layout through getView, then makes this controller the click listener for the
	 * content area and the back, more, rank, video and connect-mic views. The video and
	 * connect-mic buttons start hidden.
	 */
	private void initView()
	{
		getView();

		levelOptions = ImageUtil.getDefaultLevelOption();

		if (mContentView == null)
		{
			mContentView = ViewGroup.inflate(mContext, AppResources.Layouts.view_live_play_controller, null);
		}
		mContentView.findViewById(AppResources.Ids.room_video_button).setOnClickListener(this);
		mContentView.findViewById(AppResources.Ids.room_video_button).setVisibility(View.GONE);
		mContentView.findViewById(AppResources.Ids.head_back).setOnClickListener(this);
		mContentView.findViewById(AppResources.Ids.room_more_btn).setOnClickListener(this);
		roomPlayVideoButton = mContentView.findViewById(AppResources.Ids.room_video_button);
		roomRankButton = mContentView.findViewById(AppResources.Ids.room_rank_button);
		roomRankButton.setOnClickListener(this);
		mContentView.findViewById(AppResources.Ids.play_controller_content).setOnClickListener(this);
		reqConnectMicButton = mContentView.findViewById(AppResources.Ids.req_connect_mic_btn);
		reqConnectMicButton.setVisibility(View.GONE);
		reqConnectMicButton.setOnClickListener(this);
		// Runs last because it only needs the UIUtil screen metrics, not the inflated views.
		initUserNameMaxWidth();
	}

	/**
	 * The type is stored even when there is no view yet. VideoPlay selects the video button as
	 * open, and any other type hides it and switches to AUDIO.
	 */
	public void setControllerType(LiveController.LiveControllerType type)
	{
		mType = type;
		if (mContentView == null)
			return;
		boolean showVideo = mType == LiveController.LiveControllerType.VideoPlay;
		ULog.d(TAG, "setControllerType: " + type + "; showVideo: " + showVideo);
		if (showVideo)
		{
			setPlayStatus(PLAY_STATUS.VIDEO_OPEN);
		}
		else
		{
			mContentView.findViewById(AppResources.Ids.room_video_button).setVisibility(View.GONE);
			setPlayStatus(PLAY_STATUS.AUDIO);
		}
	}

	/**
	 * True only for VIDEO_OPEN. The field starts as VIDEO_OPEN, so this is true before any status
	 * is set.
	 */
	public boolean isVideoOpen()
	{
		return mPlayStatus == PLAY_STATUS.VIDEO_OPEN;
	}

	/**
	 * onClick flips between the two video states and leaves AUDIO unchanged.
	 */
	public enum PLAY_STATUS
	{
		VIDEO_CLOSE, // 视频关闭,需要点击打开(仅视频链接时)
		VIDEO_OPEN, // 视频打开,需要点击关闭(仅视频链接时)
		AUDIO, // 音频链接 不需要点击切换
	}

	/**
	 * Stores the status, then updates the video button: selected for open, unselected for close,
	 * hidden for audio. None of these cases makes the button visible.
	 */
	public void setPlayStatus(PLAY_STATUS status)
	{
		mPlayStatus = status;
		if (status == PLAY_STATUS.VIDEO_OPEN)
		{
			roomPlayVideoButton.setSelected(true);
		}
		if (status == PLAY_STATUS.VIDEO_CLOSE)
		{
			roomPlayVideoButton.setSelected(false);
		}
		if (status == PLAY_STATUS.AUDIO)
		{
			roomPlayVideoButton.setVisibility(View.GONE);
		}
	}

	private PLAY_STATUS mPlayStatus = PLAY_STATUS.VIDEO_OPEN;

	public View getView()
	{
		if (mContentView != null)
		{
			return mContentView;
		}

		mContentView = ViewGroup.inflate(mContext, AppResources.Layouts.view_live_play_controller, null);
		return mContentView;
	}

	/**
	 * Set by ShowRoomInfo; its roomClass decides the label layout and the timer mode, and its
	 * roomId goes to the avatar click check.
	 */
	private RoomInfo mRoom;

	/**
	 * A null room is ignored. An empty name or id leaves the old text in place, but the head count
	 * is always rewritten; roomId "123" shows as "ID:123".
	 */
	public void ShowRoomInfo(RoomInfo room)
	{
		if (room == null || mContentView == null)
			return;
		ULog.d(TAG, "showRoomInfo: " + room);
		mRoom = room;
		if (!TextUtils.isEmpty(mRoom.roomName))
			((TextView) mContentView.findViewById(AppResources.Ids.head_title)).setText(mRoom.roomName);
		if (!TextUtils.isEmpty(mRoom.roomId))
			((TextView) mContentView.findViewById(AppResources.Ids.head_title2)).setText("ID:" + mRoom.roomId);
		((TextView) mContentView.findViewById(AppResources.Ids.head_room_people_num)).setText(mRoom.userCount + "");
	}

	/**
	 * Example with a screen 1080 px wide and density 3: with auth 1080 - 453 = 627, without auth
	 * 1080 - 390 = 690, and the connect button takes 183.
	 */
	private void initUserNameMaxWidth()
	{
		final double screenWidth = UIUtil.getInstance().getmScreenWidth();
		final double density = UIUtil.getInstance().getDensity();
		maxWidthWithAuth = (int) (screenWidth - density * 151);
		maxWidthNoAuth = (int) (screenWidth - density * 130);
		connectBtnWidth = (int) (UIUtil.getInstance().getDensity() * 61);
	}

	/**
	 * Users with auth_info get the narrower limit, and a shown connect button takes its width too;
	 * with the numbers above, an auth user in a Show room gets 627 - 183 = 444 px.
	 */
	private void setUserNameMaxWidth(TextView name, User user, boolean showConnectBtn)
	{
		int connectWidth = showConnectBtn ? connectBtnWidth : 0;
		if (!TextUtils.isEmpty(user.auth_info))
			name.setMaxWidth(maxWidthWithAuth - connectWidth);
		else
			name.setMaxWidth(maxWidthNoAuth - connectWidth);
	}

	/**
	 * Read by beginTimer, which does nothing while this is null.
	 */
	private User mUser;

	/**
	 * Marks the controller as playing and shows the overlay. It then restarts the auto-hide delay
	 * and fills the user panel from the given user, or clears it when the user is null.
	 */
	public void ShowUserInfo(User user)
	{
		mStat = Stat.Playing;
		mShowLyric = true;
		showView();
		ULog.d(TAG, "showUserInfo: " + user);
		// showView may already have posted the dismiss task. Removing it before posting again
		// leaves one pending hide, 10 s from now.
		mHandler.removeCallbacks(dismissViewTask);
		mHandler.postDelayed(dismissViewTask, postDelayedTime);
		showRoomRankButton(true);

		ImageView photo = ((ImageView) mContentView.findViewById(AppResources.Ids.room_img_usericon));
		// Level and auth icons are hidden first and shown again below only if this user has them.
		mContentView.findViewById(AppResources.Ids.room_user_level).setVisibility(View.GONE);
		mContentView.findViewById(AppResources.Ids.room_user_auth).setVisibility(View.GONE);
		mUser = user;
		// With nobody on the mic the labels are cleared, the placeholder is shown, the ticker is
		// stopped and the method returns before mRoom is read.
		if (user == null)
		{
			((TextView) mContentView.findViewById(AppResources.Ids.room_song_name)).setText("");
			mContentView.findViewById(AppResources.Ids.room_no_user_onmic).setVisibility(View.VISIBLE);
			photo.setVisibility(View.GONE);
			((TextView) mContentView.findViewById(AppResources.Ids.room_user_nickname)).setText("");
			((TextView) mContentView.findViewById(AppResources.Ids.room_song_time)).setText("");
			((ImageView) mContentView.findViewById(AppResources.Ids.room_user_sex)).setImageBitmap(null);
			stopTimer();
			reqConnectMicButton.setVisibility(View.GONE);
			return;
		}
		mContentView.findViewById(AppResources.Ids.room_no_user_onmic).setVisibility(View.GONE);
		if (!TextUtils.isEmpty(user.mFace))
		{
			photo.setVisibility(View.VISIBLE);
			ImageLoaderUtil.getInstance().displayImage(user.mFace, photo, ImageUtil.getOvalDefaultOption());
			photo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tags the share scene as the room head before the anonymous-user check, which
					// gets the current room id.
					KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.ROOM_HEAD;
					if (KShareUtil.processAnonymous(mContext, null, mRoom.roomId))
						return;
				}
			});
		}
		if (!TextUtils.isEmpty(user.getFullName()))
			((TextView) mContentView.findViewById(AppResources.Ids.room_user_nickname)).setText(user.getFullName());
		// A positive level shows the user's own level image, or if there is none, a URL built from
		// the level at SIM size.
		if (user.mLevel > 0)
		{
			String levelImage = user.mLevelImage;
			if (TextUtils.isEmpty(user.mLevelImage))
				levelImage = LevelImageUrl.getUrl(LevelImageUrl.ImageSize.SIM, user.mLevel);

			mContentView.findViewById(AppResources.Ids.room_user_level).setVisibility(View.VISIBLE);
			ImageLoaderUtil.getInstance().displayImage(levelImage, (ImageView) mContentView.findViewById(AppResources.Ids.room_user_level),
					levelOptions);
		}
		else
		{
			mContentView.findViewById(AppResources.Ids.room_user_level).setVisibility(View.GONE);
		}

		// 用户认证信息
		if (!TextUtils.isEmpty(user.auth_info))
		{
			ImageLoaderUtil.getInstance().displayImage(user.authIcon,
					(ImageView) mContentView.findViewById(AppResources.Ids.room_user_auth), levelOptions);
			mContentView.findViewById(AppResources.Ids.room_user_auth).setVisibility(View.VISIBLE);
		}
		else
		{
			mContentView.findViewById(AppResources.Ids.room_user_auth).setVisibility(View.GONE);
		}

		// The song length label is set only when bztime is positive, and local songs get a suffix
		// on their name.
		if (user.mBanzou != null)
		{
			if (user.mBanzou.bztime > 0)
			{
				((TextView) mContentView.findViewById(AppResources.Ids.room_song_time)).setText("歌长:"
						+ UIUtil.getInstance().toTime(user.mBanzou.bztime));
			}

			if (!TextUtils.isEmpty(user.mBanzou.name))
			{
				String name = user.mBanzou.name;
				if (user.mBanzou.isLocalSong())
				{
					name += "(本地伴奏)";
				}
				((TextView) mContentView.findViewById(AppResources.Ids.room_song_name)).setText(name);
			}
			// Resets the timing without leaving the ticker running. -1 is negative, so the total
			// falls back to bztime, and the elapsed offsets become 0. beginTimer posts a tick that
			// stopTimer removes at once, and Play starts it later.
			beginTimer(-1, 0, 0);
			stopTimer();
		}
		// Gender 1 gets the boy icon; every other value, 0 included, gets the girl icon.
		setSex((ImageView) mContentView.findViewById(AppResources.Ids.room_user_sex), user.mGender);

		// Show rooms hide the song time label, show the connect-mic button and reserve its width
		// in the nickname limit; other room classes do the opposite.
		if (mRoom.roomClass == RoomInfo.RoomClass.Show)
		{
			mContentView.findViewById(AppResources.Ids.room_song_time).setVisibility(View.GONE);
			reqConnectMicButton.setVisibility(View.VISIBLE);
			setUserNameMaxWidth((TextView) mContentView.findViewById(AppResources.Ids.room_user_nickname), user, true);
		}
		else
		{
			mContentView.findViewById(AppResources.Ids.room_song_time).setVisibility(View.VISIBLE);
			reqConnectMicButton.setVisibility(View.GONE);
			setUserNameMaxWidth((TextView) mContentView.findViewById(AppResources.Ids.room_user_nickname), user, false);
		}
	}

	public void Pause()
	{
		mStat = Stat.Pause;
		stopTimer();
	}

	/**
	 * Resumes ticking from the baseline of the last beginTimer call; the first tick comes after
	 * 100 ms.
	 */
	public void Play()
	{
		mStat = Stat.Playing;
		beginTimer();
	}

	/**
	 * Shows the new song name and keeps a running total across songs. The time since beginTime is
	 * added to mHasTotalTime, so if the last song began 10 s ago and 5000 was stored, the total
	 * becomes 15000. The timer baseline then moves to the new song's length. The ticker restarts
	 * only if the state is Playing.
	 */
	public void ChangeBanzou(Banzou banzou)
	{
		if (banzou == null)
			return;
		String songName = banzou.name;
		if (banzou.isLocalSong())
			songName += "(本地伴奏)";
		((TextView) mContentView.findViewById(AppResources.Ids.room_song_name)).setText(songName);
		mHasTotalTime = System.currentTimeMillis() - beginTime + mHasTotalTime;
		// Clamps the total to 0 if the wall clock moved backwards since beginTime.
		if (mHasTotalTime < 0)
			mHasTotalTime = 0;
		// beginTimer only posts and never removes, so the pending tick is removed first to keep a
		// single ticker.
		stopTimer();

		if (mStat == Stat.Playing)
			beginTimer(banzou.bztime, 0, mHasTotalTime);
		else
			beginTimer(banzou.bztime, 0, false, mHasTotalTime);
	}

	private void setSex(ImageView imageView, int gender)
	{
		if (gender == 1)
		{
			imageView.setImageResource(AppResources.Drawables.zone_image_boy);
		}
		else
		{
			imageView.setImageResource(AppResources.Drawables.zone_image_girl);
		}
	}

	// 控制界面的显示和隐藏
	private void showOrHide()
	{
		// The header's visibility stands for the whole overlay: GONE means hidden, and any other
		// state counts as shown and leads to dismissView.
		if (mContentView == null)
			return;
		if (mContentView.findViewById(AppResources.Ids.head_layout).getVisibility() == View.GONE)
		{
			showView();
		}
		else
		{
			dismissView();
		}
	}

	/**
	 * Sends the view id as a ViewMessage event through SimpleLiveRoomActivity; with any other
	 * activity type the click is dropped.
	 */
	private void SendViewEventMessage(int viewId)
	{
		if (mContext instanceof SimpleLiveRoomActivity)
		{
			((SimpleLiveRoomActivity) mContext).SendMessageToHandle(SimpleLiveRoomActivity.Event,
					new EventMessage(EventMessage.EventMessageType.ViewMessage, viewId));
		}
	}

	/**
	 * Same as above with a tag attached; the video button passes a Boolean that is true when it
	 * was just closed.
	 */
	private void SendViewEventMessage(int viewId, Object tag)
	{
		if (mContext instanceof SimpleLiveRoomActivity)
		{
			((SimpleLiveRoomActivity) mContext).SendMessageToHandle(SimpleLiveRoomActivity.Event,
					new EventMessage(EventMessage.EventMessageType.ViewMessage, viewId, tag));
		}
	}

	/**
	 * Defaults to Pause. ChangeBanzou reads it to decide whether the ticker restarts.
	 */
	private Stat mStat = Stat.Pause;

	enum Stat
	{
		Playing, Pause
	};

	/**
	 * Sets the timing baseline and starts the ticker at once.
	 */
	public void beginTimer(long total, long hasTime, long hasTotalTime)
	{
		beginTimer(total, hasTime, true, hasTotalTime);
	}

	/**
	 * Does nothing while mUser is null. A negative total falls back to the current song's bztime
	 * when that is positive, else 0; total -1 with bztime 240000 gives 240000. A negative hasTime
	 * becomes 0, and hasTotalTime is stored as given.
	 */
	public void beginTimer(long total, long hasTime, boolean show, long hasTotalTime)
	{
		ULog.d(TAG, "beginTimer: " + mUser + "; total: " + total);
		if (mUser == null)
			return;
		beginTime = System.currentTimeMillis();
		mTotalTime = total;
		if (mTotalTime < 0 && mUser.mBanzou != null && mUser.mBanzou.bztime > 0)
			mTotalTime = mUser.mBanzou.bztime;
		if (mTotalTime < 0)
			mTotalTime = 0;
		mHasTime = hasTime;
		if (mHasTime < 0)
			mHasTime = 0;
		mHasTotalTime = hasTotalTime;

		ULog.d(TAG, "Total: " + mTotalTime + "; mHasTime: " + mHasTime + "; beginTime: " + beginTime
				+ "; hastotaltime: " + mHasTotalTime);
		if (show)
			beginTimer();
	}

	/**
	 * Posts the first tick after 100 ms; each tick reposts itself.
	 */
	public void beginTimer()
	{
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Because the ticker reposts itself, removing its pending callback is the only thing that
	 * stops it.
	 */
	public void stopTimer()
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == AppResources.Ids.play_controller_content)
		{
			showOrHide();
		}
		else if (id == AppResources.Ids.room_video_button)
		{
			// Stays false in AUDIO, so the event still goes out with false although the state did
			// not change.
			Boolean isClose = false;
			isClickedVideoBtn = true;
			switch (mPlayStatus)
			{
			case VIDEO_CLOSE:
				setPlayStatus(PLAY_STATUS.VIDEO_OPEN);
				isClose = false;
				break;
			case VIDEO_OPEN:
				isClose = true;
				setPlayStatus(PLAY_STATUS.VIDEO_CLOSE);
				break;
			default:
				break;
			}
			SendViewEventMessage(view.getId(), isClose);
		}
		else if (id == AppResources.Ids.head_back)
		{
			SendViewEventMessage(view.getId());
		}
		else if (id == AppResources.Ids.room_more_btn)
		{
			// The tip next to the more button is hidden on its first click and stays hidden.
			mContentView.findViewById(AppResources.Ids.room_more_btn_tip).setVisibility(View.GONE);
			SendViewEventMessage(view.getId());
		}
		else if (id == AppResources.Ids.room_rank_button)
		{
			// Only anonymous accounts get a response here: a toast and a login prompt tagged with
			// the PLAYER_SHARE scene.
			if (Session.getCurrentAccount().isAnonymous())
			{
				Toaster.showLongToast("匿名用户");
				KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.PLAYER_SHARE;
				KShareUtil.tipLoginDialog(mContext);
			}
		}
		else if (id == AppResources.Ids.req_connect_mic_btn)
		{
			SendViewEventMessage(view.getId());
		}
	}

	/**
	 * The rank button is visible only for Match rooms when show is true; with no room or another
	 * class it is always hidden.
	 */
	private void showRoomRankButton(boolean show)
	{
		if (roomRankButton == null)
			return;
		if (mRoom != null && mRoom.roomClass == RoomInfo.RoomClass.Match)
		{
			if (show)
				roomRankButton.setVisibility(View.VISIBLE);
			else
				roomRankButton.setVisibility(View.GONE);
		}
		else
		{
			roomRankButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only when the header is not visible. It fades in the header and the user panel, shows
	 * the rank button and schedules the auto-hide after postDelayedTime.
	 */
	private void showView()
	{
		if (mContext == null || mContentView == null)
			return;
		View titlelayout = mContentView.findViewById(AppResources.Ids.head_layout);
		if (titlelayout.getVisibility() != View.VISIBLE)
		{
			titlelayout.setAnimation(AnimationUtils.loadAnimation(mContext, AppResources.Anims.alpha_in));
			titlelayout.setVisibility(View.VISIBLE);

			View userInfoView = mContentView.findViewById(AppResources.Ids.room_user_info_relativelayout);
			userInfoView.setAnimation(AnimationUtils.loadAnimation(mContext, AppResources.Anims.alpha_in));
			userInfoView.setVisibility(View.VISIBLE);

			showRoomRankButton(true);
			mHandler.postDelayed(dismissViewTask, postDelayedTime);
		}
	}

	/**
	 * Cancels any pending auto-hide first, so hiding by hand leaves no old task to fire later,
	 * then fades both panels out.
	 */
	private void dismissView()
	{
		if (mContext == null || mContentView == null)
			return;
		mHandler.removeCallbacks(dismissViewTask);
		View titlelayout = mContentView.findViewById(AppResources.Ids.head_layout);
		titlelayout.setAnimation(AnimationUtils.loadAnimation(mContext, AppResources.Anims.alpha_out));
		titlelayout.setVisibility(View.GONE);

		View userInfoView = mContentView.findViewById(AppResources.Ids.room_user_info_relativelayout);
		userInfoView.setAnimation(AnimationUtils.loadAnimation(mContext, AppResources.Anims.alpha_out));
		userInfoView.setVisibility(View.GONE);

		showRoomRankButton(false);
	}

	/**
	 * Each tick computes the time left as total - elapsed since beginTime - mHasTime, clamped at
	 * 0; total 240000 after 60000 elapsed leaves 180000. Show rooms count up instead, showing
	 * elapsed + mHasTotalTime.
	 */
	private Runnable mUpdateTimeTask = new Runnable()
	{
		@Override
		public void run()
		{
			long nowtime = System.currentTimeMillis();

			long left_time = mTotalTime - (nowtime - beginTime) - mHasTime;
			if (left_time < 0)
			{
				left_time = 0;
			}
			boolean reset = (mTotalTime - left_time) < Default_DelayTime;
			if (mRoom != null && mRoom.roomClass == RoomInfo.RoomClass.Show)
			{
				long statime = (nowtime - beginTime) + mHasTotalTime;
				String st = UIUtil.getInstance().toTime(statime);
				TextView time = ((TextView) mContentView.findViewById(AppResources.Ids.room_song_time));
				time.setText(st);
			}
			else
			{
				String st = UIUtil.getInstance().toTime(left_time);
				TextView time = ((TextView) mContentView.findViewById(AppResources.Ids.room_song_time));
				time.setText(st);
			}
			// Reposts itself every 100 ms until stopTimer removes it.
			mHandler.postDelayed(this, 100);
		}
	};
	/**
	 * Timing state shared by beginTimer, ChangeBanzou and the ticker. It is in milliseconds
	 * because it is mixed with System.currentTimeMillis differences.
	 */
	private long beginTime = System.currentTimeMillis();
	private long mTotalTime = 0;
	private long mHasTime = 0;
	private long mHasTotalTime = 0;
	public boolean isClickedVideoBtn = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the controller, so
	 * both Runnables run on that thread.
	 */
	private Handler mHandler = new Handler()
	{
	};

	private Runnable dismissViewTask = new Runnable()
	{
		@Override
		public void run()
		{
			dismissView();
		}
	};
	/**
	 * Auto-hide delay in milliseconds, 10 seconds.
	 */
	private int postDelayedTime = 10000;
}
