/*
 * Builds the query strings for the wallpaper server and either fetches data over HTTP or hands a
 * report to a background thread. Every request carries the same identity fields (user, prod, isrc,
 * mac, dev and vc) plus a type value naming the action. The fetch methods call
 * HttpUtil.httpGetGzip and return its raw bytes for the caller to parse. The report methods start
 * a thread and return at once. The identity values come from AppUtils and are cached in static
 * fields when the class loads, except the version code, which is read on each call.
 */
package com.soldaren.wallpaper.utils;

import com.soldaren.wallpaper.category.SortType;
import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.kernel.HttpUtil;

import java.net.URLEncoder;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperApi {
	private static final String LOG_TAG = WallpaperApi.class.getSimpleName();
	
	/**
	 * Static initializers run once, on first use of this class, so AppUtils must be able to supply
	 * these values by then, and later changes are not seen.
	 */
	private static final String userId = AppUtils.getUserId();
    private static final String product = AppUtils.getVersionName();
    private static final String source = AppUtils.getInstallSource();

    private static final String mac = AppUtils.getMacAddress().replaceAll(":", "");	// mac elimated ':'
    private static final String device = AppUtils.getDeviceModel();
    
    public static void reportSetWallpaper(int id, int cateId, int listid)
    {
        // Example: id 5, cateId 3, listid 7 gives "id=5&listid=7&cate=3&user=..."; the device
        // model goes through the one-argument URLEncoder.encode, which uses the platform default
        // charset.
        String params = (new StringBuilder("id=")).append(id).append("&listid="
                + listid + "&cate=").append(cateId).append("&user=").append(userId)
                .append("&prod=").append(product)
                .append("&isrc=").append(source)
                .append("&type=logset").append("&mac=").append(mac)
                .append("&dev=").append(java.net.URLEncoder.encode(device))
                .append("&vc=").append(AppUtils.getVersionCode())
                .toString();
        (new SetWallpaperReportThread(params)).start();
    }

    public static void reportSearchKeyword(String keyword)
    {
        // The keyword is URL-encoded so spaces and non-ASCII characters survive in the query.
        String params = (new StringBuilder("keyword=")).append(URLEncoder.encode(keyword)).append("&user=").append(userId)
        .append("&prod=").append(product)
        .append("&isrc=").append(source)
        .append("&type=logbdsearch").append("&mac=").append(mac)
        .append("&dev=").append(java.net.URLEncoder.encode(device))
        .append("&vc=").append(AppUtils.getVersionCode())
        .toString();
        (new SearchKeywordReportThread(params)).start();
    }
    
    public static void reportSearchResult(String keyword, String pageUrl, String picUrl)
    {
        String params = (new StringBuilder("keyword=")).append(URLEncoder.encode(keyword)).append("&user=").append(userId)
        .append("&prod=").append(product)
        .append("&isrc=").append(source)
        .append("&type=logbdresult").append("&mac=").append(mac)
        .append("&dev=").append(java.net.URLEncoder.encode(device))        
        .append("&vc=").append(AppUtils.getVersionCode())
        .toString();
        
        // Page and picture URLs go into a JSON object handed to WplistPostThread with the query; a
        // JSONException is only printed, so the thread still starts with whatever keys were set.
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("page_url", pageUrl);
            jsonobject.put("pic_url", picUrl);
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        new WplistPostThread(params, jsonobject).start();
    }
    
    // request the category list
  	public static byte[] fetchCategories()
  	{
  		// Built with string concatenation but holds the same fields, in the same order, as the
  		// StringBuilder requests.
  		String paraString = "user=" + userId +
						"&prod=" + product + "&isrc=" + source + 
						"&type=getcate" + "&mac=" + mac +
						"&dev=" + java.net.URLEncoder.encode(device) +
						"&vc=" + AppUtils.getVersionCode();
      
  		DDLog.info(LOG_TAG, "paraString in plainText: " + paraString);
      
  		// Returns whatever httpGetGzip returns, without checking it; parsing and error handling
  		// are left to the caller.
  		return HttpUtil.httpGetGzip("http://api.wallpaper.example/wallpaper/wplist.php?" + paraString,
  				20000, 20000);
  	}

    public static byte[] fetchWallpaperList(int listId, SortType sort, int page, int pageSize)
    {
        // Example: listId 12, page 2, pageSize 30 adds "&listid=12&st=" plus sort.toString() and
        // then "&pg=2&pc=30"; st is whatever that toString yields.
        String params = (new StringBuilder("user="))
            .append(userId)
            .append("&prod=")
            .append(product)
            .append("&isrc=")
            .append(source)
            .append("&type=getlist")
            .append("&listid=")
            .append(listId)
            .append("&st=")
            .append(sort.toString())
            .append("&pg=")
            .append(String.valueOf(page))
            .append("&pc=")
            .append(pageSize)
            .append("&mac=")
            .append(mac)
            .append("&dev=")
        .append(java.net.URLEncoder.encode(device))
        .append("&vc=").append(AppUtils.getVersionCode())
        .toString();
        
        DDLog.info(LOG_TAG, "httpGetRingList: paraString = " + params);
        
        byte[] byteArray = HttpUtil.httpGetGzip("http://api.wallpaper.example/wallpaper/wplist.php?" + params, 20000, 20000);

        DDLog.info(LOG_TAG, "list url: http://api.wallpaper.example/wallpaper/wplist.php?" + params);
                
        return byteArray;        
    }

    public static byte[] searchWallpapers(String keyword, int page, int pageSize, String src)
    {
        // Unlike keyword, src is appended without encoding, so callers must pass a URL-safe value.
        String params = (new StringBuilder("user="))
            .append(userId)
            .append("&prod=")
            .append(product)
            .append("&isrc=")
            .append(source)
            .append("&type=search")
            .append("&keyword=")
            .append(URLEncoder.encode(keyword))
            .append("&src=")
            .append(src)
            .append("&pg=")
            .append(String.valueOf(page))
            .append("&pc=")
            .append(pageSize)
            .append("&mac=")
            .append(mac)
            .append("&dev=")
            .append(java.net.URLEncoder.encode(device))
            .append("&vc=").append(AppUtils.getVersionCode())
            .toString();
        // The hidebeauty flag goes at the end of the query only when AppUtils reports the
        // no-beauty build.
        if(AppUtils.isNoBeautyVersion())
            params = (new StringBuilder(String.valueOf(params))).append("&hidebeauty=1").toString();
        
        DDLog.info(LOG_TAG, "httpSearchWallpaper: paraString = " + params);
        
        byte[] byteArray = HttpUtil.httpGetGzip("http://api.wallpaper.example/wallpaper/wplist.php?" + params, 20000, 20000);

        DDLog.info(LOG_TAG, "list url: http://api.wallpaper.example/wallpaper/wplist.php?" + params);
                
        return byteArray;        
    }

    public static void reportShare(int id, int cateId, int listid)
    {
        // Same layout as reportSetWallpaper with type=logshare; the string goes to
        // ShareReportThread.
        String params = (new StringBuilder("id=")).append(id).append("&listid="
                + listid + "&cate=").append(cateId).append("&user=").append(userId)
                .append("&prod=").append(product)
                .append("&isrc=").append(source)
        .append("&type=logshare")
        .append("&mac=").append(mac)        
        .append("&dev=").append(java.net.URLEncoder.encode(device))
        .append("&vc=").append(AppUtils.getVersionCode())
        .toString();
        (new ShareReportThread(params)).start();
    }
    
    public static byte[] fetchHotKeywords()
  	{
  		// Same identity fields as fetchCategories with type=gethotkeyword and no other parameters.
  		String paraString = "user=" + userId +
						"&prod=" + product + "&isrc=" + source + 
						"&type=gethotkeyword" + "&mac=" + mac +
						"&dev=" + java.net.URLEncoder.encode(device) +
						"&vc=" + AppUtils.getVersionCode();
      
  		DDLog.info(LOG_TAG, "paraString in plainText: " + paraString);
       
  		return HttpUtil.httpGetGzip("http://api.wallpaper.example/wallpaper/wplist.php?" + paraString,
  				20000, 20000);
  	}

  //this set is used to check whether a wallpaper download has been logged yet
    public static HashSet downloadedIds;

    /*
      logs a download, at most once per wallpaper id
    */
    public static void reportDownload(int id, int cateId, int listId)
    {
        // Created on the first call and kept in a static field for the life of the process, so the
        // once-per-id rule starts over whenever the process restarts.
        if(downloadedIds == null)
            downloadedIds = new HashSet();
        
        String params = (new StringBuilder("id="))
            .append(id).append("&listid=")
            .append(listId).append("&cate=")
            .append(cateId).append("&user=")
            .append(userId).append("&prod=")
            .append(product).append("&isrc=")
            .append(source)
            .append("&type=logdownload")
            .append("&mac=")
            .append(mac)
            .append("&dev=").append(java.net.URLEncoder.encode(device))
            .append("&vc=")
            .append(AppUtils.getVersionCode())
            .toString();
        
        // The int id is boxed to Integer for the set. Example: calling reportDownload(8, 2, 4)
        // twice starts one DownloadReportThread, and the second call only builds the string.
        if(!downloadedIds.contains(id)){
        	downloadedIds.add(id);
        	DDLog.info(LOG_TAG, "log download->httpLogDownload. id = " + id);
        	(new DownloadReportThread(params)).start();
        }
        
    }

}
