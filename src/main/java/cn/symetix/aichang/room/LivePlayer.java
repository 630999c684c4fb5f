/*
 * Plays a live room's audio, and optionally its video, over RTMP, and manages the area that shows
 * either a user picture or a GL video surface. open checks the URLs and GL support and picks the
 * live type. It then sets up the picture or video view and calls startSubscribeRtmpClient, which
 * builds clients, streams and channels for the shared RtmpClientManager2 and starts it. Channel
 * listeners post messages to mHandler, which updates progress bars and the video area, retries by
 * closing and reopening, or stops. The button switches video on or off at runtime through
 * openVideo and closeVideo, and a recording flag stops playback and keeps retries from reopening
 * it.
 */
package cn.symetix.aichang.room;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.rtmpclient.AudioChannel;
import cn.symetix.aichang.rtmpclient.Client;
import cn.symetix.aichang.rtmpclient.GLVideoPlayView;
import cn.symetix.aichang.rtmpclient.NetStream;
import cn.symetix.aichang.rtmpclient.OnSubscriberListener;
import cn.symetix.aichang.rtmpclient.RtmpClientManager2;
import cn.symetix.aichang.rtmpclient.VideoPlayChannel;
import cn.symetix.aichang.rtmpclient.VideoPlayerInterface;
import cn.symetix.aichang.rtmpclient.VideoSize;
import cn.symetix.aichang.utils.Toaster;
import cn.symetix.aichang.utils.UIUtil;
import cn.symetix.aichang.utils.ULog;
import cn.symetix.aichang.utils.URLUtils;
import cn.symetix.aichang.widget.PlayImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器类，含播放视频床垫界面、播放声音等
 */
public class LivePlayer implements View.OnClickListener {

	/**
	 * AUDIO hides the toggle button; VIDEO_CLOSE and VIDEO_OPEN show it unselected or selected.
	 * openVideo acts only from VIDEO_CLOSE, and closeVideo only from VIDEO_OPEN.
	 */
	enum LIVE_TYPE {
		AUDIO, VIDEO_CLOSE, VIDEO_OPEN
	};

	private static final String TAG = "LivePlayer";

	/**
	 * Message codes for mHandler; callbacks post these so that view changes and reconnects run on
	 * the looper of the thread that created this player.
	 */
	private static final int HIDE_PROGRESS = 101;
	private static final int SHOW_PROGRESS = 102;
	private static final int BEGIN_SHOW_PIC = 103;
	private static final int VIDEO_LOADING = 104;
	private static final int VIDEO_PLAYING = 105;
	private static final int RETRY_PLAYING = 106;
	private static final int STOP_PLAYING = 107;
	private static final int HIDE_VIDEO_PROGRESS = 108;
    private static final int SHOW_ERROR_PLAY_AUDIO = 109;
    private static final int BEGIN_PLAYING= 110;

	/**
	 * Created by openPicInfo and dropped by closePicInfo; while it is set, the video area holds a
	 * picture instead of a video surface.
	 */
	private PlayImageView mPicView = null;
	private LIVE_TYPE mLiveType = LIVE_TYPE.AUDIO;
	private String mAudioUrl = null;
	private String mVideoUrl = null;
	private boolean mIsMix = false;

	private User mUser = null;
	private Activity mContext = null;

	/**
	 * Used only as an aspect ratio, height = width * height / width; the constructor replaces this
	 * default.
	 */
	private VideoSize mVideoSize = new VideoSize(320, 320);
	/**
	 * 0 means unknown, and getInstanceVideoView then takes the screen width and stores it here.
	 */
	private int mViewWidth = 0;

	private ViewGroup mRootView;
	private ViewGroup mViewGroup;
	private View mView;
	private ImageView mButton;
	private ProgressBar mLoading;
	private ProgressBar mVideoLoading;
	/**
	 * mClientID0 carries audio, plus video when both share a client; mClientID1 carries video only
	 * in the TWO_CLIENT layout.
	 */
	private int mClientID0 = 0;
	private int mClientID1 = 1;
	/**
	 * These stay -1 until a client with that id has been set up, and stopSubscribe stops only ids
	 * of 0 or above.
	 */
	private int mUseClientID0 = -1;
	private int mUseClientID1 = -1;
	/**
	 * Handed to setBuffer on each new audio channel; stays -1 until setBufferTime is called.
	 */
	private int mBufferTime = -1;

