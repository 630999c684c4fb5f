/*
 * Callbacks a list loader uses to report errors, new data size with load state, and resets.
 */
package com.soldaren.wallpaper.utils;

import com.soldaren.wallpaper.kernel.LoadState;

public interface ListLoadCallback {
	public void onError(int code);
	public void onDataUpdate(int size, LoadState status);
	public void onReset(); 
}
