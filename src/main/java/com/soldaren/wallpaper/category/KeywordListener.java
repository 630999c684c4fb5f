/*
 * Callback receiving a loaded keyword list together with an integer result code.
 */
package com.soldaren.wallpaper.category;

import java.util.ArrayList;

public interface KeywordListener
{
	public void onKeywordsLoaded(ArrayList keywords, int result);
}
