/*
 * Clears the image caches the user checked on a background thread, while a non-cancelable dialog
 * shows the current step and a toast marks the end. clearSelectedCaches walks the checkbox array
 * in index order and publishes each checked index, which showClearProgress turns into dialog text;
 * onPostExecute closes the dialog.
 */
package com.soldaren.wallpaper.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class CacheClearTask extends AsyncTask<Void, Integer, Boolean> {
	/**
	 * Index order here is shared with the selected array and with the cases in showClearProgress,
	 * so reordering one means reordering all three.
	 */
	public static final String[] cacheLabels = {
		"缩略图和临时图片",
		"自动更换壁纸缓存",
		"每日启动画面",
		"分享图片",
		"收藏图片"
	};

	/**
	 * Must hold at least five entries: clearSelectedCaches reads indexes 0 to 4, and a shorter
	 * array throws on the background thread.
	 */
	private boolean[] selected = null;
	
	private Context context = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * @param selected 指示哪些条被选中
	 */
	public CacheClearTask(Context context, boolean[] selected){
		this.selected = selected;
		this.context = context;
	}

	@Override
	protected void onPreExecute(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setTitle("清理缓存");
        progressDialog.setMessage("准备中...");
        progressDialog.show();
	}
	
	@Override
	protected void onPostExecute(Boolean result){
		showClearResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer[] item){
		showClearProgress(item);
	}

	@Override
	protected void onCancelled(){
		
	}

	@Override
	protected Boolean doInBackground(Void... params){
		return clearSelectedCaches(params);
	}

	protected Boolean clearSelectedCaches(Void... params){
		String path = null; 

    	if(selected[0]){
    		publishProgress(0);
        	ImageLoader.getInstance().clearDiskCache();
    	}

    	if(selected[1]){
    		publishProgress(1);
    	}

    	if(selected[2]){
    		publishProgress(2);
    	}
    	
    	if(selected[3]){
    		publishProgress(3);
			// The folder name is appended directly, so getSoftDir must end with a separator.
			path = AppUtils.getSoftDir() + "share/";
			FileUtils2.deleteRecursively(new File(path));
    	}
    	
    	if(selected[4]){
    		publishProgress(4);
			path = AppUtils.getSoftDir() + "favorate/";
			FileUtils2.deleteRecursively(new File(path));
    	}
        
		return true;
	}

	protected void showClearResult(Boolean result){
		progressDialog.dismiss();

    	Toast.makeText(context,
    			"缓存清理已完成。",
    			Toast.LENGTH_SHORT).show();		
	}

	protected void showClearProgress(Integer[] item){
		// Any index outside 0 to 4 leaves the previous message on screen.
		switch(item[0]){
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
		}
	}
}
