/*
 * Base for file caches that decides whether a cached file is still fresh. Each instance names one
 * file, cacheKey, under the shared cacheDir. isExpired() compares that file's modification time
 * with a validity window given in hours. requestRefresh() makes the next isExpired() call report
 * expired exactly once.
 */
package com.soldaren.wallpaper.category;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;

import java.io.File;

abstract public class CacheBase {

	public static String cacheSubDir = "cache/";                           // 缓存文件的子目录
	/**
	 * Computed once when the class loads, so changing cacheSubDir afterwards does not move
	 * cacheDir.
	 */
	protected static String cacheDir = AppUtils.getSoftDir() + cacheSubDir;   // 缓存文件的目录

	protected String cacheKey = null;       // 缓存文件名
	private boolean forceRefresh = false;         // 标识是否需要强制刷新缓存

	public CacheBase() {}
	public CacheBase(String strCacheKey) {
		cacheKey = strCacheKey;
		new File(cacheDir).mkdirs(); // the subclasses write their files straight into it
	}

	// see if cache is expired; validPeriod is in hours
	public boolean isExpired(int validPeriod) {

		// One-shot: the flag is reset here, so only the first check after requestRefresh() is
		// forced.
		if (forceRefresh) {
			forceRefresh = false;
			return true;
		}

		File f = new File(cacheDir+cacheKey);
		long modTimeLong = f.lastModified();

		// File.lastModified() returns 0 when the file does not exist, so a missing cache counts as
		// expired.
		if(modTimeLong == 0L)
		{
			return true;
		}

		long curTimeLong = System.currentTimeMillis();
		long timeDiff = curTimeLong - modTimeLong;
		long timeDiffSec = timeDiff / 1000;

		// Splits the age for the log, so 3725 s prints as 1 hour, 2 minutes and 5 seconds.
		DDLog.info("MelnodexCache Base Class", "time since cached: "+ (timeDiffSec/3600) + "小时" + (timeDiffSec%3600)/60 + "分钟" + timeDiffSec%60 + "秒");

		// Converts the window to milliseconds, so validPeriod 24 gives 86,400,000 ms; an age
		// exactly equal to the window is still valid.
		if(timeDiff > validPeriod * 3600 * 1000L)
		{
			DDLog.info("MelnodexCache Base Class", "cache out of date.");
			return true;		
		}

		DDLog.info("MelnodexCache Base Class", "cache is valid. use cache.");
		return false;  
	}

	public void requestRefresh() {
		forceRefresh = true;
	}
}
