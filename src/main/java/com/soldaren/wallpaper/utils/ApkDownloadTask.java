/*
 * Downloads an installer package from the URL passed to execute into a fixed file under
 * AppUtil.getSoftDir(), and shows percent progress in a text view inside a dialog supplied by the
 * caller. The caller must set the public context and progressDialog fields before calling execute,
 * because onPreExecute looks up the text view in that dialog. If the download completes, the
 * dialog is dismissed and the system installer is started on the file; otherwise a failure toast
 * is shown.
 */
package com.soldaren.wallpaper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.wallpaper.kernel.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask<String, Integer, Boolean>  {
	private static final String TAG = ApkDownloadTask.class.getSimpleName();
	public  Context context;
	public  AlertDialog progressDialog;
	private String apkPath;
	private TextView statusText;
	
	public ApkDownloadTask() {
		this.apkPath = AppUtil.getSoftDir() + "WallpaperApp.apk";
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// A null argument array or a null first URL returns false without any network access.
		if (params == null || params[0] == null) {
			return false;
		}
		try {
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
			AppLog.logDebug(TAG, "download soft: conn = " + conn.toString());
			conn.connect();
			AppLog.logDebug(TAG, "download soft: connect finished!");
			// Both 200 and 206 are accepted. Any other code is logged and falls through to return
			// false.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				AppLog.logDebug(TAG, "download soft: filesize Error! response code = " + conn.getResponseCode());
			} else {
            	int filesize = conn.getContentLength();
            	// A length of zero or less, as when the server sends no Content-Length, also ends
            	// in false.
            	if (filesize <= 0) {
    				AppLog.logDebug(TAG, "download soft: filesize Error! filesize= " + filesize);
            	} else {
            	    AppLog.logDebug(TAG, "download soft: filesize = " + filesize);
            		try (InputStream inputStream = conn.getInputStream();
            				RandomAccessFile apkFile = new RandomAccessFile(this.apkPath, "rw")) {
            		int size = 0;
            		int len = 0;
            		byte[] buf = new byte[10240];
            		// Sizes the file to the expected length and writes from offset 0, so a longer
            		// old file at the same path is cut down.
            		apkFile.setLength(filesize);
            		apkFile.seek(0);
            		while ((size = inputStream.read(buf, 0, buf.length)) > 0) {
            			apkFile.write(buf, 0, size);
            			len += size;
            			// The 100L makes the product a long before the division. For example,
            			// 5,000,000 of 20,000,000 bytes gives 25. With int arithmetic, len * 100
            			// would overflow once len passed about 21 MB.
            			int progress = (int) (len * 100L / filesize);
            			this.publishProgress(progress);
            		}
            		// True only when the bytes read match the advertised length. A short stream
            		// returns false.
            		return len == filesize;
            		}
            	}
			}
			} finally {
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDownloadResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		statusText = (TextView) progressDialog.findViewById(AppUtil.getResourceIdByName(context.getPackageName(), "id", "install_wallpaper_app_text"));
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

	protected void onDownloadResult(Boolean result) {
		if (!result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "抱歉，下载安装包失败，请稍后再试。", Toast.LENGTH_LONG).show();
		} else {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Intent intent=new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(new File(this.apkPath)),"application/vnd.android.package-archive");
            context.startActivity(intent);
            // These references are cleared only on the success path, after the installer activity
            // has been started.
            progressDialog = null;
            statusText = null;
            context = null;
		}
	}
	
	protected void updateProgress(Integer... progress) {
		// Only the first value is shown, matching the single value passed to publishProgress.
		statusText.setText("正在下载安装包...(" + progress[0] + "%)");
	}
	
}
