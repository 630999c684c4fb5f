/*
 * Callback for clearing, refreshing, and reporting the start, current and end positions of a
 * range.
 */
package com.soldaren.wallpaper.utils;

public abstract interface SliderCallback
{
	public abstract void onClear();

	public abstract void onRangeChanged(int start, int current, int end);

	public abstract void onRefresh();
}