	private static List<PlayClient> CurrentPlayClients = new ArrayList<PlayClient>();

	private AudioChannel mAudioChannel = null;
	private VideoPlayChannel mVideoChannel = null;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_PROGRESS:
				if (null != mLoading) {
					mLoading.setVisibility(View.GONE);
				}
				break;
			case SHOW_PROGRESS:
				if (null != mLoading) {
					mLoading.setVisibility(View.VISIBLE);
				}
				break;
			// arg1 holds the uid as an int; senders skip this message when the uid does not parse.
			case BEGIN_SHOW_PIC:
				if (null != mPicView) {
					int uid = msg.arg1;
					mPicView.initData(uid + "");
				}
				break;
			// Blocks the button and hides the video area while video loads, so a tap cannot toggle
			// video mid-load; VIDEO_PLAYING undoes all three changes.
			case VIDEO_LOADING:
				if (null != mButton) {
					mButton.setClickable(false);
				}

				if (null != mViewGroup) {
					mViewGroup.setVisibility(View.INVISIBLE);
				}

				if (null != mVideoLoading) {
					mVideoLoading.setVisibility(View.VISIBLE);
				}

				break;
			case VIDEO_PLAYING:
				if (null != mButton) {
					mButton.setClickable(true);
				}

				if (null != mViewGroup) {
					mViewGroup.setVisibility(View.VISIBLE);
				}

				if (null != mVideoLoading) {
					mVideoLoading.setVisibility(View.GONE);
				}

