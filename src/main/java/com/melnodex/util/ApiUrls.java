/*
 * Builds and sends the app's HTTP requests to its server, and handles the related file downloads.
 * Most calls append a type-specific query to commonParams, a device and install fingerprint built
 * once when the class loads. They pass it through encodeParams, which encrypts it when NativeDES
 * is loaded and leaves it plain otherwise, put getBaseUrl in front, and fetch the result with
 * HttpUtils.httpGetGzip. sendRequest and several other calls fall back to retryRequest, which
 * tries a host read from an online config value. Responses are decoded with the platform charset
 * and stripped of script tags, and most calls return an empty string on failure. The logging calls
 * run on TaskExecutor, and the download helpers stream directly into files through
 * HttpURLConnection.
 */
package com.melnodex.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmsc.cmmusic.init.GetAppInfo;
import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingUrlInfo;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.PlaybackObserver;
import com.melnodex.cailing.RingDDApp;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Every member is static, so the class is used only as a holder of request helpers and shares one
 * commonParams string and one cipher across all callers and threads.
 */
public class ApiUrls {
  private static final String TAG = ApiUrls.class.getSimpleName();

  /**
   * These static fields are set in declaration order, before commonParams, which reads them.
   * DeviceInfo values are therefore captured once, when the class first loads, and later changes
   * to them are not seen.
   */
  private static final String userId = DeviceInfo.getUid();
  private static final String product = DeviceInfo.getAppVersionName();
  private static final String installSource = DeviceInfo.getChannelVersion();
  private static final String feedbackSource = DeviceInfo.getAppName();
  /**
   * Colons are removed, so a MAC of the form aa:bb:cc:dd:ee:ff is sent as aabbccddeeff. A blank
   * result is replaced by unknown_mac in commonParams.
   */
  private static final String macAddress = DeviceInfo.getMacAddress().replaceAll(":", "");
  /**
   * The one-argument URLEncoder.encode uses the platform default encoding, so model names with
   * spaces or other special characters are safe to put in the query.
   */
  private static final String deviceName = URLEncoder.encode(DeviceInfo.getDeviceModel());

  /**
   * Every query sent by this class starts with this string. It ends with the sp value, so each
   * type-specific part appended after it must begin with "&" to form a separate parameter.
   */
  private static final String commonParams =
  "user=" + userId +
    "&prod=" + product +
    "&isrc=" + installSource +
    "&mac=" + (TextUtils.isEmpty(macAddress.trim()) ? "unknown_mac" : macAddress) +
    "&dev=" + deviceName +
    "&vc=" + DeviceInfo.getVersionCode() +
    "&loc=" + Locale.getDefault().getCountry()+
    "&sp="+DeviceInfo.getCarrierType().toString();

  /**
   * A single cipher instance shared by encodeParams on every thread. NativeDES.isLoaded decides
   * whether it is used at all.
   */
  public static final NativeDES cipher = new NativeDES();

  /**
   * Reduces the active connection to one of four codes. No usable network gives 0, Wi-Fi gives 1,
   * and mobile is split into 2 or 3 by radio technology.
   */
  public static int getNetworkType() {
    /**
     * 参数值
     0 无网络
     1 wifi
     2 2g
     3 3g
     */
    int type;
    NetworkInfo info = DeviceInfo.getActiveNetworkInfo();
    // A network that is reported but not available or not connected is counted as no network.
    if (info == null || !info.isAvailable() || !info.isConnected()) {
      type = 0;
    }
    else {
      // type first holds the ConnectivityManager constant and is then overwritten with this
      // method's own code, so the returned value is never the raw platform type.
      type = info.getType();
      switch (type){
        case ConnectivityManager.TYPE_WIFI:
          type = 1;
          break;
        case ConnectivityManager.TYPE_MOBILE:
          // Examples: LTE or HSDPA gives 3, while GPRS, EDGE or UMTS gives 2. Each case also logs
          // the technology name.
          int netType = DeviceInfo.getNetworkType();
          switch (netType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
              AppLog.debug(TAG, "mobile: CDMA");
              type = 3;
              break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
              AppLog.debug(TAG, "mobile: EDGE");
              type = 2;
              break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
              AppLog.debug(TAG, "mobile: EVDO_0");
              type = 3;
              break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
              AppLog.debug(TAG, "mobile: EVDO_A");
              type = 3;
              break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
              AppLog.debug(TAG, "mobile: GPRS");
              type = 2;
              break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
              AppLog.debug(TAG, "mobile: HSDPA");
              type = 3;
              break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
              AppLog.debug(TAG, "mobile: HSPA");
              type = 3;
              break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
              AppLog.debug(TAG, "mobile: HSUPA");
              type = 3;
              break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
              AppLog.debug(TAG, "mobile: IDEN");
              type = 2;
              break;
            case TelephonyManager.NETWORK_TYPE_LTE:
              AppLog.debug(TAG, "mobile: LTE");
              type = 3;
              break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
              AppLog.debug(TAG, "mobile: 1xRTT");
              type = 2;
              break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
              AppLog.debug(TAG, "mobile: UMTS");
              type = 2;
              break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
              AppLog.debug(TAG, "mobile: UNKNOWN");
              type = 2;
              break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
              AppLog.debug(TAG, "mobile: EVDO_B");
              type = 3;
              break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
              AppLog.debug(TAG, "mobile: EHRPD");
              type = 3;
              break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
              AppLog.debug(TAG, "mobile: HSPAP");
              type = 3;
              break;
            // Any subtype not listed above, including newer ones, is reported as 2.
            default:
              type = 2;
              break;
          }
          break;
        // Any other connection type, such as TYPE_ETHERNET, is also reported as 2.
        default:
          type = 2;
      }
    }
    return type;
  }

