package com.melnodex.mobads;

import android.view.View;

/**
 * Class for managing and displaying ads.
 */
public interface IAdView {
	/**
	 * Returns an <code>android.view.View</code> object that the application may
	 * display in any way.
	 */
	public View getAdView();
}
