/*
 * Background thread that posts a search-result log: the query string goes on the request URL and
 * the JSON object, serialized with toString, becomes the POST body.
 */
package com.soldaren.wallpaper.utils;

import org.json.JSONObject;

import com.soldaren.wallpaper.kernel.HttpUtil;

final class BdResultLogThread extends Thread
{
	private final String query;
	private final JSONObject jsonBody;

	BdResultLogThread(String query, JSONObject jsonObject)
	{
		this.query = query;
		this.jsonBody = jsonObject;
	}

	@Override
	public final void run()
	{
		String url =
		new StringBuilder("http://api.example/wallpaper/wplist.php?" + this.query).toString();

		HttpUtil.httpPost(url, jsonBody.toString());
	}
}
