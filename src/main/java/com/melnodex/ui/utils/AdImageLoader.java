/*
 * Loads an ad image as a Drawable, from a cached file when one decodes and otherwise from the
 * network. On a cache hit, loadAdImage returns the drawable at once. On a miss it returns null,
 * downloads on a new thread, and passes the result (possibly null) to the listener through a
 * Handler. downloadImage saves the bytes under the cache path, so a later call for the same url
 * can hit.
 */
package com.melnodex.ui.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.log.FileLog;
import com.melnodex.util.BaseCache;
import com.melnodex.util.Base64;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AdImageLoader{
	private static final String TAG = AdImageLoader.class.getSimpleName();

	public interface OnImageLoadedListener{
		public void onImageLoaded(Drawable drawable, String url);
	}
	
	public static Drawable loadAdImage(final String url, final OnImageLoadedListener listener){
		String format = url.substring(url.lastIndexOf('.')).toLowerCase();
		if(format.indexOf('/') >= 0){
			format = "";
		}
		
		String cachePath = BaseCache.getCacheDir();
		AppLog.debug(TAG, "Cache Path = " + cachePath);
		if(cachePath.length() != 0){
			// Each url maps to one file, named by its Base64 form plus the extension.
			String fileName = Base64.encodeString(url, "UTF-8", "mobile");
			cachePath += fileName + format;
			AppLog.debug(TAG, url);
			AppLog.debug(TAG, cachePath);
			File cacheFile = new File(cachePath);
			if(cacheFile != null && cacheFile.exists() && cacheFile.canRead()) { // cache url image exist
				AppLog.debug(TAG, "Cache File Exist!");
				Drawable drawable = Drawable.createFromPath(cachePath);
				if(drawable == null){
					logError("Load AdImage from cache Failed! cachePath = " + cachePath + "; url = " + url);
					// A cached file that fails to decode is deleted, and the method falls through
					// to a fresh download.
					cacheFile.delete();
		    	} else {
					return drawable; 
				}
			}
		}
		
		final String savePath = cachePath;
		// A Handler built without a Looper argument binds to the calling thread's Looper. So this
		// must be called on a thread that has one, and the listener runs on that thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				listener.onImageLoaded((Drawable) msg.obj, url);
			}
		};
		new Thread(){
			@Override
			public void run() {
				Drawable drawable = downloadImage(url, savePath);
				AppLog.debug(TAG, "drawable = " + drawable);
				Message msg = handler.obtainMessage(0, drawable);
				handler.sendMessage(msg);
			}
		}.start();
		return null;
	}
	
	public static Drawable downloadImage(String url, String savePath) {
		Drawable drawable = null;
		boolean exceptionCaught = false;

		AppLog.debug(TAG + ":loadImageFromUrl", "savePath = " + savePath);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URL imageUrl = new URL(url);
			in = (InputStream) imageUrl.getContent();
			
			// An empty savePath means there is no cache dir, so the stream is decoded directly.
			// Otherwise the bytes are written to the file first and decoded from there.
			if(savePath.length() > 0){
				byte[] data = StreamUtils.readAll(in);
				AppLog.debug(TAG + ":loadImageFromUrl", savePath);
				out = new FileOutputStream(savePath);
				out.write(data);
				out.close();	
				drawable = Drawable.createFromPath(savePath);
			} else {
				drawable = Drawable.createFromStream(in, null);
			}
			if(in != null){
				in.close();
			}
		} catch (Exception e) {
			logError("Load AdImage from network failed, Exception caught! url = " + url + "; path = " + savePath + "\n" + FileLog.stackTraceOf(e));
			exceptionCaught = true;
		} finally {
			FileUtils2.closeQuietly(out);
			FileUtils2.closeQuietly(in);
		}
		
		// A null drawable with no exception means the bytes arrived but did not decode.
		if (drawable == null && exceptionCaught == false) { 
			logError("Load AdImage from network failed, da = 0! url = " + url + "; path = " + savePath);
		}
		return drawable;
	}
	
	private static void logError(String errLog){
	}
}
