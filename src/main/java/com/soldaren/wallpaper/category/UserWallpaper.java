/*
 * Full wallpaper record, with one field for each column of WallpaperDatabase's user list table.
 * The no-argument constructor sets every string to empty and every number and flag to zero or
 * false.
 */
package com.soldaren.wallpaper.category;

public class UserWallpaper extends WallpaperBase {
	
	public int downCount;
	public String thumbUrl;
	public String url;
	
	public boolean isNew;
	public String localPath;
	
	public int width;
	public int height;
	public int category;

	public String tagWords;
	public int sizeInBytes;
	public boolean currentInUse;
	
	public UserWallpaper() {
		name = "";
		downCount = 0;
		thumbUrl = "";
		url = "";
		imageId = 0;
		author ="";
		uploader = "";
		isNew = false;
		localPath = "";
		width = 0;
		height = 0;
		category = 0;
		tagWords = "";
		sizeInBytes = 0;
		currentInUse = false;
	}
	
	/**
	 * Copies each field; the new object shares the same String references as t.
	 */
	public UserWallpaper(UserWallpaper t) {
		name = t.name;
		downCount = t.downCount;
		thumbUrl = t.thumbUrl;
		url = t.url;
		imageId = t.imageId;
		author = t.author;
		uploader = t.uploader;
		isNew = t.isNew;
		localPath = t.localPath;
		width = t.width;
		height = t.height;
		category = t.category;
		tagWords = t.tagWords;
		sizeInBytes = t.sizeInBytes;
		currentInUse = t.currentInUse;
	}
}