  /**
   * Asks one host for the config. The getconfig query is encoded the same way as other requests,
   * but the path is fixed to the cailing.php endpoint whatever getBaseUrl would choose. A null
   * return means the request failed.
   */
  private static byte[] fetchConfigFromHost(String host) {
    String encrypted_url_string = encodeParams(commonParams + "&type=getconfig");
    String paramUrl = new StringBuilder()
    .append("http://").append(host)
    .append("/cailingv1/cailing.php?q=").append(encrypted_url_string).toString();
    AppLog.debug(TAG, "request config, url:" + paramUrl);
    return HttpUtils.httpGetGzip(paramUrl);

  }

  /**
   * Tries the configured domain first, then up to three server IPs in order, and stops at the
   * first host that answers. The result is returned as a script-stripped string, or as an empty
   * string when all four fail.
   */
  public static String getServerConfig() {
    String paramString = commonParams + "&type=getconfig";
    AppLog.debug(TAG, "httpGetConfig: " + paramString);
    String domain_name = ServerHost.getInstance().getCailingHost();
    String ip_1 = ServerConfig.getInstance().getString("dd_server_ip_1");
    String ip_2 = ServerConfig.getInstance().getString("dd_server_ip_2");
    String ip_3 = ServerConfig.getInstance().getString("dd_server_ip_3");
    HashMap<String, String> resMap = new HashMap<String, String>();
    // resMap records which host answered, for example ip2-success when the domain and ip_1 both
    // fail. On total failure it also records the network name.
    byte[] data = fetchConfigFromHost(domain_name);
    if (data == null) {
      AppLog.debug(TAG, "httpGetConfig retry 1");
      data = fetchConfigFromHost(ip_1);
      if (data == null) {
        AppLog.debug(TAG, "httpGetConfig retry 2");
        data = fetchConfigFromHost(ip_2);
        if (data == null) {
          AppLog.debug(TAG, "httpGetConfig retry 3");
          data = fetchConfigFromHost(ip_3);
          if (data == null) {
            resMap.put("res", "fail");
            resMap.put("network",NetworkStateUtil.getNetworkName());
          } else {
            resMap.put("res", "ip3-success");
          }
        } else {
          resMap.put("res", "ip2-success");
        }
      } else {
        resMap.put("res", "ip1-success");
      }
    } else {
      resMap.put("res", "domain_name-success");
    }

    // The analytics event is skipped when offline, so failures caused by having no connection are
    // not reported.
    if(NetworkStateUtil.isConnected()) {
      MobclickAgent.onEvent(RingDDApp.getContext(), "get_server_config_new2", resMap);
    }

    String ret = "";
    if (data != null) {
      ret = StringUtils.removeScriptTag(new String(data));
    }
    return ret;
  }

  /**
   * Fetches up to 10 suggestions for the typed word from a separate endpoint, with a plain query
   * that is not encrypted and no retry. Failure returns null here, not an empty string.
   */
  public static String getSuggestions(String userWord){
    String domain_name = ServerHost.getInstance().getCailingHost();
    String httpRequrl = "http://" + domain_name + "/ringv1/suggest.php?";
    String paramString = "";
    // The word is URL-encoded as UTF-8. If encoding fails, the query carries only the count
    // parameter.
    try {
      paramString = paramString + ("word=" + URLEncoder.encode(userWord, "UTF-8"));
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }
    paramString = paramString + "&count=10";
    String paramUrl = httpRequrl + paramString;
    byte[] data = HttpUtils.httpGetGzip(paramUrl);
    String ret = null;
    if (data != null) {
      ret = StringUtils.removeScriptTag(new String(data));
    }
    return ret;
  }

  /**
   * params is appended as given, so the caller must supply an already formatted tail that starts
   * with "&".
   */
  public static String getAntiStealLink(String params) {
    StringBuilder paramString = new StringBuilder();
    paramString.append(commonParams).append("&type=geturlv1").append(params);

    AppLog.debug(TAG, "httpGetAntiStealLink: paraString = " +
                      paramString.toString());
    return sendRequest(paramString.toString());
  }

  /**
   * Requests a ring URL for cid. The reply string from sendRequest is returned unparsed, and is
   * empty on failure.
   */
  public static String getCMCailingUrl(String cid, boolean noCache, String mode) {
    // Reads the IMSI through GetAppInfoInterface first and falls back to GetAppInfo when that
    // gives nothing.
    String imsi = GetAppInfoInterface.getIMSI(RingDDApp.getContext());
    if (StringUtils.isEmpty(imsi)) {
      imsi = GetAppInfo.getIMSI(RingDDApp.getContext());
    }
    StringBuilder paraString = new StringBuilder();
    // mode is appended without encoding, and the imsi parameter is left out completely when
    // neither source returned one.
    paraString.append(commonParams).append("&type=cailingurl").
    append("&mode=" + mode).
    append("&cid=").append(cid).
    append("&nocache=").append(noCache ? "1" : "0").
    append(TextUtils.isEmpty(imsi) ? "" : "&imsi=" + imsi);

    AppLog.debug(TAG, "httpGetCMCailingUrl: " +
                      paraString.toString());
    return sendRequest(paraString.toString());
  }

