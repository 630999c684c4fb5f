/*
 * Manages one live stream slot that plays RTMP audio, or audio plus video, through a LivePlayer
 * placed in a given FrameLayout. A caller sets it up with InitObject, which stops any previous
 * player and builds a new one, then calls Start to open the stream URLs, and Stop to close them.
 * The LiveObjectStat field gates each step: opening needs Inited, while closing, URL reset and
 * video toggling need Running. Video-only actions are ignored for the AudioPlayer type, whose
 * player is opened with a null video URL.
 */
package cn.symetix.aichang.room;

import android.app.Activity;
import android.widget.FrameLayout;

import cn.symetix.aichang.room.message.Rtmp;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.rtmpclient.VideoSize;
import cn.symetix.aichang.utils.ULog;

public class LiveObject {

	private static final String TAG = "LiveObject";
	
	private Activity mContext = null;
	
	//LivePlayer
	private LivePlayer mPlayer = null;
	
	private Rtmp.RtmpUrls mRtmp = null;
	private User mUser = null;	
	
	/**
	 * Null until InitObject; Stop checks it before switching, because a switch on a null enum
	 * throws NullPointerException.
	 */
	private LiveObjectType mType = null;
	
	private FrameLayout mView = null;
	private VideoSize mVSize;
	
	private LiveObjectStat mStat = null;
	
	private ClientID mCID;
	
	/**
	 * Width handed to LivePlayer together with the video size; UpdateSize replaces it.
	 */
	private int mVWidth = 0;
	
	public LiveObject(Activity context)
	{
		mContext = context;
		mStat = LiveObjectStat.UnInit;
	}
	
	/**
	 * Requires a non-null type and cid, because the type is switched on and the cid fields are
	 * read when the player is built. Calling Stop first closes a running player before its fields
	 * are overwritten; the object ends in Inited, not started.
	 */
	public void InitObject(LiveObjectType type, Rtmp.RtmpUrls rtmp, VideoSize vSize, FrameLayout view, ClientID cid, int controllerWidth, User user)
	{
		//首先、做个防护，如果本地对象中的播放器对象还没有被丢弃，那么首先调用Stop
		Stop();
		
		this.mType = type;
		this.mRtmp = rtmp;
		this.mVSize = vSize;
		this.mView = view;
		this.mCID = cid;
		this.mVWidth = controllerWidth;
		this.mUser = user;
	
		initPlayerOrRecorder();
	}

	/**
	 * Swaps stream URLs on the live player without closing it, and only when a player exists and
	 * the object is Running. Audio players get a null video URL, as in OpenLiveMedia.
	 */
	public void resetUrlObject(Rtmp.RtmpUrls rtmp){
		
		if ( mPlayer == null )
			return;
		
		if ( mStat != LiveObjectStat.Running)
			return;
		
		this.mRtmp = rtmp;
		
		String aurl = mRtmp.urlAudio;
		String vurl = ( mType == LiveObjectType.VideoPlayer )?mRtmp.urlVideo:null;

		mPlayer.resetOpen(aurl, vurl);
	}
	
	/**
	 * A null argument is ignored and the current URLs stay.
	 */
	public void setRtmp(Rtmp.RtmpUrls rtmp){
		if(null != rtmp)
			this.mRtmp = rtmp;
	}
	public Rtmp.RtmpUrls getRtmp(){
		return this.mRtmp;
	}
	public void setUser(User user){
		this.mUser = user;
	}
	
	public User getUser(){
		return mUser;
	}

	@Override
	public String toString() {
		String parents = super.toString();
		return "type: " + mType + "; stat: " + mStat + "; size: " + mVSize + "; rtmp: " + mRtmp + "; super: " + parents; 
	}

	/**
	 * Both known types build the same LivePlayer; the type only decides later whether a video URL
	 * is passed. The state becomes Inited even for an unmatched type.
	 */
	private void initPlayerOrRecorder(){
		switch(mType){
			case VideoPlayer:
			case AudioPlayer:
				mPlayer = new LivePlayer(mContext, mView, mVSize, mVWidth, mCID.cid0, mCID.cid1, mUser);
				break;
			default:
				break;
		}
		mStat = LiveObjectStat.Inited;		
	}
	
	private void OpenLiveMedia()
	{
		//检查状态
		if ( mStat != LiveObjectStat.Inited )
			return;
 
		String aurl = null;
		String vurl = null;
		aurl = mRtmp.urlAudio;
		vurl = ( mType == LiveObjectType.VideoPlayer )?mRtmp.urlVideo:null;

		if ( mPlayer != null ) {
			mPlayer.open(aurl, vurl, mRtmp.isMixStream);
		}
	}
	
