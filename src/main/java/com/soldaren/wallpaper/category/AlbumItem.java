package com.soldaren.wallpaper.category;

/**
 * An album entry of a wallpaper list: its date, picture count, introduction and four thumbnails.
 */
public class AlbumItem extends WallpaperBase {
	public String date;
	public int count;
	public String description;
	public String thumbUrl1;
	public String thumbUrl2;
	public String thumbUrl3;
	public String thumbUrl4;
}