  /**
   * Parses a three-field, tab-separated reply into a RingUrlInfo. Any empty, malformed or
   * non-numeric reply gives null.
   */
  public static RingUrlInfo getCUCailingUrl(String cucid, boolean noCache) {
    StringBuilder paraString = new StringBuilder();
    paraString.append(commonParams).append("&type=cucailingurl").
    append("&cucid=").append(cucid).
    append("&nocache=").append(noCache ? "1" : "0");

    AppLog.debug(TAG, "httpGetCUCailingUrl, paraString:" + paraString.toString());
    String response = sendRequest(paraString.toString());
    RingUrlInfo info = null;
    // sendRequest returns an empty string on failure, so this check covers network errors as well
    // as empty replies.
    if (!StringUtils.isEmpty(response)) {
      String[] splits;
      try {
        // response = 64<tab>mp3<tab>http://www....
        splits = response.split("\t", 0);
      } catch (Exception e) {
        return info;
      }
      // A reply with more or fewer than three fields is rejected. A URL that itself contains a tab
      // would split into four fields and be rejected too.
      if (splits.length != 3) {
        return info;
      }
      for (int i = 0; i < splits.length; ++i) {
        AppLog.debug(TAG, "result " + i + ": " + splits[i]);
      }
      AppLog.debug(TAG, "httpGetCUCailingUrl: url =" + splits[2]);
      AppLog.debug(TAG, "httpGetCUCailingUrl: bitrate =" + splits[0]);
      AppLog.debug(TAG, "httpGetCUCailingUrl: format =" + splits[1]);

      try {
        int bitrate = Integer.valueOf(splits[0]);
        // Format is lowercased, so a reply of 128, MP3 and a URL gives bitrate 128 and format mp3.
        // A bitrate such as 64k throws NumberFormatException and gives null.
        String format = splits[1].toLowerCase();
        String url = splits[2];
        info = new RingUrlInfo(url, format, bitrate);
      } catch (NumberFormatException e) {
        return info;
      }
    }

    return info;
  }

  /**
   * Same parsing as getCUCailingUrl, using the ctcid parameter and type ctcailingurl.
   */
  public static RingUrlInfo getCTCailingUrl(String ctcid, boolean noCache) {
    StringBuilder paraString = new StringBuilder();
    paraString.append(commonParams).append("&type=ctcailingurl").
    append("&ctcid=").append(ctcid).
    append("&nocache=").append(noCache ? "1" : "0");

    AppLog.debug(TAG, "httpGetCTCailingUrl, paraString:" + paraString.toString());
    String response = sendRequest(paraString.toString());
    RingUrlInfo info = null;
    // sendRequest never returns null, so an empty reply reaches split. It produces a single empty
    // field and is then rejected by the length check.
    if (response != null) {
      String[] splits;
      try {
        // response = 64<tab>mp3<tab>http://www....
        splits = response.split("\t", 0);
      } catch (Exception e) {
        return info;
      }
      if (splits.length != 3) {
        return info;
      }
      for (int i = 0; i < splits.length; ++i) {
        AppLog.debug(TAG, "result " + i + ": " + splits[i]);
      }
      AppLog.debug(TAG, "httpGetCTCailingUrl: url =" + splits[2]);
      AppLog.debug(TAG, "httpGetCTCailingUrl: bitrate =" + splits[0]);
      AppLog.debug(TAG, "httpGetCTCailingUrl: format =" + splits[1]);
      try {
        int bitrate = Integer.valueOf(splits[0]);
        String format = splits[1].toLowerCase();
        String url = splits[2];
        info = new RingUrlInfo(url, format, bitrate);
      } catch (NumberFormatException e) {
        return info;
      }
    }

    return info;
  }

