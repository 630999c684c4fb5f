/*
 * Lays out up to two LiveObject slots, Primary and Secondary, in two FrameLayouts and keeps their
 * sizes and client ids consistent. addLiveObject creates or reuses the slot's object and
 * initialises it; the caller then starts it with startLiveObject. When a video joins Secondary
 * while a running video holds Primary, the two share the screen width; removing Secondary gives
 * Primary the full width back. resizeViewSize sets widths and visibility and records the chosen
 * layout so that CloseOrOpenVideo can reapply the split.
 */
package cn.symetix.aichang.room;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.aichang.room.message.Rtmp;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.rtmpclient.VideoSize;
import cn.symetix.aichang.utils.UIUtil;
import cn.symetix.aichang.utils.ULog;

public class LiveObjectController {
	
	public static final int MAX_SUPPORT = 2; //最多支持两个对象
	/**
	 * Indexed by LiveObjectIndex.getIndex; a null entry is a slot never filled or cleared by
	 * removeLiveObject.
	 */
	private LiveObject[] mLiveObjects = new LiveObject[MAX_SUPPORT];
	
	private FrameLayout mPrimaryView;
	private FrameLayout mSecondaryView;

	private Activity mContext;
	
	public enum LiveObjectIndex
	{
		Primary(0),
		Secondary(1);
		
		private int index = 0;
		private LiveObjectIndex(int index)
		{
			this.index = index;
		}
		/**
		 * Private, yet the outer class can call it, since Java lets an enclosing class reach a
		 * nested type's private members.
		 */
		private int getIndex()
		{			
			return this.index;
		}
	}

	enum ViewSizeType
	{
		Primary,
		Secondary,
		All,
		None
	}
	
	/**
	 * Last layout applied by resizeViewSize; only the All value is acted on later, in
	 * CloseOrOpenVideo.
	 */
	private ViewSizeType mViewSizeType = ViewSizeType.None;
	
	/**
	 * Screen width read once at construction; every width split is derived from it.
	 */
	private int mControllerWidth = 0;

	public LiveObjectController(Activity context, FrameLayout primaryView, FrameLayout secondaryView)
	{


		mContext = context;
		mPrimaryView = primaryView;
		mSecondaryView = secondaryView;
		mControllerWidth = UIUtil.getInstance().getmScreenWidth();
	}
	/**
	 * The range check cannot fail for the two enum values, but it guards the array write.
	 */
	private void Add(LiveObjectIndex index, LiveObject liveObject)
	{
		if ( index == null || liveObject == null )
			return;
		if ( index.getIndex() >= MAX_SUPPORT || index.getIndex() < 0 )
			return;
		mLiveObjects[index.getIndex()] = liveObject;
	}
	private LiveObject Get(LiveObjectIndex index)
	{
		if ( index == null )
			return null;
				
		return mLiveObjects[index.getIndex()];
	}
	private void Del(LiveObjectIndex index)
	{
		if ( index == null )
			return;
		mLiveObjects[index.getIndex()] = null;
	}
	/**
	 * Does nothing when either view is missing, and then leaves mViewSizeType unchanged. With a
	 * width of 1080: Primary gives 1080 and 0; All with video open gives 540 each; All with video
	 * closed gives 1080 and 0 while both views stay visible. None only hides the views and keeps
	 * their widths.
	 */
	private void resizeViewSize(ViewSizeType type)
	{	
		if ( mPrimaryView == null || mSecondaryView == null)
			return;
		mViewSizeType = type;
		ULog.d("SocketRouter", "resizeViewSize type: " + type );
		ViewGroup.LayoutParams lpP = mPrimaryView.getLayoutParams();
		ViewGroup.LayoutParams lpS = mSecondaryView.getLayoutParams();
		int cw = mControllerWidth;
		switch (type) {
		case Primary:
		{
			lpP.width = cw;
			lpS.width = 0;
			mPrimaryView.setVisibility(View.VISIBLE);
			mSecondaryView.setVisibility(View.GONE);
		}
			break;
		case Secondary:
		{
			lpP.width = 0;
			lpS.width = cw;
			mPrimaryView.setVisibility(View.GONE);
			mSecondaryView.setVisibility(View.VISIBLE);
		}
			break;
		case All:
		{
			if(SimpleLiveRoomActivity.isVideoOpen()){
				lpS.width = lpP.width = cw/2;	
			}else{
				lpP.width = cw;
				lpS.width = 0;
			}
			mPrimaryView.setVisibility(View.VISIBLE);
			mSecondaryView.setVisibility(View.VISIBLE);
		}
			break;
		case None:
		{
			mPrimaryView.setVisibility(View.GONE);
			mSecondaryView.setVisibility(View.GONE);
		}
			break;
		}
		mPrimaryView.setLayoutParams(lpP);
		mSecondaryView.setLayoutParams(lpS);
	}

	
	public void startLiveObject(LiveObjectIndex index)
	{
		LiveObject liveObject = Get(index);
		if ( liveObject != null )
			liveObject.Start();		
	}
	

