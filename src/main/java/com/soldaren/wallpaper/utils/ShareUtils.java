/*
 * Builds the query strings for the requests the app sends to its wallpaper list service: category,
 * hot keyword, list and search fetches, plus download, set, share and search logs. Each query
 * carries the same identity fields, read once in the static initializer, together with the current
 * version code. Fetch methods run the gzip GET on the caller's thread with 20-second timeouts and
 * return the raw response bytes. Log methods hand the finished query to a new thread and return at
 * once.
 */
package com.soldaren.wallpaper.utils;

import java.net.URLEncoder;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import com.soldaren.wallpaper.kernel.AppLog;
import com.soldaren.wallpaper.kernel.HttpUtil;

import com.soldaren.wallpaper.category.SortType;

public class ShareUtils
{
	private static final String TAG;
	private static final String user;
	private static final String prod;
	private static final String isrc;
	private static final String macAddress;
	private static final String deviceId;
	/**
	 * Ids of wallpapers whose download has already been logged in this process; logDownload
	 * creates the set on first use.
	 */
	public static HashSet downloadedIds = null;

	/**
	 * Runs on first use of the class, so AppUtil must be able to supply these values by then; the
	 * MAC address is stored with every colon removed.
	 */
	static
	{
		TAG = "q";
		user = AppUtil.getUserId();
		prod = AppUtil.getAppVersionName();
		isrc = AppUtil.getInstallSource();
		AppUtil.getDeviceId();
		macAddress = AppUtil.getMacAddress().replaceAll(":", "");
		deviceId = AppUtil.getDeviceModel();
	}

	public static byte[] getCategories()
	{
		// Only the device string is URL-encoded here; the other identity fields are appended as
		// they are.
		String paraString = "user=" + user + "&prod=" + prod + "&isrc=" + isrc + "&type=getcate" + "&mac=" + macAddress + "&dev=" + URLEncoder.encode(deviceId) + "&vc=" + AppUtil.getVersionCode();
		AppLog.logDebug(TAG, "paraString in plainText: " + paraString);

		String url = "http://api.example/wallpaper/wplist.php?" + paraString;
		return HttpUtil.httpGetGzip(url, 20000, 20000);
	}

	public static byte[] getHotKeywords()
	{
		String paraString = "user=" + user + "&prod=" + prod + "&isrc=" + isrc + "&type=gethotkeyword" + "&mac=" + macAddress + "&dev=" + URLEncoder.encode(deviceId) + "&vc=" + AppUtil.getVersionCode();
		AppLog.logDebug(TAG, "paraString in plainText: " + paraString);

		String url = "http://api.example/wallpaper/wplist.php?" + paraString;
		return HttpUtil.httpGetGzip(url, 20000, 20000);
	}

	public static byte[] getWallpaperList(int listId, SortType sort, int page, int length)
	{
		// The sort type is sent in its toString form, and page and length go as pg and pc.
		String paraString = "user=" + user + "&prod=" + prod + "&isrc=" + isrc + "&type=getlist" + "&listid=" + listId + "&st=" + sort.toString() + "&pg=" + String.valueOf(page) + "&pc=" + length + "&mac=" + macAddress + "&dev=" + URLEncoder.encode(deviceId) + "&vc=" + AppUtil.getVersionCode();
		AppLog.logDebug(TAG, "httpGetRingList: paraString = " + paraString);

		String url = "http://api.example/wallpaper/wplist.php?" + paraString;
		byte[] responseData = HttpUtil.httpGetGzip(url, 20000, 20000);
		AppLog.logDebug(TAG, "list url: " + url);

		return responseData;
	}

