package shared.core.app.listener;

import com.melnodex.base.bean.SongInfo;

/**
 * 铃声下载状态的监听者, 由 DownloadManager 直接回调(不经过观察者中心)
 */
public interface RingStateListener {
	public void onDownloadStart(SongInfo song);

	public void onDownloadProgress(SongInfo song);

	public void onDownloadComplete(SongInfo song);

	public void onDownloadFailed(SongInfo song, int errorCode);

	public void onDownloadCanceled(SongInfo song);
}