	public void addLiveObject(LiveObjectIndex index, LiveObject.LiveObjectType type, Rtmp.RtmpUrls rtmp, User user)
	{
		
		// Defaults for a single full-width stream. vsize is used only to shrink Primary, while the
		// new object always gets sSize and controllerW.
		VideoSize vsize = new VideoSize(320, 320);
		VideoSize sSize = new VideoSize(320, 320);
		FrameLayout view = mPrimaryView;							        
 		LiveObject.ClientID cid = new LiveObject.ClientID(0, 1);
 		int controllerW = UIUtil.getInstance().getmScreenWidth();
		int controllerWidth = UIUtil.getInstance().getmScreenWidth();
 		
		// UI动作及参数设置
		if ( index == LiveObjectIndex.Primary)
		{
			resizeViewSize(ViewSizeType.Primary);
		}		

		// A Secondary add re-lays out the views only when Primary is running and the new type is
		// video; otherwise both views keep their current layout.
		if ( index == LiveObjectIndex.Secondary )				               
	 	{					
			view = mSecondaryView;
			
			//检查第一视频
			LiveObject livePlayer1 = Get(LiveObjectIndex.Primary);
			if ( livePlayer1 != null && livePlayer1.isRunning()
			  && LiveObject.LiveObjectType.isVideo(type) )
			{
				//第一路正在播放，且新加入的是视频
				if ( livePlayer1.isVideo() )
				{
					//第一路也是视频
					//需要调整window width
					//需要调整第一路视频窗口
					vsize = new VideoSize(160, 320);
					sSize = new VideoSize(160, 320);
					// Half the stored screen width, so 1080 becomes 540, given to both streams
					// together with a 160x320 size.
					controllerWidth = mControllerWidth/2;
					controllerW = mControllerWidth/2;
 					resizeViewSize(ViewSizeType.All);
 					ULog.d("luolei", "updateVideoSize 003 1 start: " + vsize);
 					livePlayer1.UpdateSize(vsize, controllerWidth);
				}
				else
				{
					//第一路是声音，第二路全屏
					sSize = new VideoSize(320, 320);
					controllerW = this.mControllerWidth;
  					resizeViewSize(ViewSizeType.Secondary);
				}

			}

			// Any player in Primary, running or not, makes Secondary use ids 2 and 3 instead of
			// the default 0 and 1.
			if ( livePlayer1 != null && livePlayer1.isPlayer() )
			{
				cid = new LiveObject.ClientID(2, 3);
			}
				
	 	}

		// 已有对象先停止，否则新建
		LiveObject liveObject = Get(index);
		if ( liveObject != null )
		{
ULog.d("luoleixxxxxxxxx", "addLiveObject");
			liveObject.Stop();
		}
		else
		{
			liveObject = new LiveObject(mContext);
			Add(index, liveObject);
		}
		// The object is left Inited, and nothing plays until startLiveObject.
		liveObject.InitObject(type, rtmp, sSize, view,
		cid, controllerW, user);
	}
	
	/**
	 * Stops every object but keeps each one in its slot, so a later addLiveObject reuses it; both
	 * views are hidden.
	 */
	public void removeAll() {
		for (int i = 0; i < mLiveObjects.length; i++) {
			if (mLiveObjects[i] != null) {
				mLiveObjects[i].Stop();
			}

		}
		resizeViewSize(ViewSizeType.None);

	}

	/**
	 * Stops the object and clears its slot before re-laying out. A removed Primary hands the
	 * screen to a running Secondary or hides both views; a removed Secondary restores Primary to
	 * 320x320 at full width.
	 */
	public void removeLiveObject(LiveObjectIndex index)
	{
		LiveObject liveObject = Get(index);
		if ( liveObject == null )
			return;
		
		liveObject.Stop();

 		Del(index);
 		ULog.d("SocketRouter", "removeLiveObject index: " + index + "; obj: " + liveObject);

 		switch(index)
 		{
 		case Primary:
 			LiveObject secondary = Get(LiveObjectIndex.Secondary);
 			if ( secondary != null && secondary.isRunning() )
 				resizeViewSize(ViewSizeType.Secondary);
 			else
 				resizeViewSize(ViewSizeType.None);
 			break;
 		case Secondary:
 			//消除第二窗口后，检查第一窗口状态
  			LiveObject primary = Get(LiveObjectIndex.Primary);
  			if ( primary != null && primary.isRunning() )
			{
 				VideoSize ws = new VideoSize(320, 320);
 				int cWidth = mControllerWidth;
  				ULog.d("luolei", "updateVideoSize 003 3 start: 320 x 240");

 				primary.UpdateSize(ws, cWidth);
				primary.setPlayBufferTime(-1);
 			}
 			// The Primary layout is applied even when Primary is empty or stopped.
 			resizeViewSize(ViewSizeType.Primary);
 			break;
 		}
	}
	
	public LiveObject getLiveObject(LiveObjectIndex index)
	{
		return Get(index);
	}
	
	public User getUser(LiveObjectIndex index)
	{
		LiveObject liveObject = Get(index);
		if ( liveObject != null )
		{
			return liveObject.getUser();
		}
		
		return null;
	}
	
	public void setUser(LiveObjectIndex index, User user)
	{
		LiveObject liveObject = Get(index);
		ULog.d("SocketRouter", "setUser index: " + index + "; user: " + user + "; obj: " + liveObject);
		if ( liveObject != null )
		{
			liveObject.setUser(user);
		}	
	}
		
	/**
	 * Each LiveObject filters the call itself, so only running video players react. The All layout
	 * is reapplied because its width split reads SimpleLiveRoomActivity.isVideoOpen().
	 */
	public void CloseOrOpenVideo(boolean isClose)//true close false open
	{
		for ( int i = 0; i < mLiveObjects.length; i++)
		{
			if(mLiveObjects[i] != null){
				if(isClose)
					mLiveObjects[i].CloseVideo();
				else
					mLiveObjects[i].OpenVideo();
			}
		}
		if(mViewSizeType == ViewSizeType.All){//All类型时需要重新调整窗口大小
			resizeViewSize(mViewSizeType);
		}
	}
	
}
