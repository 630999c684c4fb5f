package com.soldaren.wallpaper.kernel;

/** Width and height of a picture in pixels. */
public class ImageSize {
	public int width;
	public int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