  /**
   * Builds a paged search query that spans all sources and, through ctdb and cudb, two extra
   * databases.
   */
  public static String searchRings(String keyword, String searchSrc, int pageNum, int pageSize) {
    StringBuilder paraString = new StringBuilder();
    try {
      // When the cipher is loaded, the whole query is encrypted and URL-encoded later, so the
      // keyword goes in raw. Otherwise it must be GBK-encoded here, because the plain query is
      // sent as it is.
      paraString.append(commonParams).append("&type=search&keyword=").
      append(NativeDES.isLoaded() ? keyword : URLEncoder.encode(keyword, "GBK")).
      append("&src=").append(searchSrc).
      append("&page=").append(pageNum).
      append("&pagesize=").append(pageSize).
      append("&include=all").
      append("&ctdb=1").append("&cudb=1"); // 查询电信和联通的数据库
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    AppLog.debug(TAG, "paraString before encod:" + paraString.toString());

    return sendRequest(paraString.toString());
  }

  public static String getCategoryList() {
    StringBuilder paraString = new StringBuilder();
    AppLog.debug(TAG, "httpGetCategoryList, st:"+DeviceInfo.getCarrierType());
    paraString.append(commonParams).append("&type=getcategory");
    AppLog.debug(TAG, "httpGetCategoryList: paraString = " + paraString.toString());

    return sendRequest(paraString.toString());
  }

  public static String getBannerAdList() {
    String paraString = commonParams + "&type=getbanner";
    AppLog.debug(TAG, "httpGetBannerAdList: paraString = " + paraString);

    return sendRequest(paraString);
  }

  /**
   * Fetches a fixed XML file with no query, no encryption and no retry. Failure gives an empty
   * string.
   */
  public static String getKeywordAd() {
    String domain_name = ServerHost.getInstance().getCailingHost();
    String httpRequrl = "http://" + domain_name + "/ringv1/keywordad.xml";
    byte[] data = HttpUtils.httpGetGzip(httpRequrl);
    String ret = "";
    if (data != null) {
      ret = StringUtils.removeScriptTag(new String(data));
    }
    return ret;
  }

  /**
   * The common path for encoded queries: one request to getBaseUrl, then one retry through the
   * alternate DNS host if that fails. The reply has script tags stripped, and failure of both
   * gives an empty string, never null.
   */
  private static String sendRequest(String params) {
    String encrypted_url_string = encodeParams(params);

    StringBuilder paramUrl = new StringBuilder();
    paramUrl.append(getBaseUrl()).append(encrypted_url_string);

    AppLog.debug(TAG, "realRequest: url = " + paramUrl.toString());
    byte[] responseArray = HttpUtils.httpGetGzip(paramUrl.toString());
    if (responseArray == null) {
      AppLog.debug(TAG, "retry request");
      // The retry reuses the already encoded query, so the same parameters reach the alternate
      // host.
      responseArray = retryRequest(encrypted_url_string);
    }
    String ret = "";

    if (responseArray != null) {
      ret = StringUtils.removeScriptTag(new String(responseArray));
    }

    return ret;
  }

  /**
   * Sends the encoded query to a host named by the online config parameter melnodex_dns. Returns
   * null when that parameter is missing or empty, or when the request fails.
   */
  private static byte[] retryRequest(String encrypted_url_string) {
    // The config value is read on every retry, so a change in the online config takes effect
    // without a restart.
    String dns = MobclickAgent.getConfigParams(RingDDApp.getContext(), "melnodex_dns");

    byte[] responseArray = null;
    if (dns != null && !dns.equals("")) {
      String url = buildDnsUrl(dns);
      url += encrypted_url_string;
      AppLog.debug(TAG, "retryRequest, url:" + url);
      responseArray = HttpUtils.httpGetGzip(url);
    }
    return responseArray;
  }

  /**
   * 获取请求地址
   */
  private static String getBaseUrl() {
    // Pairs with encodeParams. With the cipher, the encrypted query becomes the q value on the
    // cailing host. Without it, the plain query is appended after "?" on the fixed fallback
    // endpoint.
    return NativeDES.isLoaded() ?
           "http://" + ServerHost.getInstance().getCailingHost() + "/cailingv1/cailing.php?q=" : "http://www.ringtone-service.example/ring.php?";
  }

  /**
   * Uses the same path and q parameter as the encrypted base URL, with dns as the host.
   */
  private static String buildDnsUrl(String dns) {
    return "http://" + dns + "/cailingv1/cailing.php?q=";
  }

  /**
   * 获取铃声列表
   */
  public static String getRingList(int listId, int page, int pageSize) {
    // Returns one page of list listId as the raw reply from sendRequest. The variants below add
    // ranid, area, or both, to the same query.
    StringBuffer paraString = new StringBuffer();
    paraString.append(commonParams).append("&type=getlist").
    append("&listid=").append(listId).
    append("&page=").append(page).
    append("&pagesize=").append(pageSize);

    AppLog.debug(TAG, "httpGetRingList: paraString = " + paraString.toString());
    return sendRequest(paraString.toString());
  }

  /**
   * Same as getRingList, with ranid added.
   */
  public static String getRingListRanked(int listId, int page, int pageSize,int ranked) {
    StringBuffer paraString = new StringBuffer();
    paraString.append(commonParams).append("&type=getlist").
    append("&listid=").append(listId).
    append("&page=").append(page).
    append("&pagesize=").append(pageSize).
    append("&ranid=").append(ranked);

    AppLog.debug(TAG, "httpGetRingList: paraString = " + paraString.toString());
    return sendRequest(paraString.toString());
  }

  /**
   * Same as getRingList, with area added. areacode is appended without URL encoding.
   */
  public static String getRingListByArea(int listId, int page, int pageSize,
                                         String areacode) {
    StringBuffer paraString = new StringBuffer();
    paraString.append(commonParams).append("&type=getlist").
    append("&listid=").append(listId).
    append("&page=").append(page).
    append("&pagesize=").append(pageSize).
    append("&area=").append(areacode);

    AppLog.debug(TAG, "httpGetRingList: paraString = " + paraString.toString());
    return sendRequest(paraString.toString());
  }

  /**
   * Combines the area and ranid parameters of the two variants above.
   */
  public static String getRingListByAreaRanked(int listId, int page, int pageSize,
                                          String areacode, int ranked) {
    StringBuffer paraString = new StringBuffer();
    paraString.append(commonParams).append("&type=getlist").
    append("&listid=").append(listId).
    append("&page=").append(page).
    append("&pagesize=").append(pageSize).
    append("&area=").append(areacode).
    append("&ranid=").append(ranked);

    AppLog.debug(TAG, "httpGetRingList: paraString = " + paraString.toString());
    return sendRequest(paraString.toString());
  }

  /**
   * Generic call where method must carry its own leading "&", for example "&type=foo". It follows
   * the same request, retry and strip flow as sendRequest.
   */
  public static final String callServerMethod(String method,
                                              String param) {
    AppLog.info(TAG, "method: " + method);
    AppLog.debug(TAG, "param: " + param);
    StringBuilder strParm = new StringBuilder();

    strParm.append(commonParams).append(method);
    // param is added only when non-empty and, like method, must already be a formatted tail that
    // starts with "&".
    if (!TextUtils.isEmpty(param)) {
      strParm.append(param);
    }
    AppLog.debug(TAG, "request param:" + strParm.toString());

    String encrypted_url_string = encodeParams(strParm.toString());

    StringBuilder paraUrl = new StringBuilder();
    paraUrl.append(getBaseUrl()).append(encrypted_url_string);

    AppLog.debug(TAG, "request url encoded:" + paraUrl.toString());
    byte[] response = HttpUtils.httpGetGzip(paraUrl.toString());

    if (response == null) {
      response = retryRequest(encrypted_url_string);
    }

    String ret = "";

    if (response != null) {
      ret = StringUtils.removeScriptTag(new String(response));
    }

    return ret;
  }

  /**
   * Asks the server for a new rid for the logged-in uid, or an empty uid if none is stored. It
   * uses plain httpGet rather than the gzip variant, does not retry, and does not strip script
   * tags.
   */
  public static String genRid() {
    String uid = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_uid",
        "");

    String query = commonParams + "&type=genrid" + "&uid=" + uid;

    String requestUrl = getBaseUrl() + encodeParams(query);
    AppLog.debug(TAG, "httpGenRid: url = " + getBaseUrl() + query);
    AppLog.debug(TAG, "httpGenRid: url = " + requestUrl);

    // A failed request returns an empty string, so callers cannot tell a failure apart from an
    // empty reply.
    byte[] data_info = HttpUtils.httpGet(requestUrl);
    if (data_info == null) {
      return "";
    }

    return new String(data_info);

  }