				break;
			// Stops every connection, then reopens with the last URLs and mix flag; while
			// recording, playback stays stopped.
			case RETRY_PLAYING:
				ULog.d("luoleixxxxxxxxx", "Retry_Playing");
				close();
				if (!isRecording()) {
				    ULog.d("luoleixxxxxxxxx", "Retry_Playing open: " + mAudioUrl);
					open(mAudioUrl, mVideoUrl, mIsMix);
				}
				break;
			case STOP_PLAYING:
				ULog.d("luoleixxxxxxxxx", "Stop_Playing");
				stopSubscribe();
				break;
			case HIDE_VIDEO_PROGRESS:
				if (null != mVideoLoading) {
					mVideoLoading.setVisibility(View.GONE);
				}
				break;
            case SHOW_ERROR_PLAY_AUDIO:
                Toaster.showShortToast("无法初始化音频设备");
                break;
            // Opens with the stored URLs unless recording; unlike RETRY_PLAYING, it does not close
            // first.
            case BEGIN_PLAYING:
                if (!isRecording()) {
                    ULog.d("luoleixxxxxxxxx", "Begin_Playing");
                    open(mAudioUrl, mVideoUrl, mIsMix);
                }
                break;
			default:
				break;
			}
		}
	};

	/**
	 * Stored for channels created later, and applied at once to the current audio channel if there
	 * is one.
	 */
	public void setBufferTime(int time) {
		mBufferTime = time;
		if (mAudioChannel != null) {
			mAudioChannel.setBuffer(mBufferTime);
		}
	}
	
	/**
	 * Inflates the player layout into view right away, replacing view's children; cid0 and cid1
	 * are the client ids for the audio connection and for a separate video connection.
	 */
	public LivePlayer(Activity context, ViewGroup view, 
			VideoSize videoSize, int viewWidth, 
			int cid0, int cid1,
			User user) {
		mRootView = view;
		mContext = context;
		mVideoSize = videoSize;
		mViewWidth = viewWidth;
		mClientID0 = cid0;
		mClientID1 = cid1;

		initUser(user);

		initView();
	}

	/**
	 * Falls back first to the room activity's mic user, then to a new User holding the logged-in
	 * account's id, so mUser is set whenever the current account exists.
	 */
	private void initUser(User user) {
		mUser = user;
		if (null == mUser) {
			mUser = SimpleLiveRoomActivity.mMicUser;
		}

		if (null == mUser) {
			mUser = new User();
			mUser.mUid = Session.getCurrentAccount().userId;
		}
	}

	/**
	 * Adds mView to the root at full size with both progress bars hidden; getInstanceVideoView
	 * later re-adds it with a computed height.
	 */
	private void initView() {
		mView = ViewGroup.inflate(mContext, AppResources.Layouts.view_live_player, null);
		mViewGroup = (ViewGroup) mView.findViewById(AppResources.Ids.live_player_view_group);
		mLoading = (ProgressBar) mView.findViewById(AppResources.Ids.live_player_loading);
		mLoading.setVisibility(View.GONE);
		mView.findViewById(AppResources.Ids.live_player_video_button).setVisibility(View.GONE); // old button, no use now
		mVideoLoading = (ProgressBar) mView.findViewById(AppResources.Ids.live_player_video_loading);
		mVideoLoading.setVisibility(View.GONE);

		mRootView.removeAllViews();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mRootView.addView(mView, layoutParams);
	}

	/**
	 * Reapplying the current type shows, hides or selects the new button and registers this player
	 * as its click listener.
	 */
	public void setVideoButton(ImageView button) {
		mButton = button;
		setLiveType(mLiveType);
	}

	/**
	 * UrlProgress splits each URL into an array whose [0] is used as the client URL and [1] as the
	 * stream name. The method returns at once if the audio URL splits into fewer than two parts.
	 */
	public void startSubscribeRtmpClient(String uid, 
			String audioUrl, String videoUrl, boolean isopen, boolean isMix) {
		String audioURL[] = null; 
		String videoURL[] = null;
		// In mix mode, audio and video both come from videoUrl, so audioUrl is not read.
		if (isMix && videoUrl != null) {
			videoURL = URLUtils.UrlProgress(videoUrl);
			audioURL = URLUtils.UrlProgress(videoUrl);
		} else {
			audioURL = URLUtils.UrlProgress(audioUrl);
			videoURL = URLUtils.UrlProgress(videoUrl);
		}

		// Nothing has changed yet at this point, so returning here leaves any current subscription
		// as it was.
		if (audioURL == null || audioURL.length < 2) {
			return;
		}

		// Audio always goes on client mClientID0, and uses stream id 0 in every layout below.
		AudioChannel audioChannel = new AudioChannel(audioURL[1],
				null, 0, mClientID0);
		audioChannel.setBuffer(mBufferTime);

		Client playClient = null;
		Client videoClient = null;

		VideoPlayChannel playVideoChannel = null; 

		// processURLS decides how audio and video map onto connections. Each case sets playClient,
		// and videoClient for TWO_CLIENT, and records which client ids are in use.
		RtmpClientManager2.RTMP_TYPE type = RtmpClientManager2.processURLS(
				audioURL, videoURL);
		switch (type) {
		// Shared client with two streams: audio is stream 0 and video is stream 1; videoStream
		// stays null when isopen is false.
		case ONE_CLIENT:
			NetStream videoStream = null;
			// audio & video same client
			if (isopen) {
				playVideoChannel = new VideoPlayChannel(videoURL[1], 
						null, 1, mClientID0, getInstanceVideoView());

				videoStream = new NetStream(videoURL[1], 
						null, playVideoChannel, 1);
			}

			NetStream audioStream = new NetStream(audioURL[1], 
					audioChannel, null, 0);
			playClient = new Client(audioURL[0], null, mClientID0);
			playClient.addStream(audioStream);
			playClient.addStream(videoStream);

			mUseClientID0 = mClientID0;
			break;
		// A single stream carries both; the video channel, when present, uses stream id 0 like the
		// audio.
		case ONE_STREAM:
			// audio & video same stream
			if (isopen) {
				playVideoChannel = new VideoPlayChannel(videoURL[1], 
						null, 0, mClientID0, getInstanceVideoView());
			}

			// set stream
			NetStream stream = new NetStream(audioURL[1], audioChannel, 
					playVideoChannel, 0);
			// set client
			playClient = new Client(audioURL[0], null, mClientID0);
			playClient.addStream(stream);

			mUseClientID0 = mClientID0;
			break;
		// Video gets its own connection on mClientID1 with stream 0; mUseClientID1 is set only
		// when video starts open.
		case TWO_CLIENT:
			// video on its own client
			if (isopen) {
				playVideoChannel = new VideoPlayChannel(videoURL[1], 
						null, 0, mClientID1, getInstanceVideoView());
				NetStream vStream = new NetStream(videoURL[1], null, 
						playVideoChannel, 0);
				videoClient = new Client(videoURL[0], null, mClientID1);
				videoClient.addStream(vStream);

				mUseClientID1 = mClientID1;
			}

			NetStream aStream = new NetStream(audioURL[1], audioChannel, null, 0);
			playClient = new Client(audioURL[0], null, mClientID0);
			playClient.addStream(aStream);

			mUseClientID0 = mClientID0;
			break;
		// Audio-only setup on mClientID0, with the ids set through setters instead of constructor
		// arguments.
		case ERROR:
			NetStream errStream = new NetStream(audioURL[1], audioChannel, null);
			errStream.setSid(0);

			playClient = new Client(audioURL[0], null);
			playClient.setCid(mClientID0);
			playClient.addStream(errStream);
			mUseClientID0 = mClientID0;
			break;
		}
		
		// When recording, stopSubscribe(true) runs after the ids above are set and before the
		// clients are added, so it stops those ids and empties the video area.
		if (isRecording()) {
		    stopSubscribe(true);
		}

		ULog.d(TAG, "stream type: " + type);

		RtmpClientManager2 clientManager = RtmpClientManager2.getInstance();
		
        if (null != playClient) {
            ULog.d(TAG, "audio client cid: " + playClient.cid);
            ULog.d(TAG, "audio url 0: " + audioURL[0]);
            ULog.d(TAG, "audio url 1: " + audioURL[1]);
            clientManager.addClient(playClient);
        }
        if (null != videoClient) {
            ULog.d(TAG, "video client cid: " + videoClient.cid);
            ULog.d(TAG, "video url 0: " + videoURL[0]);
            ULog.d(TAG, "video url 1: " + videoURL[1]);
            clientManager.addClient(videoClient);
        }

		// Only one audio channel is kept: the previous one is stopped before the new one takes its
		// place and gets a listener for uid.
		if (null != mAudioChannel) {
			mAudioChannel.stopChannel();
			mAudioChannel = null;
		}
		mAudioChannel = audioChannel;
		mAudioChannel.startChannel(true);
		mAudioChannel.setListener(new SubscribeListener(uid));

		// The new video channel, if any, replaces the old one, holds a link to the new audio
		// channel, and reports through VideoPlayListener.
		if (null != playVideoChannel) {
			if (null != mVideoChannel) {
				mVideoChannel.stopChannel();
				mVideoChannel = null;
			}

			mVideoChannel = playVideoChannel;
			mVideoChannel.setAudioChannel(mAudioChannel);
			mVideoChannel.setListener(new VideoPlayListener());
			playVideoChannel.startChannel();
		}

		// The shared manager is started only after all clients have been added.
		clientManager.startManager();
	}
	
	public boolean isRecording() {
	    return isRecording;
	}
	
	/**
	 * Setting the flag either way stops current playback; while it is true, RETRY_PLAYING and
	 * BEGIN_PLAYING do not reopen.
	 */
	public void setRecording(boolean recording) {
	    isRecording = recording;
	    stopSubscribe();
    }
	
	public void stopSubscribe() {
	    stopSubscribe(true);
	}
	
	/**
	 * Posts a show or hide message only when one of that kind is not already pending, so repeated
	 * loading or playing callbacks do not pile up in the queue.
	 */
	private void showOrHideLoading(boolean hideLoading) {
	    if (null == mHandler ) {
	        return ;
	    }
	    
	    if (hideLoading) {
	        //hide loading
	        if (!mHandler.hasMessages(HIDE_PROGRESS)) {
                Message msg = mHandler.obtainMessage(HIDE_PROGRESS);
                msg.sendToTarget();
            }
	    } else {
	        if (!mHandler.hasMessages(SHOW_PROGRESS)) {
                Message msg = mHandler.obtainMessage(SHOW_PROGRESS);
                msg.sendToTarget();
            }
	    }
	}

	/**
	 * With reset, the video area is hidden and emptied. Each used client id is then stopped
	 * through the manager, and both progress bars are hidden through the handler.
	 */
	public void stopSubscribe(boolean reset) {
		if (reset) {
            if (null != mViewGroup) {
                mViewGroup.setVisibility(View.GONE);
                mViewGroup.removeAllViews();
            }
		}

        ULog.d("luolei stopSubscribe", "cid0 = " + mUseClientID0 + "; cid1 = " + mUseClientID1);
		if (-1 < mUseClientID0) {
            RtmpClientManager2.getInstance().stopConnect(mUseClientID0);
		}
		if (-1 < mUseClientID1) {
            RtmpClientManager2.getInstance().stopConnect(mUseClientID1);
		}
		
		showOrHideLoading(true);
		
		if (null != mHandler) {
			Message msg = mHandler.obtainMessage(HIDE_VIDEO_PROGRESS);
			msg.sendToTarget();
		}
	}

	/**
	 * Reads the room activity's video switch, not this player's mLiveType.
	 */
	public boolean isPlayVideo() {
		return SimpleLiveRoomActivity.isVideoOpen();
	}
	private boolean isRecording = false;
	boolean isCheck = false;
	boolean isSupport = false;
	/**
	 * reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 means OpenGL ES 2.0.
	 * Returns false when there is no context, and the cached isSupport once isCheck is true.
	 */
	private boolean isSupportGLView() {
	    if (isCheck) {
	        return isSupport;
	    }
	    
	    if (null == mContext) {
	        return false;
	    }
	    
	    ActivityManager mgr = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo ci = mgr.getDeviceConfigurationInfo();
        // OpenGL ES 2.0 or newer
        isSupport = ci.reqGlEsVersion >= 0x20000;
	    return isSupport;
	}

	/**
	 * The type is stored even without a button, so setVideoButton can apply it later.
	 */
	private void setLiveType(LIVE_TYPE type) {
		mLiveType = type;

		if (null == mButton) {
			return;
		}

		mButton.setClickable(true);
		mButton.setOnClickListener(this);

		switch (mLiveType) {
		case AUDIO:
			mButton.setVisibility(View.GONE);
			break;
		case VIDEO_CLOSE:
			mButton.setVisibility(View.VISIBLE);
			mButton.setSelected(false);
			break;
		case VIDEO_OPEN:
			mButton.setVisibility(View.VISIBLE);
			mButton.setSelected(true);
			break;
		}
	}

	/**
	 * Acts only with a video URL, in VIDEO_OPEN, and while the manager runs. ONE_CLIENT stops just
	 * video stream 1 on the shared client, and TWO_CLIENT drops the whole video connection.
	 * ONE_STREAM and ERROR cannot split audio from video, so only the view changes.
	 */
	private void closeVideo() {
		if (TextUtils.isEmpty(mVideoUrl) || mLiveType != LIVE_TYPE.VIDEO_OPEN) {
			return;
		}

		String audioURL[] = URLUtils.UrlProgress(mAudioUrl);
		String videoURL[] = URLUtils.UrlProgress(mVideoUrl);

		if (audioURL == null || audioURL.length < 2) {
			return;
		}

		RtmpClientManager2.RTMP_TYPE type = RtmpClientManager2.processURLS(audioURL, videoURL);

		RtmpClientManager2 clientManager = RtmpClientManager2.getInstance();

		if (!clientManager.isRunning()) {
			return;
		}

		ULog.d("luolei", "closeVideo processURLS type: " + type);
		switch (type) {
		case ONE_CLIENT:
			clientManager.stopStream(mClientID0, 1);
			break;
		case ONE_STREAM:
			ULog.e(TAG, "not support close video: " + mAudioUrl + "; "
					+ mVideoUrl);
			break;
		case TWO_CLIENT:
			clientManager.stopConnect(mClientID1);
			break;
		case ERROR:
			ULog.e(TAG, "not support close video: " + mAudioUrl + "; "
					+ mVideoUrl);
			break;
		}
		
		// The type becomes VIDEO_CLOSE in every case past the checks above, including those that
		// stopped no stream.
		setLiveType(LIVE_TYPE.VIDEO_CLOSE);

		if (null == mViewGroup) {
			return;
		}

		mViewGroup.removeAllViews();
		mViewGroup.setVisibility(View.GONE);

	}

	/**
	 * Puts a fresh full-size PlayImageView in the video area, cancelling the old one's timer
	 * first. It also re-adds mView to the root at full size, which replaces the fixed height set
	 * by getInstanceVideoView; the picture gets its data later through BEGIN_SHOW_PIC.
	 */
	private void openPicInfo(String uid) {
		mViewGroup.setVisibility(View.VISIBLE);
		mViewGroup.removeAllViews();
		if (null != mPicView) {
		    mPicView.cancelTimer();
			mPicView = null;
		}

		mPicView = new PlayImageView(mContext);
		mPicView.setScaleType(ImageView.ScaleType.MATRIX);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mViewGroup.addView(mPicView, params);

		mRootView.removeAllViews();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mRootView.addView(mView, layoutParams);
	}

	/**
	 * Cancels the picture's timer and empties the video area; does nothing if no picture is shown.
	 */
	private void closePicInfo(String uid) {
		if (null == mPicView) {
			return;
		}
		mPicView.cancelTimer();
		mViewGroup.removeAllViews();
		mPicView = null;
	}

	/**
	 * Puts a new GLVideoPlayView in the video area and gives the root a height that matches the
	 * video's aspect ratio. Example: width 720 with a 320x240 video gives 720 * 240 / 320 = 540,
	 * and integer division truncates any remainder.
	 */
	private VideoPlayerInterface getInstanceVideoView() {
		mViewGroup.setVisibility(View.VISIBLE);
		mViewGroup.removeAllViews();

		GLVideoPlayView videoPlayView = new GLVideoPlayView(mContext);
		if (mViewWidth == 0) {
			mViewWidth = UIUtil.getInstance().getmScreenWidth();
		}
		int viewWidth = mViewWidth;
		int viewHeight = viewWidth * mVideoSize.height / mVideoSize.width;
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mViewGroup.addView(videoPlayView, layoutParams);

		ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(
				viewWidth, viewHeight);

		mRootView.removeAllViews();
		mRootView.addView(mView, rootLayoutParams);

		return videoPlayView;
	}

	/**
	 * Works like closeVideo in reverse: it needs a video URL, VIDEO_CLOSE and a running manager.
	 * ONE_CLIENT adds video stream 1 to the existing audio client, and TWO_CLIENT builds a new
	 * client on mClientID1 with stream 0.
	 */
	private void openVideo() {
		if (TextUtils.isEmpty(mVideoUrl) || mLiveType != LIVE_TYPE.VIDEO_CLOSE) {
			return;
		}

		String audioURL[] = URLUtils.UrlProgress(mAudioUrl);
		String videoURL[] = URLUtils.UrlProgress(mVideoUrl);

		if (audioURL == null || audioURL.length < 2) {
			return;
		}

		RtmpClientManager2 clientManager = RtmpClientManager2.getInstance();

		if (!clientManager.isRunning()) {
			return;
		}

		// The type is set to VIDEO_OPEN before the layout is known, so in ONE_STREAM and ERROR it
		// reads VIDEO_OPEN with no video channel.
		setLiveType(LIVE_TYPE.VIDEO_OPEN);

		RtmpClientManager2.RTMP_TYPE type = RtmpClientManager2.processURLS(
				audioURL, videoURL);

		Client vClient = null;
		VideoPlayChannel videoChannel = null;

		Log.d("luolei", "openVideo processURLS type: " + type);
		switch (type) {
		case ONE_CLIENT:
			videoChannel = new VideoPlayChannel(videoURL[1], null);
			videoChannel.attachPlayView(getInstanceVideoView());
			videoChannel.setSid(1);
			videoChannel.setCid(mClientID0);

			NetStream vStream = new NetStream(videoURL[1], 
					null, videoChannel);
			vStream.setSid(1);
			clientManager.addStream(mClientID0, vStream);

			mUseClientID0 = mClientID0;
			break;
		case ONE_STREAM:
			ULog.e(TAG, "not support close video: " + mAudioUrl + "; "
					+ mVideoUrl);
			break;
		case TWO_CLIENT:
			videoChannel = new VideoPlayChannel(videoURL[1], null);
			videoChannel.attachPlayView(getInstanceVideoView());
			videoChannel.setSid(0);
			videoChannel.setCid(mClientID1);

			NetStream stream = new NetStream(videoURL[1], 
					null, videoChannel);
			vClient = new Client(videoURL[0], null);
			stream.setSid(0);
			vClient.setCid(mClientID1);
			vClient.addStream(stream);

			clientManager.addClient(vClient);

			mUseClientID1 = mClientID1;
			break;
		case ERROR:
			Log.e(TAG, "not support close video: " + mAudioUrl + "; "
					+ mVideoUrl);
			break;
		}

		// Replaces any previous video channel the same way startSubscribeRtmpClient does.
		if (videoChannel != null) {
			Log.d("luolei", "videochannel sid: " + videoChannel.getSid()
					+ "; cid: " + videoChannel.getCid());
			if (null != mVideoChannel) {
				mVideoChannel.stopChannel();
				mVideoChannel = null;
			}

			mVideoChannel = videoChannel;
			mVideoChannel.setAudioChannel(mAudioChannel);
			mVideoChannel.setListener(new VideoPlayListener());
			videoChannel.startChannel();
		}
	}

	/**
	 * Example: width 720 with size 320x320 gives height 720. The view is resized only while video
	 * is on, but the width is stored for the next video view either way.
	 */
	public void updateVideoSize(VideoSize size, int width) {
		mVideoSize = size;

		int height = width * size.height / size.width;

		if (isPlayVideo()) {
			ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
			layoutParams.height = height;
			layoutParams.width = width;
			mView.setLayoutParams(layoutParams);
		}

		mViewWidth = width;
	}

	/**
	 * Stores new URLs and lets the handler close and reopen; mIsMix keeps its earlier value.
	 */
	public void resetOpen(final String audioUrl, final String videoUrl) {
		mAudioUrl = audioUrl;
		mVideoUrl = videoUrl;
		mHandler.obtainMessage(RETRY_PLAYING).sendToTarget();
		ULog.d(TAG, "resetOpen audio: " + audioUrl + "; video: " + videoUrl);
	}
	
	/**
	 * Entry point for playback: it stores the URLs, checks them, picks the live type and view,
	 * then subscribes.
	 */
	public void open(String audioUrl, String videoUrl, boolean isMix) {
		mAudioUrl = audioUrl;
		mVideoUrl = videoUrl;
		mIsMix = isMix;

		boolean isPlayVideo = isPlayVideo();

		ULog.d(TAG, "choseMessageProcess open 001 + " + isPlayVideo);
		String audioURL[] = URLUtils.UrlProgress(mAudioUrl);
		String videoURL[] = URLUtils.UrlProgress(mVideoUrl);
		// A video URL that cannot be split drops playback to audio only; an audio URL that cannot
		// be split ends open before any view or connection changes.
		if (videoURL == null || videoURL.length < 2) {
			mVideoUrl = null;
		}

		if (audioURL == null || audioURL.length < 2) {
			mAudioUrl = null;
		}

		if (TextUtils.isEmpty(mAudioUrl)) {
			ULog.e(TAG, "audio url null");
			return;
		}

		ULog.d(TAG, "choseMessageProcess open 002; video: " + mVideoUrl);
		
        // Without GL ES 2.0, a toast is shown and video is dropped, so the player runs audio only.
        if (!isSupportGLView()) {
			Toaster.showLongAtCenter(mContext, "抱歉，您的设备暂时不支持视频");
			mVideoUrl = null;
		}
        
		// No video gives AUDIO with the picture. Video with the room switch on gives VIDEO_OPEN
		// with no picture, and video with the switch off gives VIDEO_CLOSE with the picture.
		if (TextUtils.isEmpty(mVideoUrl)) {
			mLiveType = LIVE_TYPE.AUDIO;
			openPicInfo(mUser.mUid);
		} else if (isPlayVideo) {
			mLiveType = LIVE_TYPE.VIDEO_OPEN;
			closePicInfo(mUser.mUid);
		} else {
			mLiveType = LIVE_TYPE.VIDEO_CLOSE;
			openPicInfo(mUser.mUid);
		}

		ULog.d(TAG, "choseMessageProcess open 004; livetype: " + mLiveType);

		setLiveType(mLiveType);

		// The room switch decides whether startSubscribeRtmpClient opens video now or leaves it
		// for openVideo.
		startSubscribeRtmpClient(mUser.mUid, mAudioUrl, 
				mVideoUrl, isPlayVideo, isMix);

		ULog.d("SocketRouter", "choseMessageProcess open 006");
	}

	public void close() {
		stopSubscribe();
	}

	/**
	 * Switches video like onClick, but toward an explicit target. A request that matches the
	 * current state, or any request in AUDIO, does nothing.
	 */
	public void CloseOrOpenVideo(boolean isClose) {
		if (mLiveType == LIVE_TYPE.VIDEO_CLOSE) {
			if (!isClose) {
				closePicInfo(mUser.mUid);
				openVideo();
			}
		} else if (mLiveType == LIVE_TYPE.VIDEO_OPEN) {
			if (isClose) {
				closeVideo();
				openPicInfo(mUser.mUid);
				
				// After video closes, the handler is asked to load the picture for mUser's uid,
				// unless that uid is empty or not an int.
				if (null == mPicView) {
				    return;
				}
				
				if (TextUtils.isEmpty(mUser.mUid)) {
				    return;
				}
				
				Message msg = mHandler.obtainMessage(BEGIN_SHOW_PIC);
				msg.what = BEGIN_SHOW_PIC;
				int uid = 0;
				try {
				    uid = Integer.parseInt(mUser.mUid);
				} catch (Exception e) {
				    return;
				}
				msg.arg1 = uid;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Ignores clicks from any view except the current button, and switches between video and
	 * picture in the same way as CloseOrOpenVideo.
	 */
	@Override
	public void onClick(View v) {
		if (null == v || v != mButton) {
			return;
		}

		if (mLiveType == LIVE_TYPE.VIDEO_CLOSE) {
			closePicInfo(mUser.mUid);
			openVideo();
		} else if (mLiveType == LIVE_TYPE.VIDEO_OPEN) {
			closeVideo();
			openPicInfo(mUser.mUid);
			
			if (null == mPicView) {
			    return;
			}
			
			if (TextUtils.isEmpty(mUser.mUid)) {
			    return;
			}
			
			Message msg = mHandler.obtainMessage(BEGIN_SHOW_PIC);
			msg.what = BEGIN_SHOW_PIC;
			int uid = 0;
			try {
			    uid = Integer.parseInt(mUser.mUid);
			} catch (Exception e) {
			    return;
			}
			msg.arg1 = uid;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Audio channel callbacks, turned into handler messages so that stop, retry and picture
	 * loading run on the handler's thread.
	 */
	private class SubscribeListener implements OnSubscriberListener {

		private String mUid = "";
		private boolean mHasPlayed = false;

		public SubscribeListener(String uid) {
			mUid = uid;
		}
		@Override
		public void OnFinish() {
			if (null != mHandler) {
				Message msg = mHandler.obtainMessage(STOP_PLAYING);
				msg.sendToTarget();
			}
		}

		@Override
		public void OnError(int code) {
			if (code == 100) {
                if (null != mHandler) {
                    Message msg = mHandler.obtainMessage(SHOW_ERROR_PLAY_AUDIO);
                    msg.sendToTarget();
                }
			} else {
			    if (null != mHandler) {
                    ULog.d("luoleixxxxxxxxx", "onError handle retry");
                    Message msg = mHandler.obtainMessage(RETRY_PLAYING);
                    msg.sendToTarget();
                }
			}
		}

		@Override
		public void OnLoading() {
			showOrHideLoading(false);
		}

		@Override
		public void OnPlaying() {
			showOrHideLoading(true);
			
			if (mHasPlayed) {
				return;
			}

			mHasPlayed = true;

			if (null == mPicView) {
				return;
			}

			if (null == mHandler) {
				return;
			}

			Message msg = mHandler.obtainMessage(BEGIN_SHOW_PIC);
			msg.what = BEGIN_SHOW_PIC;
			int uid = 0;
			try {
		        uid = Integer.parseInt(mUid);
		    } catch (Exception e) {
		        return;
		    }
			msg.arg1 = uid;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * isLoading is set on the first loading callback and not cleared here, so VIDEO_LOADING goes
	 * out at most once per listener, while each playing callback posts VIDEO_PLAYING.
	 */
	private class VideoPlayListener implements OnSubscriberListener {

		private boolean isLoading = false;

		@Override
		public void OnFinish() {

		}

		@Override
		public void OnError(int code) {

		}

		@Override
		public void OnLoading() {
			if (isLoading) {
				return;
			}

			if (null != mHandler) {
				isLoading = true;
				Message msg = mHandler.obtainMessage(VIDEO_LOADING);
				msg.sendToTarget();
			}
		}

		@Override
		public void OnPlaying() {
			if (null != mHandler) {
				Message msg = mHandler.obtainMessage(VIDEO_PLAYING);
				msg.sendToTarget();
			}
		}
	}

	private static class PlayClient {
		public String mClientId;
		public String mClientUrl;
		
		public String mAudioStreamId;
		public String mAudioStreamName;
		
		public String mVideoStreamId;
		public String mVideoStreamName;
	}
}
