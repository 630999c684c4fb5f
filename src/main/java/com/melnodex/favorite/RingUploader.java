/*
 * Uploads a user-made ring in the background and reports its state to ring-upload observers.
 * upload first announces the data as added, then starts a timer that simulates progress up to 95.
 * On the executor it makes sure the ring has a rid, uploads the file through BcsUploader and
 * reports success to the server through ApiUrls. Each outcome cancels the timer, sends a final
 * event and passes a result string under the key ret with USER_RING_UPLOAD.
 */
package com.melnodex.favorite;

import android.text.TextUtils;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.RingDataListObserver;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.BcsUploader;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.TaskExecutor;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RingUploader {
	
	/**
	 * Shared between the ticking task and the completion handlers, which cancel it; each upload
	 * creates a new Timer.
	 */
	private Timer timer;
	/**
	 * Simulated percentage that advances with time, not with bytes sent.
	 */
	private int progress;
	
	public void upload(final MakeRingData data, final int seconds) {
		
		ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_RING_UPLOAD,
				new ObserverHub.ObserverCallback<RingDataListObserver>() {
					@Override
					public void call() {
						observer.onRingDataAdded(data);
					}
				});

		TaskExecutor.execute(new Runnable() {
			public void run() {
				progress = 0;
				timer = new Timer();
				// Fires at once and then every 600 ms; progress rises by 1 per tick and is clamped
				// at 95 on the 96th tick, about 57 s in, which also cancels the timer, so only
				// success reports 100.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						progress += 1;
						if (progress > 95) {
							progress = 95;
							timer.cancel();
						}
						updateProgress(data, progress);
					}
				}, 0, 600);
				HashMap<String, String> map = new HashMap<String, String>();
				// An empty rid means the ring has none yet, so a new one is requested. An empty or
				// "0" reply counts as failure and ends the upload before any file is sent.
				if (data.rid.equals("")) {
					String rid = ApiUrls.genRid();
					if (TextUtils.isEmpty(rid) || rid.equals("0")) {
						AppLog.error("RingUploader", "genrid error");
						onUploadFailed(data);
						map.put("ret", "genrid error");
						MobclickAgent.onEvent(RingDDApp.getContext(),
								"USER_RING_UPLOAD", map);
						return;
					}
					AppLog.debug("RingUploader", "genrid,success. rid:" + rid);
					data.rid = rid;
				}
				String localPath = data.localPath;
				String ext = FileUtils2.getExtension(localPath);
				// The remote name is the rid plus the extension of localPath; for
				// example, a localPath ending in .mp3 with rid 123 uploads as 123.mp3.
				boolean uploaded = BcsUploader.uploadFile(localPath, data.rid + "." + ext,
						data.makeTime);
				if (!uploaded) {
					AppLog.error("RingUploader", "bcs 上传失败");
					onUploadFailed(data);
					map.put("ret", "bcs upload error");
					MobclickAgent.onEvent(RingDDApp.getContext(),
							"USER_RING_UPLOAD", map);
					return;
				}
				AppLog.debug("RingUploader", "bcs 上传成功");
				// A stored file is not enough: the server must also accept the report, with
				// seconds passed as text, or the upload counts as failed.
				if (ApiUrls.reportUploadSuccess(data, String.valueOf(seconds))) {
					AppLog.debug("RingUploader", "上传后的铃声数据通知服务器。 成功");
					onUploadSuccess(data);
					map.put("ret", "success");
					MobclickAgent.onEvent(RingDDApp.getContext(),
							"USER_RING_UPLOAD", map);
				} else {
					AppLog.debug("RingUploader", "上传后的铃声数据通知服务器。 失败");
					onUploadFailed(data);
					map.put("ret", "upload inform error");
					MobclickAgent.onEvent(RingDDApp.getContext(),
							"USER_RING_UPLOAD", map);
				}
			}
		});
	}
	
	
	/**
	 * Final state is makeType 1 and makeState 100, set inside the callback when it runs, and
	 * observers receive onRingDataRemoved.
	 */
	private void onUploadSuccess(final MakeRingData data) {
		timer.cancel();
		ObserverHub.getInstance().post(ObserverType.OBSERVER_RING_UPLOAD,
				new ObserverHub.ObserverCallback<RingDataListObserver>() {
					@Override
					public void call() {
						data.makeType = 1;
						data.makeState = 100;
						observer.onRingDataRemoved(data);
					}
				});
	}

	/**
	 * makeState -1 marks failure; makeType stays 0 and observers receive an update rather than a
	 * removal.
	 */
	private void onUploadFailed(final MakeRingData data) {
		timer.cancel();
		ObserverHub.getInstance().post(ObserverType.OBSERVER_RING_UPLOAD,
				new ObserverHub.ObserverCallback<RingDataListObserver>() {
					@Override
					public void call() {
						data.makeType = 0;
						data.makeState = -1;
						observer.onRingDataUpdated(data);
					}
				});
	}

	/**
	 * Each tick reports makeState equal to the current progress, from 1 to 95.
	 */
	private void updateProgress(final MakeRingData data, final int prog) {
		ObserverHub.getInstance().post(ObserverType.OBSERVER_RING_UPLOAD,
				new ObserverHub.ObserverCallback<RingDataListObserver>() {
					@Override
					public void call() {
						data.makeType = 0;
						data.makeState = prog;
						observer.onRingDataInserted(data, prog);
					}
				});
	}

}
