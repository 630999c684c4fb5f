/*
 * Downloads an APK update in the background with resume support, shows progress in a notification,
 * and installs the file on success. prepareDownloadState takes the file name from the URL and
 * restores the total and current byte counts from prefs keyed by that name. It checks them against
 * the cached file to choose a resume offset or skip the download. doInBackground passes that
 * offset to RingServerApi.downloadSoft with this task as listener. The listener callbacks save
 * progress and publish it. onPostExecute shows a failure notification or installs the file.
 */
package com.melnodex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import app.util.log.Logger;
import shared.base.net.download.DownloadListener;

import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;

import java.io.File;

public class UpdateTask extends AsyncTask<Void, Integer, Boolean> implements DownloadListener {
    private static final String TAG = UpdateTask.class.getSimpleName();
    private int lastProgress;
    private Context context;

    private String url;
    private String fileName;
    private String cachePath;

    private boolean needDownload = false;

    private NotificationManager notificationManager = null;
    private Notification finishedNotification = null;

    private Notification progressNotification = null;

    /**
     * -1 means the total size is not known yet.
     */
    public long totalLength = -1;
    public long currentLength = 0;
    /**
     * Shared by all instances and reset by every constructor. While true, no progress notification
     * is created and onPostExecute does nothing.
     */
    public static boolean cancelled = false;

    public UpdateTask(Context context, String url) {
        Logger.debug(TAG, "UpdateTask start!");
        this.context = context;
        cancelled = false;
        this.url = url;
        this.notificationManager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns false, which ends the task, unless the last URL segment, lowercased, ends in ".apk".
     * For example, ".../App.APK" becomes "app.apk" and is accepted.
     */
    private boolean prepareDownloadState(){
        int index = url.lastIndexOf("/") + 1;
        fileName = url.substring(index);
        fileName = fileName.toLowerCase();
        Logger.debug(TAG, "mCacheName = " + fileName);

        if(!fileName.endsWith(".apk"))
            return false;

        cachePath = BaseCache.getCacheDir() + fileName;
        Logger.debug(TAG, "download soft: cachePath = " + cachePath);
        totalLength = PrefsUtil.getLong(context, fileName + ":total", -1L);
        currentLength = PrefsUtil.getLong(context, fileName + ":current", 0L);
        Logger.debug(TAG, "download soft: totalLength = " + totalLength + "; currentLength = " + currentLength);

        needDownload = true;

        // A saved current value above the total resets both counts. The cached file's length must
        // equal the saved current value, or the download restarts at 0, and a match equal to the
        // total skips the download. For example, with a total of 5000 and current 3000, a
        // 3000-byte file resumes at 3000 and a 2800-byte file restarts at 0.
        if (totalLength > 0 && currentLength >= 0) {
            if (currentLength > totalLength) {
                currentLength = 0;
                totalLength = -1;
            } else {
                // 检查文件大小
                File file = new File(cachePath);
                if (file.exists() && file.canWrite() && file.isFile() &&
                        (file.length() == currentLength)) {
                    if (currentLength == totalLength)
                        needDownload = false;
                } else {
                    currentLength = 0;
                }
            }
        }

        return true;
    }

    /**
     * Notification id 1922 is shared with onProgressUpdate and with the cancel in onPostExecute.
     */
    private void showProgressNotification(int progress) {
        if (cancelled)
            return;

        Intent intent = new Intent(context, RingToneMelnodexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        progressNotification = new Notification(R.drawable.ring_icon,
                "RingBox", System.currentTimeMillis());

        // 设置显示内容
        Logger.debug(TAG, "package name: " + context.getPackageName());
        progressNotification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        progressNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_update_notification);
        progressNotification.contentView.setProgressBar(R.id.updateProgress, 100, progress, false);
        progressNotification.contentView.setTextViewText(R.id.updateText, "正在下载RingBox...");
        notificationManager.notify(1922, progressNotification);
    }

    @Override
    public void onProgress(long downSize) {
        this.currentLength = downSize;
        // Percent of the total, computed in float math; for example, 2500 of 10000 bytes gives 25.
        // Only a change in percent saves the position and publishes, which keeps pref writes and
        // notification updates to about one per percent.
        int progress = (int) (downSize * 100.0F / this.totalLength);
        if (progress == this.lastProgress)
            return;

        this.lastProgress = progress;
        Logger.debug(TAG, "onDownloadProgtess, downSize = " + downSize +
                ", totalSize = " + this.totalLength +
                ", progress = " + lastProgress);

        PrefsUtil.putLong(context, fileName + ":current", downSize);
        publishProgress(100, lastProgress);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish() {
        Logger.debug(TAG, "onDownloadFinish");
        // Saves current as the total, so the next prepareDownloadState sees a complete file and
        // skips the download.
        PrefsUtil.putLong(context, fileName + ":current", totalLength);
        publishProgress(100, 100);
    }

    @Override
    public void onTotalSize(long totalSize) {
        Logger.debug(TAG, "onDownloadStart, totalsize:" + totalSize);
        PrefsUtil.putLong(context, fileName + ":total", totalSize);
        // A total that differs from the restored one means the saved position no longer applies,
        // so current is reset to 0.
        if(this.totalLength != totalSize){
            this.totalLength = totalSize;
            this.currentLength = 0;
        }
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (!prepareDownloadState())
            return false;

        // An already complete file publishes 100 and returns true, so it is installed without
        // downloading again.
        if (!needDownload) {
            publishProgress(100, 100);
            return true;
        }

        return RingServerApi.downloadSoft(this.url, cachePath, currentLength, this);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (cancelled) return;

        // Id 1922 is the progress notification. A failure replaces it with an auto-cancelling
        // notification, id 1923, whose intent carries the "update_fail" extra.
        notificationManager.cancel(1922);
        if(!result){
            /* 下载出错 */
            Intent intent = new Intent(context, RingToneMelnodexActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("update_fail", "yes");

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, intent, 0);
            finishedNotification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ting_logo).setContentTitle("RingBox").setTicker("下载失败")
                    .setContentText("RingBox升级失败，请稍后再试").setContentIntent(pendingIntent).build();
            finishedNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(1923, finishedNotification);
            return;
        }

        DeviceInfo.installApk(cachePath);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[1] is the percent; values[0] is always 100.
        Logger.debug(TAG, "onProgressUpdate: progress = " + values[1]);
        // progressNotification stays null when the task was cancelled before onPreExecute, so no
        // updates are shown.
        if (progressNotification != null) {
            progressNotification.contentView.setProgressBar(R.id.updateProgress, 100, values[1], false);
            notificationManager.notify(1922, progressNotification);
        }
    }

    @Override
    protected void onPreExecute() {
        showProgressNotification(0);
    }
}
