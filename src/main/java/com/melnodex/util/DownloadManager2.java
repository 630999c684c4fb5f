/*
 * Runs background HTTP downloads of APK files into a cache directory, with one task per URL,
 * resuming partial files and then installing or announcing them. A single shared manager holds a
 * map from URL to running task. startDownload adds a task only when the URL is absent, and each
 * task removes itself when it finishes or is cancelled. A task checks the byte counts saved in
 * preferences against the cached file, downloads from the saved offset with an HTTP Range request,
 * and reports bytes back to itself through the observer callbacks, which persist progress and
 * update a notification. On completion it posts a failure notification or installs according to
 * its InstallMode.
 */
package com.melnodex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.PlaybackObserver;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class DownloadManager2 {

	private DownloadManager2(Context context) {
		this.context = context;
	}

	/**
	 * Created once by getInstance and kept afterwards; the Context passed on that first call is
	 * the one every later task uses for preferences, notifications and broadcasts.
	 */
	private static DownloadManager2 instance = null;
	private Context context = null;
	/**
	 * Gives each new task a distinct id that offsets its notification ids, so notifications from
	 * concurrent downloads do not replace each other.
	 */
	private int taskCounter = 0;
	/**
	 * Keyed by URL and guarded by synchronizing on the map itself, which startDownload and the
	 * task's finish and cancel paths all do.
	 */
	private HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	public static synchronized DownloadManager2 getInstance(Context context) {
		if (null == instance) {
			instance = new DownloadManager2(context);
		}
		return instance;
	}

	public void startDownload(String url, String title) {
		startDownload(url, title, InstallMode.none, false);
	}

	/**
	 * Parses the URL only to reject malformed input before any task is made; a URL already in the
	 * map is ignored rather than restarted, so repeated calls while a download runs have no
	 * effect.
	 */
	public void startDownload(String url, String title, InstallMode mode,
			boolean sendBroadcast) {
		synchronized (tasks) {
			try {
				URL u = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			}
			if (!tasks.containsKey(url)) {
				DownloadTask task = new DownloadTask(url, title, taskCounter,
						mode, sendBroadcast);
				tasks.put(url, task);
				taskCounter++;
				task.execute();
			}
		}
	}

	/**
	 * Chooses what onDownloadFinished does after success: none defers to a server config flag,
	 * immediatelly installs at once, and notifybar optionally broadcasts and then posts a
	 * tap-to-install notification.
	 */
	public static enum InstallMode {
		none, immediatelly, notifybar
	}

	class DownloadTask extends AsyncTask<Void, Integer, Boolean> implements
			PlaybackObserver {
		private final String tag = DownloadTask.class.getSimpleName();

		/**
		 * Base ids with taskId added to each, so for taskId 2 the progress, failure and finish
		 * notifications use 1924, 2924 and 3924.
		 */
		private final int progressNotifyId = 1922;
		private final int failNotifyId = 2922;
		private final int finishNotifyId = 3922;

		private String url;
		private String cacheName;
		private String cachePath;
		private NotificationManager notificationManager = null;
		private Notification failNotification = null;
		private Notification finishNotification = null;
		private Notification progressNotification = null;
		private boolean needDownload = false;

		/**
		 * A totalLength of -1 means the size is unknown; both counters are mirrored in preferences
		 * under cacheName plus ":total" and ":current" so a later task for the same URL can
		 * resume.
		 */
		public long totalLength = -1;
		public long currentLength = 0;
		public int taskId = 0;
		private InstallMode installMode = InstallMode.none;

		private String title;
		/**
		 * Last percentage published; onPositionChanged publishes only when the integer percentage
		 * changes, which limits notification updates to one per percentage step.
		 */
		private int lastPercent;
		private final boolean sendInstallBroadcast;

		public DownloadTask(String url, String title, int taskId,
				InstallMode mode, boolean sendInstallBroadcast) {
			AppLog.debug(tag, "UpdateTask start!");
			this.url = url;
			this.title = title;
			this.taskId = taskId;
			this.installMode = mode;
			this.sendInstallBroadcast = sendInstallBroadcast;
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		/**
		 * Clears both fields, their saved preference values and the partial file, so the next
		 * download starts from byte 0.
		 */
		private void resetCacheInfo() {
			totalLength = -1;
			PreferenceUtil.putLong(context, cacheName + ":total", -1);
			currentLength = 0;
			PreferenceUtil.putLong(context, cacheName + ":current", 0);
			FileDeleter.deletePath(cachePath);
		}

		/**
		 * Must run before downloadFile, since it sets the cacheName and cachePath that every
		 * preference key and file write uses.
		 */
		private boolean prepareCache() {
			// Names the cache file after the lowercased last URL segment when that ends in .apk,
			// otherwise after the URL's hashCode, so the same URL maps to the same file on every
			// run.
			cacheName = url.substring(url.lastIndexOf("/") + 1);
			cacheName = cacheName.toLowerCase();
			if (!cacheName.endsWith(".apk")) {
				AppLog.debug(tag, "url not end with apk, user url hash to cache");
				cacheName = url.hashCode() + ".apk";
			}
			AppLog.debug(tag, "mCacheName = " + cacheName);
			cachePath = BaseCache.getCacheDir() + cacheName;
			AppLog.debug(tag, "download soft: cachePath = " + cachePath);

			totalLength = PreferenceUtil.getLong(context, cacheName + ":total",
					-1);
			currentLength = PreferenceUtil.getLong(context, cacheName
					+ ":current", 0);
			AppLog.debug(tag, "download soft: totalLength = " + totalLength
					+ "; currentLength = " + currentLength);

			boolean reset = false;
			needDownload = true;
			// Saved state is used only when the total is known; a missing, unwritable or
			// non-regular file, or a current count beyond the total, discards it. Example: total
			// 1000, current 400 and an existing file keep needDownload true and resume at byte
			// 400; total and current both 1000 with a 1000-byte file skip the download.
			if (totalLength > 0 && currentLength >= 0) {
				if (currentLength <= totalLength) {
					File file = new File(cachePath);
					if (!file.exists() || !file.canWrite() || !file.isFile()) {
						currentLength = 0;
						totalLength = -1;
						reset = true;
					} else {
						// A finished count is accepted only if the file length matches it, so a
						// file changed on disk since then is fetched again.
						if (currentLength == totalLength) {
							if (file.length() == currentLength) {
								needDownload = false;
							} else {
								currentLength = 0;
								totalLength = -1;
								reset = true;
							}
						}
					}
				} else {
					currentLength = 0;
					totalLength = -1;
					reset = true;
				}

				if (reset) {
					resetCacheInfo();
				}
			}
			return true;
		}

		/**
		 * Tapping reopens the context's own activity class; the bar uses a 0 to 100 scale matching
		 * the percentages from onPositionChanged.
		 */
		private void showProgressNotification(int progress) {
			String tickerText = title;
			long when = System.currentTimeMillis();

			Intent notificationIntent = new Intent(context, context.getClass());
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			progressNotification = new Notification(R.drawable.icon_download,
					tickerText, when);
			AppLog.debug(tag, "package name: " + context.getPackageName());
			progressNotification.contentIntent = PendingIntent.getActivity(
					context, 0, notificationIntent, 0);
			progressNotification.contentView = new RemoteViews(context
					.getPackageName(), R.layout.download_notif);
			progressNotification.contentView.setProgressBar(
					R.id.down_progress_bar, 100, progress, false);
			progressNotification.contentView.setTextViewText(R.id.down_tv,
					"正在下载" + title);

			notificationManager.notify(progressNotifyId + taskId,
					progressNotification);
		}

		/**
		 * 下载文件
		 */
		public boolean downloadFile(String url, String path, long start_pos,
				PlaybackObserver observer) {

			AppLog.debug(tag, "download soft: url = " + url);
			AppLog.debug(tag, "download soft: path = " + path);
			AppLog.debug(tag, "start_pos = " + start_pos);
			long completed_pos = start_pos;

			HttpURLConnection conn = null;
			try {
				// set connection
				URL downloadUrl = new URL(url);
				conn = (HttpURLConnection) downloadUrl.openConnection();
				AppLog.debug(tag, "download soft: conn = " + conn.toString());

				// Asks the server for bytes from the saved offset onward; getContentLength below
				// then reports only the remaining bytes, not the whole file.
				conn.setRequestProperty("RANGE", "bytes=" + completed_pos
						+ "-");
				conn.connect();
				AppLog.debug(tag, "download soft: connect finished!");

				int filesize = conn.getContentLength();
				if (filesize <= 0) {
					AppLog.debug(tag, "download soft: filesize Error! filesize= "
							+ filesize);
					if (observer != null)
						observer.onIndexChanged(0);
					return false;
				}

				// Detects a changed remote file when resuming: with a saved total of 1000 and
				// offset 400 the server should report 600, and any other length wipes the cache
				// and reconnects from byte 0 for the whole file.
				if (completed_pos != 0 && totalLength > 0
						&& (filesize + completed_pos) != totalLength) {
					AppLog.debug(tag, "Error! the URL filesize changed! "
							+ "filesize = " + filesize + ", start = "
							+ completed_pos + ", totalsize = " + totalLength);
					resetCacheInfo();
					completed_pos = 0;
					conn.disconnect();

					conn = (HttpURLConnection) downloadUrl.openConnection();
					AppLog.debug(tag, "download soft: conn = "
							+ conn.toString());

					conn.setRequestProperty("RANGE", "bytes=" + completed_pos
							+ "-");
					conn.connect();
					AppLog.debug(tag, "download soft: connect finished!");

					filesize = conn.getContentLength();
					if (filesize <= 0) {
						AppLog.debug(tag,
								"download soft: filesize Error! filesize= "
										+ filesize);
						if (observer != null)
							observer.onIndexChanged(0);
						return false;
					}
				}

				// Reports the full expected size; onSeekTo stores it as the new total and zeroes
				// currentLength if it differs from the old one.
				if (observer != null)
					observer.onSeekTo(filesize + completed_pos);

				// A cancel before any bytes are read returns success here; onPostExecute does not
				// run for a cancelled AsyncTask, so onCancelled does the cleanup.
				if (isCancelled()) {
					if (observer != null)
						observer.onStop();
					return true;
				}

				AppLog.debug(tag, "download soft: filesize = " + filesize);

				long expected_pos = filesize + completed_pos;
				InputStream inStream = conn.getInputStream();
				RandomAccessFile outStream = null;
				try {
					// Opens without truncating and seeks to the offset, so the earlier bytes of a
					// partial file are kept and new data goes after them.
					outStream = new RandomAccessFile(path, "rw");
					outStream.seek(completed_pos);
					byte[] buffer = new byte[1024 * 10];
					int len;

					while ((len = inStream.read(buffer, 0, 1024 * 10)) > 0) {
						outStream.write(buffer, 0, len);
						completed_pos += len;
						if (observer != null)
							observer.onPositionChanged(completed_pos);
						if (isCancelled()) {
							if (observer != null)
								observer.onStop();
							break;
						}
					}
				} finally {
					if (outStream != null)
						outStream.close();
					inStream.close();
				}

				// A stream that ends early without cancellation is a failure; the partial file and
				// the last saved offset remain for a later resume.
				if (!isCancelled() && completed_pos != expected_pos) {
					AppLog.debug(tag, "download soft: incomplete, received = "
							+ completed_pos + ", expected = " + expected_pos);
					if (observer != null)
						observer.onIndexChanged(0);
					return false;
				}

				// onPlay marks the file complete in preferences so the next prepareCache can skip
				// the download.
				if (observer != null && !isCancelled())
					observer.onPlay();

				return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (observer != null)
					observer.onIndexChanged(0);
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				if (observer != null)
					observer.onIndexChanged(0);
				return false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			AppLog.debug(tag, "UPdateTask: onPreExecute");
			showProgressNotification(0);
		}

		@Override
		protected void onCancelled() {
			// Drops the URL so a later startDownload can begin it again.
			synchronized (tasks) {
				tasks.remove(url);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			AppLog.debug(tag, "UPdateTask: doInBackground");

			if (!prepareCache()) {
				AppLog.debug(tag, "getCacheInfo failed");
				return false;
			}

			// An already complete file publishes 100% and reports success without any network
			// request.
			if (!needDownload) {
				publishProgress(100, 100);
				AppLog.debug(tag, "已经下载完毕，不需要下载了");
				return true;
			}

			AppLog.debug(tag, "准备开始下载");
			return downloadFile(url, cachePath, currentLength, this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[1] is the percentage; values[0] is the fixed maximum 100 passed by every
			// publishProgress call here.
			if (!isCancelled()) {
				AppLog.debug(tag, "onProgressUpdate: progress = " + values[1]);
				if (progressNotification != null) {
					progressNotification.contentView.setProgressBar(
							R.id.down_progress_bar, 100, values[1], false);
					notificationManager.notify(progressNotifyId + taskId,
							progressNotification);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDownloadFinished(result);
		}

		/**
		 * Removes the progress notification first, then acts on the result; the map entry is
		 * removed last under the same lock.
		 */
		protected void onDownloadFinished(Boolean success) {
			synchronized (tasks) {
				notificationManager.cancel(progressNotifyId + taskId);
				if (!success) {
					Intent intent = new Intent(context, context.getClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("update_fail", "yes");
					PendingIntent contentIntent = PendingIntent.getActivity(
							context, 0, intent, 0);
					failNotification = new Notification(R.drawable.melnodex_icon,
							"下载失败", System.currentTimeMillis());
					failNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					failNotification.setLatestEventInfo(context, title, title
							+ "下载失败，请稍后再试", contentIntent);
					notificationManager.notify(failNotifyId + taskId,
							failNotification);

				} else if (installMode == InstallMode.none) {

					// Installs unless the server config value is the string false in any letter
					// case; a missing value also installs.
					String installImmediatelyFlag = ServerConfig.getInstance()
							.getString("ad_install_immediately");
					if (installImmediatelyFlag == null
							|| !installImmediatelyFlag.equalsIgnoreCase("false")) {
						DeviceInfo.installApk(cachePath);

					} else {
						showInstallNotification();
					}

				} else if (installMode == InstallMode.immediatelly) {

					DeviceInfo.installApk(cachePath);

				} else if (installMode == InstallMode.notifybar) {

					// The broadcast reaches only receivers holding the given permission and
					// carries the cached file path and the title.
					if (sendInstallBroadcast) {
						Intent intent = new Intent();
						intent.setAction("install_apk_from_start_ad");
						intent.putExtra("PackagePath", cachePath);
						intent.putExtra("PackageName", title);

						if (null != context) {
							context.sendBroadcast(intent, RingToneMelnodexActivity.INSTALL_PERMISSION);
							AppLog.debug(tag, "send broadcast");
						}
					}

					showInstallNotification();
				}
				tasks.remove(url);
			}
		}

		private void showInstallNotification() {
			// A view intent on the cached file with the package-archive MIME type, so tapping the
			// notification opens the system package installer.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent
					.setDataAndType(Uri.fromFile(new File(cachePath)),
							"application/vnd.android.package-archive");
			intent.putExtra("down_finish", "yes");
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			finishNotification = new Notification(R.drawable.melnodex_icon,
					"下载完毕", System.currentTimeMillis());
			finishNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			finishNotification.setLatestEventInfo(context, title, title
					+ "下载完成，点击安装", contentIntent);

			notificationManager.notify(finishNotifyId + taskId,
					finishNotification);
		}

		@Override
		public void onIndexChanged(int index) {
		}

		@Override
		public void onPlay() {
			// Stores the total as the current count, which marks the download complete for
			// prepareCache.
			PreferenceUtil.putLong(context, cacheName + ":current",
					totalLength);
			publishProgress(100, 100);
		}

		@Override
		public void onPositionChanged(long position) {
			currentLength = position;
			// Truncated percentage of the known total: 512000 of 2048000 bytes gives 25. The
			// offset is saved only when the percentage changes to a non-zero multiple of 5, so a
			// resume restarts from the last such point.
			int progress = (int) (currentLength * 100f / totalLength);
			if (lastPercent != progress) {
				publishProgress(100, progress);
				if (progress > 0 && progress % 5 == 0) {
					PreferenceUtil.putLong(context,
							cacheName + ":current", position);
				}
				lastPercent = progress;
			}
		}

		@Override
		public void onSeekTo(long length) {
			// Persists the length on every call; a changed total also resets the in-memory count.
			PreferenceUtil.putLong(context, cacheName + ":total", length);
			if (totalLength != length) {
				totalLength = length;
				currentLength = 0;
			}
		}

		@Override
		public void onStop() {
		}
	};
}