	/**
	 * Only a Running object closes its player; the reference is then dropped, so the next
	 * InitObject builds a fresh one.
	 */
	private void CloseLiveMedia()
	{
		//检查状态
		if ( mStat != LiveObjectStat.Running )
			return;

		if ( mPlayer != null )
			mPlayer.close();
		mPlayer = null;
	}
	
	/**
	 * Running is set after the switch in every case, so a second Start does not reopen the stream,
	 * because OpenLiveMedia requires Inited.
	 */
	public void Start()
	{
		switch(mType) {
			case VideoPlayer:
			case AudioPlayer:
				OpenLiveMedia();
				break;
			default:
			break;
		}
		mStat = LiveObjectStat.Running;
	}
	
	/**
	 * Works before InitObject, since a null type skips the switch; the state is set to Stop in
	 * every case.
	 */
	public void Stop()
	{
		if(mType != null){ //未初始化时为空
			switch(mType) {
				case VideoPlayer:
				case AudioPlayer:

				ULog.d("luoleixxxxxxxxx", "Stop Stop");
				
					CloseLiveMedia();
					break;
				default:
				break;
			}			
		}
		mStat = LiveObjectStat.Stop;
	}
	
	/**
	 * Passes true to hide the video, and only for a Running VideoPlayer; OpenVideo below passes
	 * false.
	 */
	public void CloseVideo()
	{
		if ( mType != LiveObjectType.VideoPlayer )
			return;
		
		//检查状态
		if ( mStat != LiveObjectStat.Running )
			return;

		if(mPlayer != null){
			mPlayer.CloseOrOpenVideo(true);
		}
	}
	
	public void OpenVideo()
	{
		if ( mType != LiveObjectType.VideoPlayer )
			return;
		//检查状态
		if ( mStat != LiveObjectStat.Running )
			return;

		if(mPlayer != null)
			mPlayer.CloseOrOpenVideo(false);
	}
	
	/**
	 * Stores the new size and width for any type but forwards them to the player only for
	 * VideoPlayer; the type must already be set, since a switch on null throws.
	 */
	public void UpdateSize(VideoSize videoSize, int controllerWidth)
	{
		this.mVSize = videoSize;
		this.mVWidth = controllerWidth;
		switch(mType) {
			case VideoPlayer:
				if(mPlayer != null)
					mPlayer.updateVideoSize(mVSize, mVWidth);
				break;
			default:
				break;
		}
	}
	
	public boolean isRunning()
	{
		return mStat == LiveObjectStat.Running;
	}
	
	public boolean isVideo()
	{
		return LiveObjectType.isVideo(mType);
	}

	public boolean isPlayer()
	{
		return LiveObjectType.isPlayer(mType);
	}

	public boolean isRecorder()
	{
		return LiveObjectType.isRecorder(mType);
	}
	
	
	public void setPlayBufferTime(int millisecond){
		if(null != mPlayer){
			mPlayer.setBufferTime(millisecond);
		}
	}
	
	/**
	 * Pair of ints handed to the LivePlayer constructor as cid0 and cid1; the controller uses
	 * either 0,1 or 2,3.
	 */
	public static class ClientID
	{
   		public int cid0;
   		public int cid1;
 		   		
 		public ClientID(int c0, int c1)
 		{
 			cid0 = c0;
 			cid1 = c1;
 		}
	}	

	enum LiveObjectStat
	{
	  Stop,              // 停止播放录音收发线程停止后处于该状态
	  Running,           // 启动后处于该状态
	  Inited,            // 完成创建出来的必须完成Init才为正确
	  UnInit,            // 创建好后处于该状态
    };
    
    public enum LiveObjectType
    {
    	VideoPlayer,         /*< RTMPClient播放视频 */
    	AudioPlayer,         /*<	RTMPClient播放音频 */
    	;

    	public static boolean isVideo(LiveObjectType type){
    		if(null == type){
    			return false;
    		}
    		if(type == VideoPlayer)
    			return true;
    		return false;
    	}
    	public static boolean isPlayer(LiveObjectType type){
    		if(null == type){
    			return false;
    		}
    		if(type == VideoPlayer || type == AudioPlayer)
    			return true;
    		return false;
    	}
    	/**
    	 * No type counts as a recorder, so this always returns false.
    	 */
    	public static boolean isRecorder(LiveObjectType type){
    		return false;
    	}
        
    };
    
    


}
