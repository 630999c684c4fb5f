/*
 * Downloads an APK from a URL carried by a start intent and launches the system installer for it.
 * onStart passes the URL to downloadFile, which runs a DownloadTask on an AsyncTask; the task
 * reports its start, progress and outcome to a listener, by default mDefaultDownload. That
 * listener broadcasts start, progress and completion intents and retries failed downloads after a
 * delay through mHandler. After success it polls until KShareApplication reports the app
 * installed, then opens the app's welcome activity. The static isDonwloading flag rejects a new
 * download while one is running.
 */
package cn.symetix.aichang.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.utils.CommonUtil;
import cn.symetix.aichang.utils.FileUtils;
import cn.symetix.aichang.utils.Toaster;
import cn.symetix.aichang.utils.ULog;

import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.LibCheckRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DownloadService extends Service {
	/**
	 * Static, so it is shared by every caller. downloadFile sets it after starting a task, and
	 * onError and onDownloaded clear it.
	 */
	public static boolean isDonwloading = false;
	/**
	 * 下载起始广播 cn.symetix.aichang.startdownload
	 */
	public static final String ACTION_START_DOWNLOAD = "cn.symetix.aichang.startdownload";
	/**
	 * 下载进度广播 cn.symetix.aichang.downloadprogress
	 */
	public static final String ACTION_DWNLOAD_PROGRESS = "cn.symetix.aichang.downloadprogress";
	/**
	 * 下载完成广播 cn.symetix.aichang.downloadcomplite
	 */
	public static final String ACTOIN_DWNLOAD_COMP = "cn.symetix.aichang.downloadcomplite";
	private static final String DTAG = "ACDownload";
	private String downloadurl = null;
	public static final String DOWNLOAD_URL = "aichang_apk";
	public static final String ACTION_ADD_TO_DOWNLOAD = "com.garretra.kshare.action.add_to_download";
	/**
	 * Every download and retry from onStart writes here, and onDownloaded always installs from
	 * this path rather than the fileName it receives.
	 */
	public static final String AC_APK = CommonUtil.getDownloadDir() + "aichang.apk";
	
	public static String mFrom = "";
	public static final String F_ZHIBO = "zhibo";
	public static final String F_JINGXUAN = "jingxuan";
	public static final String F_HANMAI = "hanmai";
	
	/**
	 * Carries the 5 s retry delay and the 2 s install polling; onDestroy drops any of these still
	 * pending.
	 */
	private Handler mHandler = new Handler() {
		 
	};
	/**
	 * Last progress value passed through onProgressUpdate; onPreExecute resets it to 0 when a task
	 * starts.
	 */
	public static int mProgress = 0; 
	
	@Override
	public void onCreate() {
		super.onCreate();
		ULog.i("KShareApplication", "DownloadService.onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			return;
		}
		String intentAction = intent.getAction(); 
		Log.i("KShareApplication", "DownloadService.onStart - " + intentAction);
		if(TextUtils.isEmpty(intentAction)) {
			return ;
		}else {
			// Any other action is ignored. retryCount is reset so that each fresh request gets the
			// full MAX_RETRIES budget.
			if(intentAction.equals(ACTION_ADD_TO_DOWNLOAD)) {
				final String downloadurl = intent.getStringExtra(DOWNLOAD_URL);
				retryCount = 0;
				try {
					downloadFile(downloadurl,AC_APK,null);
				} catch (Exception ex) {
				}
			} 
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this, a pending retry or install poll would still run after the service is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		Log.i("KShareApplication", "DownloadService.onDestroy");
	}
	
	private int installcount = 0;
	/**
	 * True while a retry is scheduled, so a second error inside the 5 s window cannot queue
	 * another retry.
	 */
	private boolean isErrorWaiting = false;
	/** Retries after a failed download; a download that still fails after this many is given up. */
	private static final int MAX_RETRIES = 3;
	private int retryCount = 0;
	
	private KShareApplication.DownloadListener mDefaultDownload = new KShareApplication.DownloadListener() {

		MyDialogFragment dialog = null;

		@Override
		public void onStart() {
			ULog.d(DTAG,"onStart");
			Toaster.showLongToast("开始下载安装包......");
			Intent i = new Intent(ACTION_START_DOWNLOAD);
			sendBroadcast(i);
		}

		// Only exact multiples of 5 are broadcast, each once in a row. For example, reads giving
		// 45, 47, 50, 50 send 45 and 50. A jump from 49 to 51 sends nothing for that step.
		private int lastReportedProgress = -1;
		@Override
		public void onLoading(int progress) {	
			if (progress%5 == 0){
				if ( lastReportedProgress == progress){
					return;
				}
				
				Intent i = new Intent(ACTION_DWNLOAD_PROGRESS);
				i.putExtra(ACTION_DWNLOAD_PROGRESS, progress);
				sendBroadcast(i);
				ULog.d(DTAG,"broadcast: " + progress);				
				
				lastReportedProgress = progress;
			}
		}

		@Override
		public void onError(String error) {
			ULog.d(DTAG,"error: " + error);
			// Cleared before the retry is scheduled, because downloadFile refuses to start while
			// this flag is set.
			isDonwloading = false;
			new LibCheckRequest().reportError(error);
			// The first attempt plus at most three retries gives four attempts in all. After that
			// the error is only logged and reported.
			if (!isErrorWaiting && retryCount < MAX_RETRIES) {
				Toaster.showLongToast("网络异常，重新下载");
				retryCount++;
				isErrorWaiting = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isErrorWaiting = false;
						// Reuses the service field downloadurl, which holds the URL from the most
						// recent downloadFile call.
						downloadFile(downloadurl, AC_APK, null);
					}
				}, 5000);
			}
		}

		@Override
		public void onDownloaded(String fileName) {
			ULog.d(DTAG,"save file: " + fileName);
			Intent i = new Intent(ACTOIN_DWNLOAD_COMP);
			sendBroadcast(i);
			
			isDonwloading = false; 
			Toaster.showLongToast("下载安装包完成，请安装。");
			
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setDataAndType(Uri.fromFile(new File(AC_APK)), "application/vnd.android.package-archive");
			startActivity(install);
			
			PackageInfo info = null;
			// Reports "ok" to LibCheckRequest only if the saved file parses as a package archive.
			info = getPackageManager().getPackageArchiveInfo(AC_APK,
					PackageManager.GET_ACTIVITIES);
			
			new LibCheckRequest().callInstallWithInfo("install", info == null ? "error" : "ok");
			
			sendBroadcast(new Intent("com.symetix.sdk.finishroom"));
			// The install result is not known here, so polling waits until the package shows up as
			// installed.
			startEntryAcTask();
		}
	};
	
	/**
	 * Runs on the caller's thread and returns at once. The work happens in DownloadTask, and a
	 * null listener falls back to mDefaultDownload.
	 */
	public void downloadFile(String url,String fileName,KShareApplication.DownloadListener listener) {	 
		if (isDonwloading){
			Toaster.showLongToast("已经开始下载了......");
			return;
		}
		downloadurl = url;
		ULog.d(DTAG,"url: " + url);
		if (listener == null){
			listener = mDefaultDownload;
		}
		new DownloadTask(fileName, url, listener, false).execute();
		isDonwloading = true;
	}

	private class DownloadTask extends AsyncTask<Void, Integer, String> {

		private String mSave = "";
		private String mUrl = "";
		private String mTmpFile = "";
		private String mZipFile = "";
		private boolean isGzip = false;
		private KShareApplication.DownloadListener mListener = null;

		public DownloadTask(String filename, String url,
				KShareApplication.DownloadListener listener, boolean isGzip) {
			mSave = filename;
			mUrl = url;
			mListener = listener;
			this.isGzip = isGzip;
			mZipFile = filename + ".z";
		}

		@Override
		protected String doInBackground(Void... params) {
			InputStream input = null;
			RandomAccessFile output = null;
			HttpURLConnection connection = null;

			try {
				URL url = null;
				// Bytes are written to this temporary file first and moved to mSave only after the
				// whole stream has been read.
				File tmp = new File(mSave + ".tmp");
				url = new URL(mUrl);

				tmp.deleteOnExit();
				String savePath = "";
				// If a file already at mSave parses as a package with the expected name, the task
				// publishes 90, then 100 after 1.5 s, and returns success without any network
				// access.
				if (new File(savePath = mSave).exists()) {
					// 已存在有效的安装包则直接使用，检查失败时重新下载
					try {
						PackageManager pm = getPackageManager();
						int hashCode=new File(savePath).hashCode();
						PackageInfo info = null;
						info = pm.getPackageArchiveInfo(savePath,
								PackageManager.GET_ACTIVITIES);
						if (info != null && info.packageName.equals("cn.symetix.aichang")) {
							publishProgress(90);
							Thread.sleep(1500);
							publishProgress(100);
							return null;
						}
					} catch (Exception ignored) {
					}
				}
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// Both 200 and 206 are accepted; any other code becomes the error string.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) { // 4xx&5xx:error
															// codes
					if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						return "Server returned HTTP "
								+ connection.getResponseCode() + " "
								+ connection.getResponseMessage();
					}
				}
				long totalSize = 0;
				// getContentLength returns -1 when the length is unknown. totalSize then stays
				// negative and no progress is published during the loop.
				totalSize += connection.getContentLength();
				input = connection.getInputStream();
				// 如果是Gzip格式,下载后解压
				if (isGzip) {
					output = new RandomAccessFile(tmp, "rw");
				} else {
					output = new RandomAccessFile(tmp, "rw");
				}
 
				byte[] data = new byte[4096];
				long total = 0;
				int count = 0;

				output.seek(total);
				totalSize += total;
				int progress = 0;
				while ((count = input.read(data)) != -1) {
					if (isCancelled()) {
						input.close();
						return null;
					}

					total += count;
					if (totalSize > 0) {
						// The arithmetic is done in long so large files cannot overflow. For
						// example, 1,048,576 of 4,194,304 bytes gives 25.
						progress = (int) (total * 100l / totalSize);
						publishProgress(progress);
					}
					output.write(data, 0, count);
				}
				// For gzip, the temporary file is closed and then decompressed into mSave through
				// FileUtils.
				if (isGzip) {
					output.close();
					InputStream ipStream = new FileInputStream(tmp);
					ipStream = new GZIPInputStream(ipStream);
					FileUtils.streamToFile(mSave, ipStream, false);
				} else
					tmp.renameTo(new File(mSave));
			} catch (Exception e) {
				// The exception text becomes the error passed to onError, which triggers a retry.
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means success, including the case where an existing file was reused.
			if (result == null) {
				if (mListener != null)
					mListener.onDownloaded(mSave);
			} else {
				if (mListener != null)
					mListener.onError(result);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(mListener != null)
				mListener.onLoading(values[0]);
			// The value is stored after the listener runs, so anything reading mProgress sees the
			// latest published value.
			mProgress = values[0];
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mListener != null)
				mListener.onStart();
			mProgress = 0;
		}
	}
	
	/**
	 * Opens the welcome activity by explicit component with NEW_TASK, because the call comes from
	 * a service. It then records the step and broadcasts the same finishroom intent as
	 * onDownloaded.
	 */
	private void entryAc() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName("cn.symetix.aichang",
				"com.garretra.kshare.WelcomeActivity"));
		startActivity(intent);

		new LibCheckRequest().callInstallStep("startac");
		sendBroadcast(new Intent("com.symetix.sdk.finishroom"));
		Toaster.showLongToast(AppResources.Strings.entry_ac_toast);
	}
	

	/**
	 * The runnable re-posts itself every 2 s until hasInstallAc returns true. An ACException stops
	 * the polling for good.
	 */
	private void startEntryAcTask() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (KShareApplication.getInstance().hasInstallAc()) {
						entryAc();
					} else {
						mHandler.postDelayed(this, 2000);
					}
				} catch (ACException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
