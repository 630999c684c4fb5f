/*
 * Clears the chosen caches on a background thread while a non-cancelable progress dialog shows
 * which category is being cleared. The flag array is indexed like cleanItemNames. For each true
 * entry the task publishes that index, which updateProgressMessage turns into a message, and then
 * clears that category. When all entries are done, the dialog is dismissed and a toast is shown.
 */
package com.soldaren.wallpaper.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CacheCleanTask extends AsyncTask<Void, Integer, Boolean> {
	public static final String[] cleanItemNames = {"缩略图和临时图片", "自动更换壁纸缓存", "每日启动画面", "分享图片", "收藏图片"};
	/**
	 * Must hold at least five entries; entry i selects cleanItemNames[i].
	 */
	private boolean[] cleanFlags = null;
	private Context context = null;
	private ProgressDialog progressDialog = null;
	
	public CacheCleanTask(Context ctx, boolean[] flags)
	{
		cleanFlags = flags;
		context = ctx;
	}
	
    @Override
	protected void onPreExecute()
	{
    	progressDialog = new ProgressDialog(context);
    	progressDialog.setCancelable(false);
    	progressDialog.setIndeterminate(false);

    	progressDialog.setTitle("清理缓存");
		progressDialog.setMessage("准备中...");
		progressDialog.show();
    }
    
	@Override
    protected void onProgressUpdate(Integer... values) 
    {
        updateProgressMessage(values);
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
    	return doCleanup(params);
    }
    
    @Override
    protected void onPostExecute(Boolean result)
    {
    	onCleanFinished(result);
    }
    
    @Override
    protected void onCancelled()
    {
    }
    
    /**
     * Runs on the UI thread after the background work; the dialog exists because onPreExecute
     * created it.
     */
    protected void onCleanFinished(Boolean result)
    {
    	progressDialog.dismiss();
    	Toast.makeText(context, "缓存清理已完成。", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Indexes 1 and 2 only publish progress. Deletion happens only for 0, 3 and 4: the image
     * loader's disk cache, then the share and favorate folders under getSoftDir.
     */
    protected Boolean doCleanup(Void... params)
    {
    	if(cleanFlags[0])
		{
    		publishProgress(0);
			ImageLoader.getInstance().clearDiskCache();
		}
    	
		if(cleanFlags[1])
		{
			publishProgress(1);
		}
		
		if(cleanFlags[2])
		{
			publishProgress(2);
		}
		
		if(cleanFlags[3])
		{
			publishProgress(3);
			String dirStr = AppUtil.getSoftDir() + "share" + "/";
			FileUtils.deleteRecursively(new File(dirStr));
		}
		
		if(cleanFlags[4])
		{
			publishProgress(4);
			String dirStr = AppUtil.getSoftDir() + "favorate" + "/";
			FileUtils.deleteRecursively(new File(dirStr));
		}
		
		return true;
    }
    
    protected void updateProgressMessage(Integer...values)
    {
    	switch(values[0])
    	{
	    	case 0:
	    		progressDialog.setMessage("正在清理缩略图和临时图片...");
	    		break;
	    	case 1:
	    		progressDialog.setMessage("正在清理自动更换的壁纸...");
	    		break;
	    	case 2:
	    		progressDialog.setMessage("正在清理每日启动画面...");
	    		break;
	    	case 3:
	    		progressDialog.setMessage("正在清理分享图片...");
	    		break;
	    	case 4:
	    		progressDialog.setMessage("正在清理收藏图片...");
	    		break;
			default:
				break;
    	}
    }
}
