/*
 * Tab strip callbacks: item selection, an item's load state, and reload.
 */
package com.soldaren.wallpaper.utils;

import com.soldaren.wallpaper.kernel.LoadState;

public interface TabStripListener
{
	public void onItemSelected(int position);

	public void onLoadStateChanged(int item, LoadState status);

	public void onSingleTap();
}
