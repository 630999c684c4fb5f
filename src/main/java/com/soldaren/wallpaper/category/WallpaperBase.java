/*
 * Identity and credit fields shared by wallpaper records such as UserWallpaper.
 */
package com.soldaren.wallpaper.category;

public abstract class WallpaperBase {
	public int imageId;       // 唯一ID
	public String name;       // 图片标题，如果没有就空着
	public String author;     // 作者，有就写，没有就空着
	public String uploader;   // 上传者，有就写，没有就空着
}
