/*
 * Background thread that sends the share log built by ShareUtils.logShare as a GET request, so the
 * caller does not wait on the network.
 */
package com.soldaren.wallpaper.utils;

import com.soldaren.wallpaper.kernel.HttpUtil;

final class ShareLogThread extends Thread
{
	private final String query;

	ShareLogThread(String query)
	{
		this.query = query;
	}

	@Override
	public final void run()
	{
		String url =
		new StringBuilder("http://api.example/wallpaper/wplist.php?" + this.query).toString();

		HttpUtil.httpGet(url);
	}
}
