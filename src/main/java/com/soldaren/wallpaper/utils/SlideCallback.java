/*
 * Callbacks for a slide: start, each scrolled position with its edges, end.
 */
package com.soldaren.wallpaper.utils;

public interface SlideCallback {
	void onSlideStart();
	void onScrolled(int position, int left, int right);
	void onSlideEnd();
}
