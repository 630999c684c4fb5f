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
	 * Copies each field; the new object shares the same String references as source.
	 */
	public UserWallpaper(UserWallpaper source) {
		name = source.name;
		downCount = source.downCount;
		thumbUrl = source.thumbUrl;
		url = source.url;
		imageId = source.imageId;
		author = source.author;
		uploader = source.uploader;
		isNew = source.isNew;
		localPath = source.localPath;
		width = source.width;
		height = source.height;
		category = source.category;
		tagWords = source.tagWords;
		sizeInBytes = source.sizeInBytes;
		currentInUse = source.currentInUse;
	}
}