  /**
   * 获取录音列表
   */
  public static String getUserMakeRingList() {
    // Lists the user's own recordings for the stored uid, with no retry. Failure returns an empty
    // string.
    String uid = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_uid",
        "");

    String query = commonParams + "&type=userringlist" + "&uid=" + uid;

    AppLog.debug(TAG, "httpGetUserMakeRingList: url = " + getBaseUrl() + query);

    String requestUrl = getBaseUrl() + encodeParams(query);
    AppLog.debug(TAG, "httpGetUserMakeRingList: url = " + requestUrl);

    byte[] data_info = HttpUtils.httpGetGzip(requestUrl);

    if (data_info != null) {
      return StringUtils.removeScriptTag(new String(data_info));
    }
    return "";
  }

  /**
   * Returns null when no uid is stored and an empty string when the request fails, which lets
   * callers tell "not logged in" apart from a network error.
   */
  public static String getUserFavoriteList(String sig) {
    String uid = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_uid",
        "");

    if (TextUtils.isEmpty(uid)) {
      AppLog.error(TAG, "not login, no online favorite ring list");
      return null;
    }

    String query = commonParams + "&type=getuserfavorite" + "&uid=" + uid + "&sig=" + sig;

    AppLog.debug(TAG, "httpGetUserFavorite: url = " + getBaseUrl() + query);

    String requestUrl = getBaseUrl() + encodeParams(query);
    AppLog.debug(TAG, "httpGetUserFavorite: url = " + requestUrl);

    byte[] data_info = HttpUtils.httpGetGzip(requestUrl);

    if (data_info == null) {
      return "";
    }
    return StringUtils.removeScriptTag(new String(data_info));
  }

  /**
   * Adds rid to the stored user's favorites and returns the stripped reply. Failure returns an
   * empty string, and there is no retry.
   */
  public static String addUserFavorite(String rid) {
    String uid = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_uid",
        "");

    String query = commonParams + "&type=adduserfavorite" + "&uid=" + uid + "&rid=" + rid;

    AppLog.debug(TAG, "httpAddUserFavorite: url = " + getBaseUrl() + query);

    String requestUrl = getBaseUrl() + encodeParams(query);
    AppLog.debug(TAG, "httpAddUserFavorite: url = " + requestUrl);

    byte[] data_info = HttpUtils.httpGetGzip(requestUrl);

    if (data_info == null) {
      return "";
    }

    AppLog.debug(TAG, "httpAddUserFavorite: data = " + new String(data_info));

    return StringUtils.removeScriptTag(new String(data_info));
  }

  /**
   * Same as addUserFavorite, with the deluserfavorite type.
   */
  public static String delUserFavorite(String rid) {
    String uid = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_uid",
        "");

    String query = commonParams + "&type=deluserfavorite" + "&uid=" + uid + "&rid=" + rid;

    AppLog.debug(TAG, "httpDelUserFavorite: url = " + getBaseUrl() + query);

    String requestUrl = getBaseUrl() + encodeParams(query);
    AppLog.debug(TAG, "httpDelUserFavorite: url = " + requestUrl);

    byte[] data_info = HttpUtils.httpGetGzip(requestUrl);

    if (data_info == null) {
      return "";
    }

    AppLog.debug(TAG, "httpDelUserFavorite: data = " + new String(data_info));

    return StringUtils.removeScriptTag(new String(data_info));
  }

  /**
   * Tells the server that a made ring finished uploading. data must be a MakeRingData, because it
   * is cast without a check, and a plain RingData throws ClassCastException.
   */
  public static boolean reportUploadSuccess(RingData data, String audioCategory) {
    String uid = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_uid",
        "");

    // A makeTime of 0 marks a recording (isrec=1). Anything else marks an edited ring (isrec=0),
    // which selects the record-ring or edit-ring folder below.
    int isrec = (((MakeRingData) data).makeTime == 0) ? 1 : 0;

    String user = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_upload_name", "");

    String url;
    String path = ((MakeRingData) data).localPath;
    // file is used only for its length. A missing file reports a length of 0.
    File file = new File(path);
    String extension = FileUtils2.getExtension(path);
    String domain_name = ServerConfig.getInstance().getString("bcs_domain_name");
    String baseUrl = "http://" + domain_name + "/melnodex-ring-user-upload";
    if (isrec == 1) {
      url = baseUrl + "/record-ring/" + data.rid + "." + extension;
    } else {
      url = baseUrl + "/edit-ring/" + data.rid + "." + extension;
    }

    // The upload URL and all free-text fields are UTF-8 URL-encoded. duration is multiplied by
    // 1000, so a value of 30 is sent as 30000.
    String paraString = String.format("&type=uploadsucc&rid=%s&uid=%s&url=%s&isrec=%d&audiocate=%s&" +
                                      "username=%s&artist=%s&duration=%d&length=%d&fmt=%s&name=%s&date=%s", data.rid,
                                      uid, urlEncodeUtf8(url), isrec, audioCategory, urlEncodeUtf8(user), urlEncodeUtf8(data.artist),
                                      data.duration * 1000, file.length(), extension, urlEncodeUtf8(data.name), urlEncodeUtf8(((MakeRingData) data).makeName));

    paraString = commonParams + paraString;
    AppLog.debug(TAG, "httpUploadSuccess: url = " + getBaseUrl() + paraString);

    String requestUrl = getBaseUrl() + encodeParams(paraString);
    AppLog.debug(TAG, "httpUploadSuccess: url = " + requestUrl);

    byte[] data_info = HttpUtils.httpGetGzip(requestUrl);
    // Only a reply of exactly "0" counts as success. Any other reply, including one with trailing
    // whitespace, returns false.
    if (data_info == null || !(new String(data_info).equals("0"))) {
      return false;
    }

    return true;
  }

  /**
   * 删除录制的声音
   */
  public static void deleteUserRing(final String rid) {
    // uid is read on the calling thread before the task is queued. The request itself runs on
    // TaskExecutor, and its reply is only logged.
    final String uid = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_uid", "");
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        String paraString = commonParams + "&type=userringdel" + "&uid=" + uid + "&rid=" + rid;
        AppLog.debug(TAG, "httpUploadSuccess: url = " + getBaseUrl() + paraString);

        String requestUrl = getBaseUrl() + encodeParams(paraString);
        AppLog.debug(TAG, "httpUploadSuccess: url = " + requestUrl);
        byte[] data_info = HttpUtils.httpGetGzip(requestUrl);
        if (data_info != null) {
          AppLog.debug(TAG, "delete ring, ret:" + new String(data_info));
        }
      }
    });
  }

  /**
   * Wraps UTF-8 URL encoding. If the encoding fails, the exception is printed and null is
   * returned, which String.format would then write as the text "null".
   */
  private static String urlEncodeUtf8(String value) {
    String result = null;
    try {
      result = URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Same as sendLogAsync, with no extra parameters.
   */
  public static void logEvent(final String key, final String value) {
    sendLogAsync(key, value, "");
  }

  /**
   * Sends a key/value log entry on TaskExecutor to a separate log host. The query is not encrypted
   * and there is no retry.
   */
  public static void sendLogAsync(final String key, final String value, final String extra) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        StringBuilder param = new StringBuilder();
        String encval = "";
        try {
          // value is URL-encoded as UTF-8, but extra is appended raw, so it must already be
          // encoded and start with "&".
          encval = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }

        // Every key is prefixed with CailingDD_ar:, so a key of play is sent as CailingDD_ar:play.
        param.append(commonParams).append("&type=keyvalue").
        append("&key=").append("CailingDD_ar:" + key).
        append("&param=").append(encval).
        append(extra);
        String url = "http://log.ringtone-service.example/log.php?" + param.toString();
        AppLog.debug(TAG, url);
        HttpUtils.httpGet(url);
      }
    });
  }

  /**
   * Null or empty input is returned unchanged. Otherwise the query is either encrypted and
   * URL-encoded with the platform default encoding, or left plain with "|" escaped as %7C.
   */
  public static String encodeParams(String paramString) {
    if (TextUtils.isEmpty(paramString)) return paramString;
    // a plain query: "|", which joins several rids, is escaped, as a URI may not hold it
    return NativeDES.isLoaded() ? URLEncoder.encode(cipher.Encrypt(paramString)) : paramString.replace("|", "%7C");
  }


  /**
   * Sends feedback in two parts. The URL carries commonParams with the feedback action, and the
   * POST body carries the pipe-separated report in Base64. Returns whatever HttpUtils.httpPost
   * reports.
   */
  public static boolean submitAdvice(String msg, String contact) {
    String param = commonParams + "&s=" + feedbackSource + "&act=feedback";
    String httpRequrl = "http://www.ringtone-service.example/vlogc.php?" + param;

    // Fields are joined with "|" and not escaped, because Base64 encoding the whole body makes the
    // text safe to send.
    param = "ACT:FEEDBACK|V:" + DeviceInfo.getAppVersionName() +
            "|INSTALL_SRC:" + DeviceInfo.getChannelVersion() +
            "|USER:" + DeviceInfo.getUid() +
            "|DEV:" + DeviceInfo.getDeviceModel() +
            "|SYS:" + DeviceInfo.getOsVersion() +
            "|MSG:" + msg +
            "|CONTACT:" + contact;

    AppLog.debug(TAG, "httpSubmitAdvice, url = " + httpRequrl);
    AppLog.debug(TAG, "httpSubmitAdvice, content = " + param);
    return HttpUtils.httpPost(httpRequrl, Base64.encodeString(param, "UTF-8", null));
  }

  /**
   * Reports a favorite or set-ring action on TaskExecutor. extra is appended raw and must start
   * with "&".
   */
  public static void logFavorite(final String rid, final int setRing, final String from, final String listType, final String extra) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        StringBuilder param = new StringBuilder();
        param.append(commonParams).append("&type=favorite").
        append("&rid=").append(rid).
        append("&setring=").append(setRing).
        append("&from=").append(from).
        append("&listType=").append(listType).
        append(extra);
        AppLog.debug(TAG, "logFavorate: url = " + param.toString());

        String encodedQuery = encodeParams(param.toString());

        // The builder is cleared and reused to hold the full URL after the query has been encoded.
        param.setLength(0);
        param.append(getBaseUrl()).append(encodedQuery);
        byte[] responseArray = HttpUtils.httpGet(param.toString());
        // The retry's result is ignored, because nothing waits on this log call.
        if (responseArray == null) {
          retryRequest(encodedQuery);
        }
      }
    });
  }

  /**
   * Reports that ring rid could not be played offline, together with the current getNetworkType
   * code.
   */
  public static void logOfflineError(final int rid) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        int trueRid = rid;
        // Ids above 1000000000 are reduced by that amount before sending, so 1000000123 is
        // reported as 123. Smaller ids are sent unchanged.
        if (rid > 1000000000) {
          trueRid = rid - 1000000000;
        }

        String paraString = new StringBuilder(commonParams).append("&type=cailing&method=error&param=offline").
                            append("&rid=").append(trueRid).
                            append("&network=").append(getNetworkType()).toString();

        AppLog.debug(TAG, "paramString2:" + paraString);
        String encryptRequrl = encodeParams(paraString);

        String paramUrl = getBaseUrl() + encryptRequrl;
        AppLog.debug(TAG, "paramUrl:" + paramUrl);
        byte[] responseArray = HttpUtils.httpGet(paramUrl);

        // 失败使备用dns重试
        if (responseArray == null) {
          retryRequest(encryptRequrl);
        }
      }
    });
  }

  /**
   * Fetches the hot keyword list through sendRequest. Failure gives an empty string.
   */
  public static String getHotKeywords() {
    StringBuilder paraString = new StringBuilder();
    paraString.append(commonParams).append("&type=gethotkeyword");
    return sendRequest(paraString.toString());
  }

  /**
   * try download soft
   *
   * @param url
   *            download url
   * @param file
   *            save path
   * @return true if the download succeeded
   */
  public static boolean downloadFile(String url, String file,
                                     long start_pos, PlaybackObserver observer) {
    // Downloads url into file, resuming from byte start_pos, and reports progress through the
    // observer: onSeekTo with the byte count, onPositionChanged with each absolute position, then
    // onPlay on success or onIndexChanged(0) when the size check fails.
    AppLog.debug(TAG, "download soft: url = " + url);
    AppLog.debug(TAG, "download soft: path = " + file);
    AppLog.debug(TAG, "start_pos = " + start_pos);
    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(url)
                               .openConnection();
      AppLog.debug(TAG, "download soft: conn = " + conn.toString());
      // 此次获取数据时，从start_pos字节位置开始读取
      conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-");
      // The Range header is set before connect, because request properties cannot be changed once
      // the connection is open.
      conn.connect();
      AppLog.debug(TAG, "download soft: connect finished!");
      int code = conn.getResponseCode();
      // A 206 reply means the range was honored. A 200 reply is accepted only when starting from
      // 0, because it carries the whole file, and writing that at a nonzero offset would corrupt
      // the file.
      boolean rangeOk = code == HttpURLConnection.HTTP_PARTIAL
          || (code == HttpURLConnection.HTTP_OK && start_pos == 0);
      // The content length here is the size of the bytes still to fetch, not of the whole file.
      // For example, resuming at 5000 with 3000 bytes left reports 3000 to onSeekTo, while
      // positions run up to 8000.
      int contentLength = rangeOk ? conn.getContentLength() : -1;
      // A missing content length (-1) or an empty body counts as failure, even on a good status.
      if (contentLength > 0) {
        if (observer != null) {
          observer.onSeekTo(contentLength);
        }
        AppLog.debug(TAG, "download soft: filesize = " + contentLength);
        InputStream input = null;
        RandomAccessFile outFile = null;
        try {
          input = conn.getInputStream();
          outFile = new RandomAccessFile(file, "rw");
          // The file is opened read-write and written from start_pos, so bytes already on disk
          // before that point are kept.
          outFile.seek(start_pos);
          byte[] data = new byte[10240];
          int size = -1;
          while ((size = input.read(data, 0, 10240)) > 0) {
            outFile.write(data, 0, size);
            start_pos += size;
            if (observer != null) {
              observer.onPositionChanged(start_pos);
            }
          }
        } finally {
          // The connection is closed first. The nested finally then makes sure the file is closed
          // even if closing the input stream throws.
          conn.disconnect();
          try {
            if (input != null) {
              input.close();
            }
          } finally {
            if (outFile != null) {
              outFile.close();
            }
          }
        }
        if (observer != null) {
          observer.onPlay();
        }
        return true;
      }
      // This path covers a rejected range, a bad status and an unknown size. Exceptions skip the
      // observer entirely and return false below.
      AppLog.debug(TAG, "download soft: filesize Error! filesize= " + contentLength);
      if (observer != null) {
        observer.onIndexChanged(0);
      }
      return false;
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 打开一个url输入流
   */
  public static InputStream openStream(String urlString, boolean useGzip, int connTimeOut,
                                       int readTimeOut) {
    InputStream input = null;
    try {
      URL url = new URL(urlString);
      HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
      if (useGzip)
        urlConn.setRequestProperty("Accept-Encoding", "gzip");
      // The connect timeout is always applied. A read timeout of 0 or less leaves the
      // HttpURLConnection default, which is no timeout.
      urlConn.setConnectTimeout(connTimeOut);
      if (readTimeOut > 0) {
        urlConn.setReadTimeout(readTimeOut);
      }

      // Calling getContentEncoding opens the connection implicitly, so the headers above must be
      // set before this line.
      AppLog.debug(TAG,
                   "content-encoding:" + urlConn.getContentEncoding());
      // The stream is gunzipped only when the server says it is gzip encoded, whether or not gzip
      // was requested.
      if ("gzip".equalsIgnoreCase(urlConn.getContentEncoding())) {
        input = new GZIPInputStream(urlConn.getInputStream());
      } else {
        input = urlConn.getInputStream();
      }

    } catch (Exception e) {
      // Any failure, such as a bad URL, a timeout or an error status, returns null. The connection
      // is not disconnected, and a returned stream is owned by the caller, who must close it.
      System.out.println(e.getMessage());
    }
    return input;
  }

  /**
   * 读取Dump输入流为本地文件
   *
   * @param srcUrl
   *            读取URL
   * @param dstFile
   *            目标文件名
   * @return 成功失败
   */
  public static boolean downloadToFile(String srcUrl, String dstFile,
                                       boolean useGzip, int connTimeOut, int readTimeOut) {
    InputStream is = null;
    OutputStream os = null;
    boolean result = false;
    try {
      is = openStream(srcUrl, useGzip, connTimeOut, readTimeOut);
      // A null stream leaves result false, and no file is created or changed.
      if (is != null) {
        File file = new File(dstFile);
        // An existing file is deleted before the new one is created. When the file does not exist,
        // its parent directories are created, because FileOutputStream cannot create them.
        if (file.exists()) {
          file.delete();
        } else {
          String dir = file.getParent();
          File fileDir = new File(dir);
          if (!fileDir.exists()) {
            fileDir.mkdirs();
          }
        }
        // file is recreated empty here before the stream is copied into it.
        file.createNewFile();
        os = new FileOutputStream(file);
        byte[] buf = new byte[4096]; // 4K读
        int size = 0;
        // Copies in 4 KB chunks until read returns -1. A failure partway through leaves a partial
        // file on disk and result false.
        while (is != null && (size = is.read(buf)) > 0) {
          os.write(buf, 0, size);
        }
        os.flush();
        // result is set only after the whole stream has been copied and flushed, so true means the
        // full body was written.
        result = true;
      }
    } catch (Exception e) {
    } finally {
      // Both streams are closed, and errors from closing are ignored, so they cannot change the
      // result.
      try {
        if (os != null) {
          os.close();
        }
        if (is != null) {
          is.close();
        }
      } catch (Exception e) {
      }
    }
    return result;
  }

  /**
   * Uses a 10-second connect timeout and no read timeout.
   */
  public static boolean downloadToFileDefault(String srcUrl, String dstFile,
      boolean useGzip) {
    return downloadToFile(srcUrl, dstFile, useGzip, 10 * 1000, 0);
  }

  /**
   * Returns "ok" only when a GET to urlString answers 200. Any other status, or any exception,
   * returns an empty string.
   */
  public static String checkUrl(String urlString) {
    AppLog.debug(TAG, "test, url:" + urlString);
    HttpURLConnection conn = null;
    try {
      URL url = new URL(urlString);
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      int rescode = conn.getResponseCode();
      if (rescode == 200) {
        InputStream inputStream = conn.getInputStream();
        // The body is read only so that it can be logged. Its content does not affect the result.
        String body = readStream(inputStream);
        AppLog.debug(TAG, "test, code:" + rescode);
        AppLog.debug(TAG, "test, body:" + body);
        return "ok";
      }

    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (ProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }

    return "";
  }

  /**
   * Reads the whole stream as text in the platform default charset and closes it. readLine removes
   * line breaks, so the lines are joined with no separator between them.
   */
  private static String readStream(InputStream is) throws IOException {

    BufferedReader in = new BufferedReader(new InputStreamReader(is));

    StringBuffer buffer = new StringBuffer();

    String line = "";

    while ((line = in.readLine()) != null){

      buffer.append(line);

    }
    in.close();

    return buffer.toString();
  }

}