	public static void logBaiduResult(String keyword, String pageUrl, String searchResultUrl)
	{
		// The keyword travels in the query, while the page and picture URLs go in the JSON body
		// that BdResultLogThread posts.
		String paraString = "keyword=" + URLEncoder.encode(keyword) + "&user=" + user + "&prod=" + prod + "&isrc=" + isrc + "&type=logbdresult" + "&mac=" + macAddress + "&dev=" + URLEncoder.encode(deviceId) + "&vc=" + AppUtil.getVersionCode();

		JSONObject jobject = new JSONObject();
		try
		{
			jobject.put("page_url", pageUrl);
			jobject.put("pic_url", searchResultUrl);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		new BdResultLogThread(paraString, jobject).start();
	}

	public static void logBaiduSearch(String keyword)
	{
		String paraString = "keyword=" + URLEncoder.encode(keyword) + "&user=" + user + "&prod=" + prod + "&isrc=" + isrc + "&type=logbdsearch" + "&mac=" + macAddress + "&dev=" + URLEncoder.encode(deviceId) + "&vc=" + AppUtil.getVersionCode();
		new SearchLogThread(paraString).start();
	}

	public static void logDownload(int wallpaperId, int cateId, int listId)
	{
		if (null == downloadedIds)
		{
			downloadedIds = new HashSet();
		}

		String paraString = "id=" + wallpaperId + "&listid=" + listId + "&cate=" + cateId + "&user=" + user + "&prod=" + prod + "&isrc=" + isrc + "&type=logdownload" + "&mac=" + macAddress + "&dev=" + URLEncoder.encode(deviceId) + "&vc=" + AppUtil.getVersionCode();
		// Each wallpaper id is logged only once
		if (downloadedIds.contains(wallpaperId)) return;

		// The id is recorded before the request goes out, so a send that fails is not repeated for
		// that id.
		downloadedIds.add(wallpaperId);
		AppLog.logDebug(TAG, "log download->httpLogDownload. id = " + wallpaperId);
		new DownloadLogThread(paraString).start();
	}

	public static void logSetWallpaper(int wallpaperId, int cateId, int listId)
	{
		String paraString = "id=" + wallpaperId + "&listid=" + listId + "&cate=" + cateId + "&user=" + user + "&prod=" + prod + "&isrc=" + isrc + "&type=logset" + "&mac=" + macAddress + "&dev=" + URLEncoder.encode(deviceId) + "&vc=" + AppUtil.getVersionCode();
		// Hands the set-wallpaper log to a WallpaperListFetchThread, which is started right away.
		new WallpaperListFetchThread(paraString).start();
	}

	public static void logShare(int wallpaperId, int cateId, int listId)
	{
		String paraString = "id=" + wallpaperId + "&listid=" + listId + "&cate=" + cateId + "&user=" + user + "&prod=" + prod + "&isrc=" + isrc + "&type=logshare" + "&mac=" + macAddress + "&dev=" + URLEncoder.encode(deviceId) + "&vc=" + AppUtil.getVersionCode();
		new ShareLogThread(paraString).start();
	}

	public static byte[] searchWallpapers(String keyword, int page, int length, String searchIn)
	{
		String paraString = "user=" + user + "&prod=" + prod + "&isrc=" + isrc + "&type=search" + "&keyword=" + URLEncoder.encode(keyword) + "&src=" + searchIn + "&pg=" + String.valueOf(page) + "&pc=" + length + "&mac=" + macAddress + "&dev=" + URLEncoder.encode(deviceId) + "&vc=" + AppUtil.getVersionCode();

		// hidebeauty=1 is appended only when AppUtil.isNoBeautyVersion returns true.
		if (AppUtil.isNoBeautyVersion())
		{
			paraString = paraString + "&hidebeauty=1";
		}
		AppLog.logDebug(TAG, "httpSearchWallpaper: paraString = " + paraString);

		String url = "http://api.example/wallpaper/wplist.php?" + paraString;
		byte[] responseData = HttpUtil.httpGetGzip(url, 20000, 20000);
		AppLog.logDebug(TAG, "list url: " + url);

		return responseData;
	}
}
