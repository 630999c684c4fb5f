/*
 * Sets a bitmap as the system wallpaper on its own thread and reports the outcome to the helper's
 * handler: message 243 carrying position and imagePath after success, or 244 carrying imagePath
 * when the manager throws IOException.
 */
package com.soldaren.wallpaper.utils;

import android.graphics.Bitmap;
import android.os.Message;

import java.io.IOException;

final class WallpaperSetThread extends Thread
{
	private WallpaperHelper helper;  
	private Bitmap bitmap;
	private String imagePath;
	private int position;

	public WallpaperSetThread(WallpaperHelper helper, Bitmap bitmap, String path, int position)
	{
		super();
		this.helper = helper;
		this.bitmap = bitmap;
		imagePath = path;
		this.position = position;
	}

	@Override
	public final void run()
	{
		boolean result = true;

		try
		{
			// The desired size is suggested from the bitmap's own width and height before
			// setBitmap applies it.
			helper.wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());  
	        helper.wallpaperManager.setBitmap(bitmap);  
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}
		
		if (result)
		{
	        Message msg = helper.handler.obtainMessage(243, position, 0, imagePath);  
			helper.handler.sendMessage(msg);
		}
		else
		{
	        Message msg = helper.handler.obtainMessage(244, imagePath);  
			helper.handler.sendMessage(msg);			
		}
		
		if (bitmap != null)
		{
			bitmap = null;
		}
	}
}
