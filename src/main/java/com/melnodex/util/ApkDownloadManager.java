package com.melnodex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;

import shared.base.net.download.DownloadListener;
import app.util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ApkDownloadManager {
	public enum InstallMode {
		none, immediatelly, notifybar
	}
	
	private Context context;
	private static ApkDownloadManager _instance;
	private int nextTaskId = 0;
	private boolean broadcastEnabled;
	private ApkDownloadManager(Context context) {
		this.context = context;
	}
	
	public static synchronized ApkDownloadManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new ApkDownloadManager(context);
		}
		return _instance;
	}

	private HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	
	public void download(String url, String taskName) {
		download(url, taskName, InstallMode.none, false);
	}
	
	public void download(String url, String taskName, InstallMode installMode, boolean broadcastEnable) {
		synchronized(tasks) {
			try {
				new URL(url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				return;
			}
			broadcastEnabled=broadcastEnable;
			if (!tasks.containsKey(url)) {
				DownloadTask task = new DownloadTask(url, taskName, nextTaskId,installMode);
				tasks.put(url, task);
				nextTaskId++;
				task.execute();
			}
		}
		return;
	}
	
	class DownloadTask extends AsyncTask<Void, Integer, Boolean> implements DownloadListener {
		private final String TAG = DownloadTask.class.getSimpleName();
		// 成员变量
		private String url;
		private String title;
		private boolean needDownload = false; // 标记是否需要下载，true: 需要下载; false: 不需要下载
		private InstallMode  installMode = InstallMode.none;
		private NotificationManager notificationManager = null;
		private Notification failNotification = null;
		private Notification installNotification = null;
		private Notification progressNotification = null;
		public long totalLength = -1;
		public long currentLength = 0;		// 已完成长度
		private String cacheName;
		private String cachePath;
		public int taskId = 0;

		// 构造函数
		public DownloadTask(String url, String title, int taskId, InstallMode installMode) {
			Logger.debug(TAG, "UpdateTask start!");
			this.url = url;
			this.title = title;
			this.taskId = taskId;
			this.installMode = installMode;
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		private void resetProgress() {
			totalLength = -1;
			PrefsUtil.putLong(context, cacheName + ":total", totalLength);
			currentLength = 0;
			PrefsUtil.putLong(context, cacheName + ":current", currentLength);
			FileDeleter.deleteFile(cachePath);
		}

		private boolean prepareCacheInfo() {
			cacheName = url.substring(url.lastIndexOf("/") + 1); // 获取url后半段文件名 
			cacheName = cacheName.toLowerCase(); 
			if (!cacheName.endsWith(".apk")) {
				Logger.debug(TAG, "url not end with apk, user url hash to cache");
				cacheName = url.hashCode() + ".apk";
			}
			Logger.debug(TAG, "mCacheName = " + cacheName);
			cachePath = BaseCache.getCacheDir() + cacheName; // 真正的缓存路径

			Logger.debug(TAG, "download soft: cachePath = " + cachePath);
			totalLength = PrefsUtil.getLong(context, cacheName + ":total", -1);
			currentLength = PrefsUtil.getLong(context, cacheName + ":current", 0);
			Logger.debug(TAG, "download soft: totalLength = " + totalLength
					+ "; currentLength = " + currentLength);
			needDownload = true;

			// 检查完整性并确定需要下载数据的长度
			// 如果已经有这一轮缓存,则应该从缓存记录的位置继续下载
			// 如果文件大小不对或者出现上一问题,则需要是重新下载
			do {
				if (totalLength <= 0 || currentLength < 0) {
					break;
				}
				if (currentLength > totalLength) {
					currentLength = 0;
					totalLength = -1;
					resetProgress();
					break;
				}

				File file = new File(cachePath);
				if (file.exists() && file.canWrite() && file.isFile()) {
					if (currentLength == totalLength) {
						long shouldBe = currentLength; // 本地文件大小应该和缓存大小是相同的
						if (file.length() == shouldBe) {
							// 已经下载完成了,不需要再下载了
							needDownload = false;
							break;
						}
					} else if (currentLength < totalLength) {
						// 从缓存记录的位置继续下载
						break;
					}
				}

				// 缓存信息无效,重新下载
				currentLength = 0;
				totalLength = -1;
				resetProgress();
			} while (false);

			return true;
		}
		
		
		private void showInstallNotification() {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(cachePath)),
					"application/vnd.android.package-archive");
			intent.putExtra("down_finish", "yes");
			PendingIntent pendingIntent = PendingIntent
					.getActivity(context, 0, intent, 0);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(title)
					.setContentText("下载失败，请稍后再试")
					.setTicker("下载完毕").setContentIntent(pendingIntent);
			installNotification = builder.build();
			installNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(taskId + 3922, installNotification);
		}
		
		private void showProgressNotification(int progress) {
			CharSequence tickerText = title;
			int icon = R.drawable.stat_sys_download;
			Context context = ApkDownloadManager.this.context;
			Intent intent = new Intent(context, context.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			progressNotification = new Notification(icon, tickerText,
					System.currentTimeMillis());
			// 设置该更新点击后的默认启动界面
			
			Logger.debug(TAG, "package name: " + context.getPackageName());
			progressNotification.contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			// 指定Notification中显示的RemoteViews
			progressNotification.contentView = new RemoteViews(
					context.getPackageName(), R.layout.notification);
			progressNotification.contentView.setProgressBar(
					R.id.notification_progress_bar, 100, progress, false);
			progressNotification.contentView.setTextViewText(
					R.id.notification_update_title, "正在下载" + title);

			notificationManager.notify(taskId + 1922, progressNotification);

		}
		
		@Override
		protected void onPreExecute() {
			Logger.debug(TAG, "UPdateTask: onPreExecute");
			showProgressNotification(0);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Logger.debug(TAG, "UPdateTask: doInBackground");
			if (!prepareCacheInfo()) {
				Logger.debug(TAG, "getCacheInfo failed");
				return false;
			}
			if (!needDownload) {
				// 直接通知装载完毕并且要求安装
				publishProgress(100, 100);
				Logger.debug(TAG, "已经下载完毕，不需要下载了");
				return true;
			}
			Logger.debug(TAG, "准备开始下载");
			return downloadFile(url, cachePath, currentLength, this); // 将file写入本地
		}


		public boolean downloadFile(String urlString, String filePath,
				long start_pos, DownloadListener downProgListener) {
			   Logger.debug(TAG, "download soft: url = " + urlString);
			   Logger.debug(TAG, "download soft: path = " + filePath);
			   Logger.debug(TAG, "start_pos = " + start_pos);
			// 下载函数
			long filesize = 0;
			URL url;
			HttpURLConnection conn = null;
			try {
				url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				Logger.debug(TAG, "download soft: conn = " + conn.toString());
				// 设置下载的起始位置
				conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-");
				conn.connect();

				Logger.debug(TAG, "download soft: connect finished!");

				filesize = conn.getContentLength();
				if (filesize <= 0) {
					Logger.debug(TAG, "download soft: filesize Error! filesize= "
							+ filesize);
					if (downProgListener != null) {
						downProgListener.onError(0); // 错误类型的枚举
					}
					return false;
				}
				// 如果非断点续传，filesize是总的文件尺寸大小，否则是本次下载的临时文件大小
				// 此处检查服务器的文件长度是否和第一次下载时、服务器记录的文件尺寸一致，确保下载的是一个文件
				if (start_pos != 0 && this.totalLength > 0) {
					if (filesize + start_pos != this.totalLength) {
						Logger.debug(TAG,
								"Error! the URL filesize changed! filesize = "
										+ filesize + ", start = " + start_pos
										+ ", totalsize = " + this.totalLength);
						// 如果不一致，则不是一个文件，或者是已经更新了， 需要重新下到一个新的文件
						resetProgress();
						start_pos = 0;
						// 重新连接一次服务器
						conn.disconnect();

						conn = (HttpURLConnection) url.openConnection();
						Logger.debug(TAG,
								"download soft: conn = " + conn.toString());
						// 设置下载的起始位置
						conn.setRequestProperty("RANGE", "bytes=" + start_pos
								+ "-");
						conn.connect();

						Logger.debug(TAG, "download soft: connect finished!");
						// 再次获取文件大小
						filesize = conn.getContentLength();
						if (filesize <= 0) {
							Logger.debug(TAG,
									"download soft: filesize Error! filesize= "
											+ filesize);
							if (downProgListener != null) {
								downProgListener.onError(0); // 错误类型的枚举
							}
							return false;
						}
					}
				}
				// 通知调用者总的文件尺寸数量
				if (downProgListener != null) {
					downProgListener.onTotalSize(filesize + start_pos);
				}
				if (isCancelled()) {
					if (downProgListener != null) {
						downProgListener.onCancel();
					}
					return true;
				}

				Logger.debug(TAG, "download soft: filesize = " + filesize);

				long expected = filesize + start_pos;
				InputStream is = conn.getInputStream();
				RandomAccessFile fs = null;
				long current = start_pos;
				try {
					fs = new RandomAccessFile(filePath, "rw");
					fs.seek(start_pos);

					int BUFFER_LEN = 1024 * 10;
					byte buf[] = new byte[BUFFER_LEN];
					int cur_len = 0;
					while ((cur_len = is.read(buf, 0, BUFFER_LEN)) > 0) {
						fs.write(buf, 0, cur_len);
						current += cur_len;
						// 计算进度
						if (downProgListener != null) {
							downProgListener.onProgress(current);
						}
						if (isCancelled()) {
							if (downProgListener != null) {
								downProgListener.onCancel();
							}
							break;
						}
					}
				} finally {
					if (fs != null) {
						fs.close();
					}
					is.close();
				}
				if (!isCancelled() && current != expected) {
					Logger.debug(TAG, "download soft: incomplete, received = "
							+ current + ", expected = " + expected);
					if (downProgListener != null) {
						downProgListener.onError(0); // 错误类型的枚举
					}
					return false;
				}
				if (downProgListener != null && !isCancelled()) {
					downProgListener.onFinish();
				}
				return true;
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				if (downProgListener != null) {
					downProgListener.onError(0); // 错误类型的枚举
				}
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				if (downProgListener != null) {
					downProgListener.onError(0); // 错误类型的枚举
				}
				return false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

	
		// 下载任务结束时被执行
		protected void onPostExecute(Boolean result) {
			synchronized (tasks) {
				notificationManager.cancel(taskId+1922);
				if (result == false) {
					Intent intent = new Intent(context, context.getClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("update_fail", "yes");
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, intent, 0);

					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context)
							.setSmallIcon(R.drawable.icon)
							.setContentTitle(title)
							.setContentText("下载失败，请稍后再试")
							.setTicker("下载失败").setContentIntent(pendingIntent);
					failNotification = builder.build();
					failNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(taskId + 2922, failNotification);
				} else {
					if (installMode == InstallMode.none) {						
						String ad_install_immediately = ServerConfig
								.getInstance().getString(
										"ad_install_immediately");
						if (ad_install_immediately == null) {
							ad_install_immediately = "true";
						}

						if (ad_install_immediately
								.equalsIgnoreCase("false")) {
							showInstallNotification();
						} else {
							DeviceInfo.installApk(cachePath);
						}
					} else if (installMode == InstallMode.immediatelly) {
						DeviceInfo.installApk(cachePath);
					} else if (installMode == InstallMode.notifybar) {
						if (broadcastEnabled) {
							Intent intent = new Intent(); 
							intent.setAction("install_apk_from_start_ad");
							intent.putExtra("PackagePath", cachePath);
							intent.putExtra("PackageName", title);
							if (context != null) {
								context.sendBroadcast(intent, RingToneMelnodexActivity.INSTALL_PERMISSION);
								Logger.debug(TAG, "send broadcast");
							}
						}
						showInstallNotification();						
					}
				}
				tasks.remove(url);		
			}
		}

		// 当有新的进度时被执行
		protected void onProgressUpdate(Integer... values) {
			if (isCancelled()) {
				return;
			}
			Logger.debug(TAG, "onProgressUpdate: progress = " + values[1]);
			if (progressNotification != null) {
				progressNotification.contentView.setProgressBar(
						R.id.notification_progress_bar, 100, values[1], false);
				notificationManager.notify(taskId + 1922, progressNotification);
			}
		}

		// 当任务被取消时被执行
		protected void onCancelled() {
			synchronized (tasks) {
				tasks.remove(url);
			}
		}

		@Override
		public void onProgress(long currentDownloadSize) {
			currentLength = currentDownloadSize;
			int percent = (int) (currentDownloadSize * 100.0f / totalLength);
			// 当前百分比相等时就不用显示更新进度.
			if (lastPercent == percent)
				return;
			publishProgress(100, percent);
			// 每完成5%记录一次.
			int offset = 5;
			if (percent > 0 && (percent % offset) == 0) {
				PrefsUtil.putLong(context, cacheName + ":current", currentDownloadSize);
			}
			lastPercent = percent;
		}

		private int lastPercent;

		@Override
		public void onFinish() {
			// 下载完毕,已完成长度记为总长度.
			PrefsUtil.putLong(context, cacheName + ":current", totalLength);
			publishProgress(100, 100);
		}

		@Override
		public void onError(int errCode) {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onTotalSize(long totalDownloadSize) {
			PrefsUtil.putLong(context, cacheName + ":total", totalDownloadSize);
			if (totalLength == totalDownloadSize) {
				// total不变时,当前进度不变
			} else {
				// total改变了,从0重新开始
				totalLength = totalDownloadSize;
				currentLength = 0;
			}
		}
	};
}
