package com.melnodex.duonewslib.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.util.log.Logger;

/**
 * 系统下载完成(DownloadManager.ACTION_DOWNLOAD_COMPLETE)的接收者。
 * 新闻详情页里的下载交给系统的 DownloadManager 完成; 下载成功且是安装包时，打开系统的安装界面。
 * 由铃声主界面在 onCreate 中注册、onDestroy 中注销。
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadCompleteReceiver";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }

        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId < 0) {
            return;
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }

        int status = -1;
        String localUri = null;
        String mimeType = null;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    mimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                }
            } finally {
                cursor.close();
            }
        }

        Logger.debug(TAG, "download complete, id:" + downloadId + ", status:" + status + ", file:" + localUri + ", type:" + mimeType);
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            return;
        }

        // 只处理安装包: 类型为apk, 或文件名以.apk结尾
        boolean isApk = APK_MIME_TYPE.equals(mimeType)
                || (localUri != null && localUri.toLowerCase().endsWith(".apk"));
        if (!isApk) {
            return;
        }

        Uri fileUri = downloadManager.getUriForDownloadedFile(downloadId);
        if (fileUri == null) {
            return;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(fileUri, APK_MIME_TYPE);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(installIntent);
        } catch (Exception e) {
            Logger.error(TAG, "can not open installer: " + e.getMessage());
        }
    }
}
