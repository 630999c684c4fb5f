/*
 * Applies a bitmap as the wallpaper off the UI thread. onPreExecute shows a non-cancelable
 * progress dialog with message; doInBackground calls cacheToFavorite, then AppUtils.setWallpaper,
 * and recycles the bitmap. onPostExecute dismisses the dialog, stores wallpaperId through
 * WallpaperDatabase.setResourceId on success, and shows a toast for either outcome. Callers must
 * set the public fields before execute and pass the Bitmap as the first execute argument.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.utils.AppUtils;

/**
 * 异步设置壁纸任务
 * <p/>
 * 注意，此任务必须在FullScreenPicActivity活动中使用
 */
final class SetWallpaperTask extends AsyncTask
{
    public String message;
    /**
     * -1 is the default when the caller sets no id, and it is then the value setResourceId
     * receives on success.
     */
    public int wallpaperId = -1;
    public UserWallpaper wallpaperInfo;
    /**
     * Passed straight to AppUtils.setWallpaper together with the bitmap.
     */
    public boolean keepRatio = true;
    private AlertDialog progressDialog;
    private FullScreenPicActivity activity;

    SetWallpaperTask(FullScreenPicActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        // The varargs array may be a Bitmap[] or an Object[] holding the bitmap, so only the
        // element is cast.
        Object[] bmp = params;
        activity.cacheToFavorite(wallpaperInfo);
        Boolean ret = false;
        if (bmp != null && bmp[0] != null)
        {
            Bitmap bmpScr = (Bitmap) bmp[0];
            if (AppUtils.setWallpaper(bmpScr, keepRatio))
            {
                ret = true;
            }
            // The bitmap is recycled whether setting succeeded or not, so callers must not use it
            // after execute.
            activity.recycleBitmap(bmpScr);
        }
        return ret;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean ret = (Boolean) result;
        // Dismissed before the result check so the dialog closes on both outcomes; it was created
        // in onPreExecute, which always runs before this method.
        progressDialog.dismiss();
        if (ret)
        {
            WallpaperDatabase db = WallpaperDatabase.getInstance();
            // The resource id is stored only when setting succeeded.
            db.setResourceId(wallpaperId);
            Toast.makeText(activity, "设置壁纸成功。", Toast.LENGTH_SHORT)
                    .show();
        }
        else
        {
            Toast.makeText(activity, "很抱歉，设置壁纸失败。", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected final void onPreExecute()
    {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }
}
