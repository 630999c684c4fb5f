/*
 * The live module's background player. It owns the PlayerEngineImpl that really plays and hands
 * it to KShareApplication (setConcretePlayerEngine), whose stand-in engine then calls it directly.
 * While the service is not running, that stand-in starts it with an action instead: "play",
 * "next" and "prev" open the application's playlist and play; "bind_listener" picks up the
 * listener the player screen set on the application; "stop" ends the service, which stops the
 * sound and takes the engine back from the application.
 */
package cn.symetix.aichang.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.utils.ULog;

import com.garretra.kshare.requestobjs.WeiboItem;

public class PlayerService extends Service {
	private static final String TAG = "PlayerService";

	public static final String ACTION_PLAY = "play";
	public static final String ACTION_NEXT = "next";
	public static final String ACTION_PREV = "prev";
	public static final String ACTION_STOP = "stop";
	public static final String ACTION_BIND_LISTENER = "bind_listener";

	private PlayerEngine mPlayerEngine;

	/**
	 * The player screen's listener, taken from KShareApplication; null while no screen listens.
	 */
	private PlayerEngineListener mRemoteEngineListener;

	@Override
	public void onCreate() {
		super.onCreate();
		ULog.i(TAG, "PlayerService.onCreate");
		mPlayerEngine = new PlayerEngineImpl();
		mPlayerEngine.setListener(mLocalEngineListener);
		try {
			KShareApplication app = KShareApplication.getInstance();
			app.setConcretePlayerEngine(mPlayerEngine);
			mRemoteEngineListener = app.fetchPlayerEngineListener();
		} catch (ACException e) {
			// 没有初始化，无法播放
			e.printStackTrace();
			mPlayerEngine = null;
			stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || mPlayerEngine == null) {
			return START_NOT_STICKY;
		}
		String action = intent.getAction();
		ULog.i(TAG, "PlayerService.onStartCommand - " + action);
		if (action == null) {
			return START_NOT_STICKY;
		}

		if (action.equals(ACTION_STOP)) {
			stopSelfResult(startId);
			return START_NOT_STICKY;
		}

		if (action.equals(ACTION_BIND_LISTENER)) {
			try {
				mRemoteEngineListener = KShareApplication.getInstance().fetchPlayerEngineListener();
			} catch (ACException e) {
				e.printStackTrace();
			}
			return START_NOT_STICKY;
		}

		updatePlaylist();

		if (action.equals(ACTION_PLAY)) {
			mPlayerEngine.play();
		} else if (action.equals(ACTION_NEXT)) {
			mPlayerEngine.next();
		} else if (action.equals(ACTION_PREV)) {
			mPlayerEngine.prev();
		}
		return START_NOT_STICKY;
	}

	/**
	 * Opens the application's current playlist when the engine holds another one (or none).
	 */
	private void updatePlaylist() {
		try {
			Playlist playlist = KShareApplication.getInstance().getPlaylist();
			if (playlist != null && mPlayerEngine.getPlaylist() != playlist) {
				mPlayerEngine.openPlaylist(playlist);
			}
		} catch (ACException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		ULog.i(TAG, "PlayerService.onDestroy");
		if (mPlayerEngine != null) {
			mPlayerEngine.stop();
			// An empty list makes a play still queued in the engine return at once, and without a
			// listener the engine's progress task stops posting itself.
			mPlayerEngine.openPlaylist(new Playlist());
			mPlayerEngine.setListener(null);
			mPlayerEngine = null;
		}
		try {
			KShareApplication.getInstance().setConcretePlayerEngine(null);
		} catch (ACException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Passes every event of the engine on to the screen's listener when there is one. Without a
	 * listener a track may still start: the sound goes on in the background.
	 */
	private PlayerEngineListener mLocalEngineListener = new PlayerEngineListener() {

		@Override
		public boolean onTrackStart() {
			if (mRemoteEngineListener != null) {
				return mRemoteEngineListener.onTrackStart();
			}
			return true;
		}

		@Override
		public void onTrackPause() {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onTrackPause();
			}
		}

		@Override
		public void onTrackPlay() {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onTrackPlay();
			}
		}

		@Override
		public void onTrackStop() {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onTrackStop();
			}
		}

		@Override
		public void onTrackStreamError() {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onTrackStreamError();
			}
		}

		@Override
		public void onTrackBuffering(int percent) {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onTrackBuffering(percent);
			}
		}

		@Override
		public void onTrackProgress(int progress) {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onTrackProgress(progress);
			}
		}

		@Override
		public void onVideoSizeChange(int width, int height) {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onVideoSizeChange(width, height);
			}
		}

		@Override
		public void onTrackChanged(WeiboItem track) {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onTrackChanged(track);
			}
		}
	};
}
