/*
 * Fills a root view group with one play controller and forwards room, user, timer, playback and
 * accompaniment calls to it. setControllerType must come first: until a type is set,
 * isPlayController is false and every forwarding method except changeBanzou does nothing. All
 * three types build the same view through initPlayView, which creates the LivePlayController once
 * and reuses it on later type changes.
 */
package cn.symetix.aichang.room;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import cn.symetix.aichang.room.message.Banzou;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.utils.ULog;

import com.garretra.kshare.requestobjs.RoomInfo;

public class LiveController {
	private static final String TAG = "LiveController";

	
	public enum LiveControllerType {
		AudioPlay,
		VideoPlay,
		None,
	}
	
	private ViewGroup mRootView = null;
	private FragmentActivity mContext = null;
	private LiveControllerType mType = null;
	
	private LivePlayController  mPlayController = null;
	
	public LiveController(FragmentActivity context, ViewGroup rootView) {
		mContext = context;
		mRootView = rootView;
	}
	
	public void setControllerType(LiveControllerType type) {
		ULog.d(TAG, "setControllerType type: " + type);
		// Null or an unchanged type is ignored, so the view is rebuilt only on a real change.
		if(type == null || type == mType) return;
		mType = type;
		initView();
		
		// Runs after initView, so a controller created there also receives the type.
		if(mPlayController != null) {
			mPlayController.setControllerType(mType);
		}
	}
	
	public void showRoomInfo(RoomInfo roomInfo) {
		if(isPlayController()) {
			if(mPlayController != null) {
				mPlayController.ShowRoomInfo(roomInfo);
			}
		}
	}
	
	public void showPlayInfo(User info, boolean follow) {
		if(isPlayController()) {
			if(mPlayController != null) {
				mPlayController.ShowUserInfo(info);
			}
		}
	}
	
	/**
	 * 关闭计时器
	 */
	public void stopTimer(){
		if(isPlayController()){
			if(mPlayController != null) {
				mPlayController.stopTimer();
			}
		}
	}
	
    /**
     * 启动计时器
     * @param total
     * @param hasTime
     * @param hasTotalTime
     */
	public void beginTimer(long total, long hasTime, long hasTotalTime){
		if(isPlayController()){
			if(mPlayController != null) {
				mPlayController.beginTimer(total, hasTime, hasTotalTime);
			}
		}
	}
	
	public void Pause() {
		if(isPlayController()){
			if(mPlayController != null) {
				mPlayController.Pause();
			}
		} 
	}

	public void Play() {
		if(isPlayController()){
			if(null != mPlayController) {
				mPlayController.Play();
			}
		} 
		
	}
	
	public void ClosePlayLyric(){
	}
	
	public void OpenPlayLyric(){
	}
	
	public void changeBanzou(Banzou ban) {
		if(mPlayController != null){
			mPlayController.ChangeBanzou(ban);
		}
	}
	
	public boolean isPlayController() {
		// True for any type that has been set, since the enum has only these three values; false
		// before the first setControllerType.
		return mType == LiveControllerType.AudioPlay || mType == LiveControllerType.VideoPlay
				|| mType == LiveControllerType.None;
	}

	public boolean isRecordController() {
		return false;
	}
	
	public boolean isPlayVideo() {
		return mType == LiveControllerType.VideoPlay;
	}
	
	public boolean isVideoOpen() {
		if(isPlayController()){
			if(mPlayController != null){
				return mPlayController.isVideoOpen();
			}
		}
		
		if(isRecordController()) {
			return true;
		}
		
		return false;
	}
	
	private void initView() {
		ULog.d(TAG, "initView type: " + mType);
		// mType is non-null here because setControllerType rejects null before calling this.
		switch (mType) {
		case AudioPlay:
			initAudioPlayView();
			break;
		case VideoPlay:
			initVideoPlayView();
			break;
		case None:
			initNoneView();
			break;
		default:
			break;
		}
	}
	
	private void initPlayView() {
		// After clean the root is null and nothing is built.
		if(mRootView == null) return;
		// Removing every child also detaches the controller's own view, which Android requires
		// before the same view can be added again.
		mRootView.removeAllViews();
		// The first call creates the controller; later type changes restart playback on the
		// existing one.
		if(mPlayController == null) mPlayController = new LivePlayController(mContext);
		else mPlayController.Play();
		ViewGroup.LayoutParams fullParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mRootView.addView(mPlayController.getView(), fullParams);
	}
	
	private void initVideoPlayView() {
		initPlayView();
	}
	
	private void initNoneView() {
		initPlayView();
	}

	private void initAudioPlayView() {
		initPlayView();
	}
	
	public void clean() {
		if(mRootView != null) {
			mRootView.removeAllViews();
		}
		// Dropping the root makes later type changes build nothing; the play controller itself is
		// kept.
		mRootView = null;
	}

	public void showRecordInfo() {
	}

	
	public interface ControllerClick {
		public void onBackClick();
		public void onMoreClick();
	}
}
