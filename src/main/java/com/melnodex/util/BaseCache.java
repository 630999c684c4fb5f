package com.melnodex.util;

import app.util.log.Logger;

import java.io.File;
import java.util.Calendar;

public abstract class BaseCache<T> {
	//缓存位置
	protected static String cacheDir = DirManager.getDir(2);
	//缓存名字
	protected String cacheName;

	/**
	 * A cache without a file name of its own; a subclass that uses it sets cacheName.
	 */
	protected BaseCache() {
	}

	public BaseCache(String cacheName) {
		this.cacheName = cacheName;
	}
	
	/**
	 * 获取缓存目录
	 */
	public static String getCacheDir() {
		return cacheDir;
	}

	/**
	 * 是否超过指定小时,查看缓存
	 * @return true 缓存超时,false 未超时
	 */
	public boolean isCacheExpired(int expiredHour) {
		//先检查是否存在CacheFile
		long lastModified;
		File file = new File(cacheDir + cacheName);
		lastModified = file.lastModified();
		if (lastModified == 0) {
			//Cache不存在，肯定也是超时
			return true;
		}
		long now = System.currentTimeMillis();
		long elapsed = now - lastModified;
		long seconds = elapsed / 1000;
		Logger.debug("AppCache Base Class", "time since cached: " + seconds / 3600 + "小时" + seconds % 3600 / 60 + "分钟" + seconds % 60 + "秒");
		if (elapsed > expiredHour * 3600 * 1000L) {
			Logger.debug("AppCache Base Class", "cache out of date.");
			//超时
			return true;
		}
		Logger.debug("AppCache Base Class", "cache is valid. use cache.");
		return false;
	}
	
	
	public boolean isOutdatedAt4am() {
		long lastModified = 0;
		File file = new File(cacheDir + cacheName);
		lastModified = file.lastModified();
		if (lastModified == 0) {
			//Cache不存在，肯定也是超时
			return true;
		}
		Calendar fileModify = Calendar.getInstance();		
		fileModify.setTimeInMillis(lastModified);
		Logger.debug("AppCache", "isCacheOutOfDate, last modified: " + fileModify.toString());
		
		long now = System.currentTimeMillis();
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeInMillis(now);
		Logger.debug("AppCache", "isCacheOutOfDate, current: " + currentTime.toString());
		
		int cur_hour = currentTime.get(Calendar.HOUR_OF_DAY);
		if (cur_hour < 4) {
			currentTime.add(Calendar.DAY_OF_MONTH, -1);
		}
		currentTime.set(Calendar.HOUR_OF_DAY, 4);
		currentTime.set(Calendar.MINUTE, 0);
		
		now = currentTime.getTimeInMillis();
		
		Logger.debug("AppCache", "isCacheOutOfDate, 4:00 of current day:" + currentTime.toString());
		
		if (lastModified < now) {
			return true;
		}
		
		return false;
	}
}
