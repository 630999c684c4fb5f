/*
 * Supplies a page indicator with the page count and each position's item width.
 */
package com.melnodex.ui.utils.pageindicator;

public interface PageIndicatorAdapter {
	int getCount();

	int getItemWidth(int position);
}
