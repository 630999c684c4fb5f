/*
 * Receives playback events from the player engine; the value returned by onTrackStart decides
 * whether play may go on.
 */
package cn.symetix.aichang.player;

import com.garretra.kshare.requestobjs.WeiboItem;

public interface PlayerEngineListener {
	boolean onTrackStart();
	void onTrackPause();
	void onTrackPlay();
	void onTrackStop();
	void onTrackStreamError();
	void onTrackBuffering(int percent);
	void onTrackProgress(int progress);
	void onVideoSizeChange(int width, int height);
	
	void onTrackChanged(WeiboItem track);
}
