/*
 * Builds query strings for the ring server, sends them over HTTP and returns the response bodies
 * as strings or as parsed link info; it also sends background log events, downloads files and
 * classifies the active network. Most data calls append their own fields to the shared baseQuery,
 * pass the result through encryptParams, prefix it with getBaseUrl and fetch it. sendRequest,
 * callMethod and logFavorite resend once through a fallback host from online config when the first
 * fetch yields null. Whether NativeDES is loaded decides both the endpoint and whether the query
 * is encrypted, so encryptParams and getBaseUrl must agree on that state.
 */
package com.melnodex.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melnodex.base.bean.RingUrlInfo;
import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.RingDDApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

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

import app.util.log.Logger;
import shared.base.net.download.DownloadListener;

public class RingServerApi {

	private static final String logTag = "s";
	/**
	 * These static fields are evaluated once at class load, so baseQuery freezes the user id,
	 * version name, channel, URL-encoded device model, version code, default-locale country and
	 * carrier type for the life of the process; a later locale or carrier change is not reflected.
	 * baseQuery has no leading separator, so every request appends fields that begin with &. The
	 * shared cipher instance is the one encryptParams uses.
	 */
	final private static String userId = DeviceInfo.getUid();
	/*
	 * 用户id
	 */
	final private static String appVersion = DeviceInfo.getAppVersionName();
	/*
	 * 应用版本号
	 */
	final private static String installSource = DeviceInfo.getChannelVersion();
	/*
	 * 安装版本
	 */
	final private static String appName = DeviceInfo.getAppName();
	/*
	 * app名称
	 */
	final private static String encodedDevice = URLEncoder
			.encode(DeviceInfo.getDeviceModel());
	/*
	 * 设别类型
	 */
	final private static String baseQuery = "user=" + userId + "&prod="
			+ appVersion + "&isrc=" + installSource + "&dev=" + encodedDevice
			+ "&vc=" + DeviceInfo.getVersionCode() + "&loc="
			+ Locale.getDefault().getCountry() + "&sp="
			+ DeviceInfo.getCarrierType().toString();

	/*
	 * 基础请求连接
	 */

	final static public NativeDES cipher = new NativeDES(); // 数据加密

	public final static String getHotKeywords() {
		// Goes through sendRequest, so the query is encrypted when NativeDES is loaded and retried
		// once via the fallback host, and an empty string comes back when both fetches fail.
		return sendRequest(baseQuery + "&type=gethotkeyword");
	}

	/***
	 * 根据列表获取对应的数据
	 * 
	 */
	public final static String getRingList(int listId, int page, int pageSize) {
		StringBuffer paraString = new StringBuffer();
		paraString.append(baseQuery);
		// Example: listId 5, page 0 and pageSize 20 give baseQuery +
		// "&type=getlist&listid=5&page=0&pagesize=20" before encryption.
		paraString.append("&type=getlist&listid=");
		paraString.append(listId);
		paraString.append("&page=");
		paraString.append(page);
		paraString.append("&pagesize=");
		paraString.append(pageSize);
		// The log shows the plain query; sendRequest encrypts it only when it builds the URL.
		Logger.info(logTag,
				"httpGetRingList: paraString = " + paraString.toString());
		return sendRequest(paraString.toString());
	}

	/*
	 * 按不同的listid 拉取数据
	 */
	public final static String getRingListWithRanId(int listId, int page,
			int pageSize, int ranId) {
		// Same list request as getRingList, with ranid appended as the last field.
		StringBuffer paraString = new StringBuffer();
		paraString.append(baseQuery);
		paraString.append("&type=getlist&listid=");
		paraString.append(listId);
		paraString.append("&page=");
		paraString.append(page);
		paraString.append("&pagesize=");
		paraString.append(pageSize);
		paraString.append("&ranid=");
		paraString.append(ranId);
		Logger.info(logTag,
				"httpGetRingList: paraString = " + paraString.toString());
		return sendRequest(paraString.toString());
	}

	/**
	 * 按地区拉取列表数据
	 * 
	 * @param listId
	 * @param page
	 * @param pageSize
	 * @param area
	 * @return
	 */
	public final static String getRingListByArea(int listId, int page,
			int pageSize, String area) {
		StringBuffer paraString = new StringBuffer();
		paraString.append(baseQuery);
		paraString.append("&type=getlist&listid=");
		paraString.append(listId);
		paraString.append("&page=");
		paraString.append(page);
		paraString.append("&pagesize=");
		paraString.append(pageSize);
		// area is appended as given, without URL encoding, so when encryption is off the caller
		// must encode any &, = or non-ASCII text in it.
		paraString.append("&area=");
		paraString.append(area);

		Logger.info(logTag,
				"httpGetRingList: paraString = " + paraString.toString());
		return sendRequest(paraString.toString());
	}

	/**
	 * 按地区和ranid拉取列表数据
	 * 
	 * @param listId
	 * @param page
	 * @param pageSize
	 * @param area
	 * @param ranId
	 * @return
	 */
	public final static String getRingListByAreaWithRanId(int listId, int page,
			int pageSize, String area, int ranId) {
		StringBuffer paraString = new StringBuffer();
		paraString.append(baseQuery);
		paraString.append("&type=getlist&listid=");
		paraString.append(listId);
		paraString.append("&page=");
		paraString.append(page);
		paraString.append("&pagesize=");
		paraString.append(pageSize);
		paraString.append("&area=");
		paraString.append(area);
		// Combines the area and ranid variants, with ranid last.
		paraString.append("&ranid=");
		paraString.append(ranId);

		Logger.info(logTag,
				"httpGetRingList: paraString = " + paraString.toString());
		return sendRequest(paraString.toString());
	}

	/**
	 * 获取关键字广告
	 * 
	 * @return
	 */

	public final static String getKeywordAd() {

		// Fetches a fixed XML path on the cailing host without encryptParams or a retry; an empty
		// string means no data came back.
		String url = "http://" + ServerHost.getInstance().getCailingHost()
				+ "/ringv1/keywordad.xml";
		byte[] data = HttpUtil.httpGetGzip(url);
		if (data != null) {
			return StringUtils.removeScriptTag(new String(data));
		} else {
			return "";
		}
	}

	/**
	 * 通过关键字来获取搜索建议
	 * 
	 * @return
	 */
	public final static String getSuggest(String word) {
		String url = "http://" + ServerHost.getInstance().getCailingHost()
				+ "/ringv1/suggest.php?";
		try {
			// If UTF-8 encoding throws, the word field is skipped and the URL goes straight on to
			// &count.
			url += "word=" + URLEncoder.encode(word, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url += "&count=10";
		byte[] data = HttpUtil.httpGetGzip(url);
		// Unlike most callers in this class, a failed fetch gives null rather than an empty
		// string, so callers must check for null.
		String result = null;
		if (data != null) {
			result = StringUtils.removeScriptTag(new String(data));
		}
		return result;
	}

	/**
	 * 检索用户收藏的铃声
	 * 
	 * @param lastCollectId
	 *            :请求的sig参数
	 * @return
	 */
	public final static String getUserFavorite(String lastCollectId) {
		String uid = PrefsUtil.getStringWithDefault(RingDDApp.getContext(), "user_uid", "");
		// An empty stored uid means the user is not logged in. The method then returns null, which
		// callers can tell apart from the empty string returned on a failed fetch.
		if (TextUtils.isEmpty(uid)) {
			Logger.error(logTag, "not login, no online favorite ring list");
			return null;
		}

		// lastCollectId goes in as sig without encoding, and a failed fetch is not retried.
		String query = baseQuery + "&type=getuserfavorite" + "&uid=" + uid
				+ "&sig=" + lastCollectId;

		// The first log shows the plain query and the second the URL actually sent.
		Logger.info(logTag,
				"httpGetUserFavorite: url = " + getBaseUrl() + query);
		String url = getBaseUrl() + encryptParams(query);
		Logger.info(logTag, "httpGetUserFavorite: url = " + url);
		byte[] data = HttpUtil.httpGetGzip(url);

		if (data != null) {
			return StringUtils.removeScriptTag(new String(data));
		} else {
			return "";
		}
	}

	/**
	 * 获取自己制作的铃声列表
	 * 
	 * @return
	 */
	public final static String getUserMakeRingList() {
		String uid = PrefsUtil.getStringWithDefault(RingDDApp.getContext(), "user_uid", "");
		// Unlike getUserFavorite there is no login check, so an empty uid is sent when the user is
		// not logged in.
		String query = baseQuery + "&type=userringlist" + "&uid=" + uid;

		Logger.info(logTag,
				"httpGetUserMakeRingList: url = " + getBaseUrl() + query);
		String url = getBaseUrl() + encryptParams(query);
		Logger.info(logTag, "httpGetUserMakeRingList: url = " + url);
		byte[] data = HttpUtil.httpGetGzip(url);

		if (data != null) {
			return StringUtils.removeScriptTag(new String(data));
		} else {
			return "";
		}
	}

	/***
	 * 根据关键字进行搜索
	 * 
	 * @param keyword
	 *            :关键字
	 * @param from
	 *            ： 来自哪
	 * @param page
	 *            ：页数
	 * @param pageSize
	 *            : 每页数量
	 * @return
	 */
	public final static String searchRing(String keyword, String from,
			int page, int pageSize) {
		StringBuilder paraString = new StringBuilder();
		try {
			paraString.append(baseQuery);
			paraString.append("&type=search&keyword=");
			// When NativeDES is loaded the raw keyword goes in, because encryptParams later
			// URL-encodes the whole ciphertext. Without it, the keyword is GBK URL-encoded here,
			// since the plain query is sent as it stands.
			paraString
					.append(NativeDES.isLoaded() ? keyword : URLEncoder
							.encode(keyword, "GBK"));
			paraString.append("&src=");
			paraString.append(from);
			paraString.append("&page=");
			paraString.append(page);
			paraString.append("&pagesize=");
			paraString.append(pageSize);
			paraString.append("&include=all&ctdb=1&cudb=1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.info(logTag, "paraString before encod:" + paraString.toString());
		return sendRequest(paraString.toString());
	}

	/**
	 * 记录所有设置Ring的Log<BR/>
	 * 
	 * 
	 * @param setRing
	 *            :设置铃音的类型
	 * @param from
	 *            :来自哪个界面
	 * @param uid
	 *            :用户id
	 * @param extra
	 *            :额外参数
	 */
	public final static void logSetRing(final int setRing,
			final String from/* 来自界面 */, final String uid,
			final String extra) {
		// Runs on TaskExecutor and returns at once; the plain, unencrypted query goes to the log
		// endpoint and the response is ignored.
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// extra is appended raw with no separator, so it must start with & or be empty; a
				// null extra appends the text null.
				String paraString = baseQuery
						+ "&type=keyvalue&key=CailingDD_ar:setring"
						+ "&param=" + setRing + "&from="
						+ from + "&uid=" + uid + extra;
				String url = "http://log.ringapp.example/log.php?"
						+ paraString;

				Logger.info(logTag, url);
				HttpUtil.httpGet(url);
			}
		});
	}

	/**
	 * 向服务器提交用户的意见
	 * 
	 * @param advice
	 *            :提交意见信息
	 * @param contact
	 *            ：本人的联系方式
	 * @return
	 */
	public final static boolean submitAdvice(String advice, String contact) {
		// 1.build query string
		String query = baseQuery + "&s=" + appName + "&act=feedback";

		// 2.send http request
		String url = "http://www.ringapp.example/vlogc.php?" + query;
		// The feedback body is a list of label:value fields separated by |. It is Base64-encoded
		// as UTF-8 before posting, and the method returns whatever HttpUtil.httpPost reports.
		String data = "ACT:FEEDBACK" + "|V:" + DeviceInfo.getAppVersionName()
				+ "|INSTALL_SRC:" + DeviceInfo.getChannelVersion() + "|USER:"
				+ DeviceInfo.getUid() + "|DEV:" + DeviceInfo.getDeviceModel()
				+ "|SYS:" + DeviceInfo.getOsVersion() + "|MSG:" + advice
				+ "|CONTACT:" + contact;

		Logger.info(logTag, "httpSubmitAdvice, url = " + url);
		Logger.info(logTag, "httpSubmitAdvice, content = " + data);

		return HttpUtil.httpPost(url, Base64.encodeString(data, "UTF-8",
				null));
	}

	/**
	 * Reports a finished upload and returns true only when the server body is exactly "0". data
	 * must be a MakeRingData, because it is cast to that type several times and any other subtype
	 * throws ClassCastException.
	 */
	public static boolean reportUploadSuccess(final RingData data,// 这里封装了所以的做铃声需要的东西
			final String audioCate)
	{
		String uid = PrefsUtil.getStringWithDefault(RingDDApp.getContext(), "user_uid", "");
		// A makeTime of 0 marks a recorded ring and any other value an edited one; this picks the
		// storage folder and the isrec flag below.
		boolean record = false;
		// 1.build query string
		// makeTime为0时是录制的铃声
		if (((MakeRingData) data).makeTime == 0) {
			record = true;
		} else {
			record = false;
		}

		String rid = data.rid;
		String audioName = data.name;
		String catetag = audioCate;
		String userName = PrefsUtil.getStringWithDefault(RingDDApp.getContext(),
				"user_upload_name", "");
		String artist = data.artist;
		String filePath = ((MakeRingData) data).localPath;
		// file.length() fills the length field and is 0 if the local file does not exist.
		File file = new File(filePath);
		String ext = FileUtils.getFileExtension(filePath);
		String host_name = "melnodex-ring-user-upload";
		// The base comes from the bcs_domain_name config key. Example: a recorded ring with rid r1
		// and extension mp3 gives <base>/<host_name>/record-ring/r1.mp3, and the whole URL is then
		// encoded below.
		String url = "http://" + ServerConfig.getInstance().getString("bcs_domain_name") + "/" + host_name;
		String bcs_url = null;
		if (record)// 录制的铃声
		{
			bcs_url = url + "/record-ring/" + rid + "." + ext;
		} else {
			bcs_url = url + "/edit-ring/" + rid + "." + ext;
		}

		// String.format inserts values unescaped, so these are UTF-8 URL-encoded first. urlEncode
		// throws on null, so the name, artist and makeName must be set. rid, uid and catetag are
		// not encoded.
		userName = urlEncode(userName);
		artist = urlEncode(artist);
		audioName = urlEncode(audioName);
		bcs_url = urlEncode(bcs_url);

		MakeRingData makeData = (MakeRingData) data;
		String oriName = urlEncode(makeData.makeName);

		String paraString = String.format(
				"&type=uploadsucc&rid=%s&uid=%s&url=%s&isrec=%d&audiocate=%s&"
						+ "username=%s&artist=%s&duration=%d&length=%d&fmt=%s&name=%s&date=%s",
				rid, uid, bcs_url, (record ? 1 : 0), catetag, userName,
				artist, data.duration * 1000, file.length(), ext, audioName,
				oriName);


		String query = baseQuery + paraString;

		// 2.send http request
		Logger.info(logTag,
				"httpUploadSuccess: url = " + getBaseUrl() + query);
		String requestUrl = getBaseUrl() + encryptParams(query);
		Logger.info(logTag, "httpUploadSuccess: url = " + requestUrl);
		byte[] response = HttpUtil.httpGetGzip(requestUrl);

		if (response != null) {

			String ret = new String(response);

			// Any body other than the exact text 0, or a null response, gives false, and there is
			// no retry.
			if (ret.equals("0")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Always uses the q= path on the given host and encrypts the getconfig query when NativeDES is
	 * loaded. getServerConfig calls this once for each candidate host.
	 */
	private static byte[] requestConfig(String serverName) {
		String query = baseQuery + "&type=getconfig";
		query = encryptParams(query);
		String url = "";
		url = "http://" + serverName + "/cailingv1/cailing.php?q=" + query;

		Logger.info(logTag, "request config, url:" + url);

		return HttpUtil.httpGetGzip(url);
	}

	/***
	 * 记录用户收藏的铃声行为<br>
	 * 
	 * @param rid
	 *            ：ringid
	 * @param setRing
	 *            :设置铃声的类型
	 * @param from
	 *            :来自哪个界面
	 * @param listType
	 *            :列表的类型
	 * @param extra
	 *            :额外参数
	 */
	public final static void logFavorite(final String rid,
			final int setRing/* 设置的类型 */, final String from,
			final String listType, final String extra) {
		// Fire-and-forget on TaskExecutor, so the caller gets no result.
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				StringBuilder sbParam = new StringBuilder();
				// 1.build query string
				sbParam.append(baseQuery);

				sbParam.append("&type=favorite");
				sbParam.append("&rid=");
				sbParam.append(rid);
				sbParam.append("&setring=");
				sbParam.append(setRing);// 传入的是铃声类型的码
				sbParam.append("&from=");
				sbParam.append(from);
				sbParam.append("&listType=");
				sbParam.append(listType);
				// extra is appended raw, so it must begin with & or be empty.
				sbParam.append(extra);

				Logger.info(logTag,
						"logFavorate: url = " + sbParam.toString());
				String query = encryptParams(sbParam.toString());
				// The builder is cleared and reused to build the final URL from getBaseUrl and the
				// encrypted query.
				sbParam.setLength(0);

				// 2.send http request
				String url = sbParam.append(RingServerApi.getBaseUrl())
						.append(query).toString();
				byte[] resp = HttpUtil.httpGet(url);
				if (null == resp) {
					// On a null response the same encrypted query is sent once more through the
					// fallback host, and that result is discarded.
					RingServerApi.retryRequest(query);
				}
			}
		});
	}

	/**
	 * Joins lines with their line breaks removed, decodes with the platform default charset, and
	 * closes the reader, which also closes inStream.
	 */
	private static String readStream(InputStream inStream) throws IOException {
		BufferedReader buff = new BufferedReader(new InputStreamReader(
				inStream));
		StringBuffer responeseStrBuff = new StringBuffer();
		String readLine = null;
		while ((readLine = buff.readLine()) != null) {
			responeseStrBuff.append(readLine);
		}
		buff.close();
		return responeseStrBuff.toString();
	}

	/**
	 * Shared send path for most list and lookup calls. The query is encrypted once, and the same
	 * encrypted text is reused for the retry, so the fallback host gets the same request. A null
	 * first result triggers one retry; if that also fails, or no fallback host is set, the method
	 * returns an empty string instead of null.
	 */
	private static String sendRequest(String query) /* 所有基本的数据都是调用这 */
	/* 传入的东西都在下面的 进行了编码 */
	{
		String encryptedQuery = encryptParams(query);
		String url = getBaseUrl() + encryptedQuery;

		Logger.info(logTag, "realRequest: url = " + url);
		byte[] data = HttpUtil.httpGetGzip(url);
		if (data == null) {
			Logger.info(logTag, "retry request");
			data = retryRequest(encryptedQuery);
		}

		if (data != null) {
			return StringUtils.removeScriptTag(new String(data));
		} else {
			return "";
		}
	}

	/**
	 * 开始重新请求数据。
	 * 
	 * @param query
	 *            :查询条件
	 * @return
	 */
	private static byte[] retryRequest(String query) {
		// The fallback host comes from an online config parameter. A null or empty value means
		// there is no fallback, so null is returned without any request. The URL always uses the
		// q= layout from buildServerUrl.
		String dns = OnlineConfigAgent.getInstance().getConfigParams(
				RingDDApp.getContext(), "melnodex_dns");
		if (dns != null && !dns.equals("")) {
			String url = buildServerUrl(dns) + query;
			Logger.info(logTag, "retryRequest, url:" + url);
			return HttpUtil.httpGetGzip(url);
		}

		return null;
	}

	/**
	 * 测试网页是否可以打开
	 * 
	 * @param urlStr
	 *            :要测试的地址
	 * @return
	 */
	public static String testUrl(String urlStr) {
		// Returns "ok" only for an HTTP 200 response whose body could be read; any other status or
		// any exception leaves the empty string. The body is read only to be logged.
		String result = "";
		Logger.info(logTag, "test, url:" + urlStr);

		HttpURLConnection conn = null;
		try {
			java.net.URL url = new java.net.URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			int respCode = conn.getResponseCode();
			if (respCode == HttpURLConnection.HTTP_OK) {// success
				String respStr = readStream(conn.getInputStream());

				Logger.info(logTag, "test, code:" + respCode);
				Logger.info(logTag, "test, body:" + respStr);

				result = "ok";
			}

		} catch (MalformedURLException me) {
			me.printStackTrace();
		} catch (ProtocolException pe) {
			pe.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}

	private static String urlEncode(String str) {
		// Returns null only if UTF-8 encoding throws. A null str makes URLEncoder.encode throw
		// NullPointerException, which is not caught here.
		String param = null;
		try {
			param = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return param;
	}

	/**
	 * 获取当前网络类型：0 无网络，1 wifi，2 慢速网络，3 快速移动网络
	 */
	public static int getNetworkType() {
		// Stays 0 when there is no active network or it is not both available and connected.
		int netType = 0;
		NetworkInfo info = DeviceInfo.getActiveNetworkInfo();
		if (info != null && info.isAvailable() && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = 1;
				return netType;
			}

			// 其他已连接的网络都按慢速网络处理
			netType = 2;
			// Any connected network other than wifi defaults to 2, and only mobile networks are
			// refined by subtype. For example, HSDPA or LTE gives 3, GPRS or EDGE stays 2, and
			// UNKNOWN or an unlisted subtype keeps the default 2.
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				switch (DeviceInfo.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					Logger.info(logTag, "mobile: UNKNOWN");
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					netType = 2;
					Logger.info(logTag, "mobile: GPRS");
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					netType = 2;
					Logger.info(logTag, "mobile: EDGE");
					break;
				// CDMA counts as fast (3) here, while 1xRTT and IDEN stay slow (2).
				case TelephonyManager.NETWORK_TYPE_CDMA:
					netType = 3;
					Logger.info(logTag, "mobile: CDMA");
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					netType = 2;
					Logger.info(logTag, "mobile: 1xRTT");
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					netType = 2;
					Logger.info(logTag, "mobile: IDEN");
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					netType = 2;
					Logger.info(logTag, "mobile: UMTS");
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					netType = 3;
					Logger.info(logTag, "mobile: EVDO_0");
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					netType = 3;
					Logger.info(logTag, "mobile: EVDO_A");
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					netType = 3;
					Logger.info(logTag, "mobile: HSDPA");
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					netType = 3;
					Logger.info(logTag, "mobile: HSPA");
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					netType = 3;
					Logger.info(logTag, "mobile: HSUPA");
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					netType = 3;
					Logger.info(logTag, "mobile: HSPAP");
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					netType = 3;
					Logger.info(logTag, "mobile: EVDO_B");
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					netType = 3;
					Logger.info(logTag, "mobile: EHRPD");
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					netType = 3;
					Logger.info(logTag, "mobile: LTE");
					break;
				default:
					break;
				}
			}
		}

		return netType;
	}

	/**
	 * 用来下载对应的资源
	 * 
	 * @param urlStr
	 *            ： 路径 http://
	 * @param desPath
	 *            :下载路径
	 * @param shouldDecompress
	 *            :是否支持gzip的压缩数据
	 * @return
	 */
	public static boolean downloadFile(String urlStr, String desPath,
			boolean shouldDecompress) {
		// Uses a 10-second connect timeout and passes 0 as the read timeout, which openStream
		// treats as not set.
		return downloadFileWithTimeout(urlStr, desPath, shouldDecompress,
				10000, 0);
	}

	public static boolean downloadFileWithTimeout(String urlStr,
			String desPath, boolean shouldDecompress, int connTimeout,
			int readTimeout) {
		boolean result = true;
		InputStream is = null;
		OutputStream os = null;

		try {
			is = openStream(urlStr, shouldDecompress, connTimeout, readTimeout);
			// A null stream from openStream means the connection failed; the destination is left
			// alone and false is returned.
			if (is != null) {
				File desFile = new File(desPath);

				// make parent dir
				if (desFile.exists()) {
					// An existing destination is deleted and created again, so a download always
					// replaces it. Parent directories are created only when the file did not
					// exist, since an existing file already has them.
					desFile.delete();
				} else {
					String parentDir = desFile.getParent();
					File dirFile = new File(parentDir);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
				}

				desFile.createNewFile();

				os = new FileOutputStream(desFile);

				byte[] buf = new byte[4096];
				int len;
				// Copies in 4096-byte chunks until read returns 0 or -1.
				while (is != null) {
					len = is.read(buf);
					if (len <= 0) {
						break;
					}

					os.write(buf, 0, len);
				}

				os.flush();

			} else {
				result = false;
			}

		} catch (Exception e) {
			// Any exception while opening, creating the file or copying gives false, and bytes
			// already written stay in the file.
			result = false;
		} finally {
			// Close failures are ignored and do not change the result.
			try {
				if (os != null) {
					os.close();
				}

				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				// 关闭失败不影响结果
			}
		}

		return result;
	}

	/**
	 * 从指定位置开始下载文件
	 * 
	 * @param url
	 *            :路径
	 * @param path
	 *            :保存路径
	 * @param startPos
	 *            :开始下载的位置
	 * @param listener
	 *            ：下载状态监听
	 * @return
	 */
	public static boolean downloadSoft(String url, String path, long startPos,
			DownloadListener listener) {
		// Resumes a download: the server is asked for bytes from startPos on, and they are written
		// into path at the same offset.
		boolean result = true;

		Logger.info(logTag, "download soft: url = " + url);
		Logger.info(logTag, "download soft: path = " + path);
		Logger.info(logTag, "start_pos = " + startPos);

		HttpURLConnection conn = null;
		InputStream input = null;
		RandomAccessFile oSavedFile = null;
		try {

			conn = (HttpURLConnection) new URL(url).openConnection();
			Logger.info(logTag, "download soft: conn = " + conn.toString());

			// Example: startPos 1000 sends bytes=1000-.
			conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			conn.connect();

			Logger.info(logTag, "download soft: connect finished!");

			// 连接失败首先需要回调
			int filesize = conn.getContentLength();
			// The content length covers only this response, so a ranged reply gives the remaining
			// count, e.g. 500 for a 1500-byte file resumed at 1000. A length of 0 or less,
			// including -1 when it is unknown, calls onError(0) and returns false, and the finally
			// block still closes everything.
			if (filesize <= 0) {
				Logger.info(
						logTag,
						"download soft: filesize Error! filesize= "
								+ filesize);

				if (listener != null) {
					listener.onError(0);
				}

				result = false;
				return result;
			} else if (listener != null) {
				listener.onTotalSize(filesize);
			}

			Logger.info(logTag, "download soft: filesize = " + filesize);

			input = conn.getInputStream();
			oSavedFile = new RandomAccessFile(path, "rw");
			// Seeking to startPos keeps the earlier bytes, so a partial file from an earlier
			// attempt is continued rather than overwritten.
			oSavedFile.seek(startPos);
			byte[] buffer = new byte[10240];
			int nRead = 0; // 一次读到的数据
			while ((nRead = input.read(buffer, 0, 10240)) > 0) {
				oSavedFile.write(buffer, 0, nRead);

				// onProgress gets the absolute file position, not the bytes read in this session:
				// with startPos 1000 and a first read of 10240 bytes it reports 11240.
				startPos += nRead;

				if (listener != null) {
					listener.onProgress(startPos);
				}
			}

			oSavedFile.close();
			conn.disconnect();

			if (listener != null) {
				// onFinish fires only when the read loop ends without an exception. IO failures
				// return false with no listener callback.
				listener.onFinish();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			FileUtils2.closeQuietly(oSavedFile);
			FileUtils2.closeQuietly(input);
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}

	/**
	 * @param query
	 *            : 需要加密的请求参数
	 */
	public static String encryptParams(String query) {
		// Null or empty input is returned unchanged.
		if (TextUtils.isEmpty(query)) {
			return query;
		}

		// When NativeDES is loaded, the whole query is encrypted and the ciphertext is URL-encoded
		// so it can follow q=. Otherwise the plain query is returned, which suits the plain
		// endpoint chosen by getBaseUrl.
		if (NativeDES.isLoaded()/* 确定是否加密 */) {
			/* 如果加密就使用了 NativeDES 里面的方法 */
			return URLEncoder.encode(cipher.Encrypt(query));
		} else {
			return query;
		}
	}

	/**
	 * 打开地址对应的输入流，失败时返回null。
	 * 
	 * @return
	 */

	public static InputStream openStream(String urlStr,
			boolean shouldDecompress, int connTimeout, int readTimeout) {
		// Returns null on any exception, including a failed connect or an error status that makes
		// getInputStream throw. The caller owns the returned stream and must close it.
		InputStream is = null;
		HttpURLConnection conn;
		try {

			conn = (HttpURLConnection) new URL(urlStr).openConnection();

			// Gzip is requested only when shouldDecompress is set, but the response is unwrapped
			// whenever the server declares gzip encoding.
			if (shouldDecompress) {
				conn.setRequestProperty("Accept-Encoding", "gzip");
			}

			conn.setConnectTimeout(connTimeout);
			// A readTimeout of 0 or less leaves the connection's default read timeout in place.
			if (readTimeout > 0) {
				conn.setReadTimeout(readTimeout);
			}

			// getContentEncoding connects and reads the headers, so both timeouts must be set
			// before this line.
			Logger.info(logTag,
					"content-encoding:" + conn.getContentEncoding());
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				is = new GZIPInputStream(conn.getInputStream());
			} else {
				is = conn.getInputStream();
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return is;
	}

	/**
	 * Builds the q= base URL for any host; retryRequest uses it for the fallback host.
	 */
	private static String buildServerUrl(String serverName) {
		return "http://" + serverName + "/cailingv1/cailing.php?q=";
	}

	/**
	 * 获取请求 主站服务器的地址。
	 * 
	 * @return
	 */
	private static String getBaseUrl() {
		// The endpoint depends on NativeDES. When it is loaded, the cailing host takes the
		// encrypted blob after q=; otherwise a fixed plain endpoint takes the raw query after ?.
		// This must match the encryption choice in encryptParams.
		String url = "";
		if (NativeDES.isLoaded()) {// 根据是否加密进行url的选择
			// 如果是加密就变更服务器。
			url = "http://"
					+ ServerHost.getInstance().getCailingHost()
					+ "/cailingv1/cailing.php?q=";
		} else {
			url = "http://www.ringapp.example/ring.php?";
		}
		return url;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// 以下是数据接口。
	// ////////////////////////////////////////////////////////////////////////////////////////////////
	/***
	 * 添加用户收藏（该接口需要用户登陆后使用）<br>
	 * 
	 * @param rid
	 *            :ringid
	 * @return
	 */
	public final static String addUserFavorite(String rid) {
		// No login check is made, so an empty uid is sent when the user is logged out. A failed
		// fetch is not retried, and the empty string means no response.
		String uid = PrefsUtil.getStringWithDefault(RingDDApp.getContext(), "user_uid", "");
		String query = baseQuery + "&type=adduserfavorite&uid=" + uid + "&rid="
				+ rid;

		Logger.info(logTag,
				"httpAddUserFavorite: url = " + getBaseUrl() + query);
		String url = getBaseUrl() + encryptParams(query);
		Logger.info(logTag, "httpAddUserFavorite: url = " + url);
		byte[] data = HttpUtil.httpGetGzip(url);

		if (data != null)
			Logger.info(logTag, "httpAddUserFavorite: data = " + new String(data));
		if (data != null) {
			return StringUtils.removeScriptTag(new String(data));
		} else {
			return "";
		}
	}

	/**
	 * 删除用户收藏的铃声
	 * 
	 * @param rid
	 * @return
	 */
	public final static String deleteUserFavorite(String rid) {
		String uid = PrefsUtil.getStringWithDefault(RingDDApp.getContext(), "user_uid", "");
		// Same flow as addUserFavorite, using the deluserfavorite type.
		String query = baseQuery + "&type=deluserfavorite&uid=" + uid
				+ "&rid=" + rid;

		Logger.info(logTag,
				"httpDelUserFavorite: url = " + getBaseUrl() + query);
		String url = getBaseUrl() + encryptParams(query);
		Logger.info(logTag, "httpDelUserFavorite: url = " + url);
		byte[] data = HttpUtil.httpGetGzip(url);

		if (data != null)
			Logger.info(logTag, "httpDelUserFavorite: data = " + new String(data));

		if (data != null) {
			return StringUtils.removeScriptTag(new String(data));
		} else {
			return "";
		}
	}

	/**
	 * 删除用户制作的铃声
	 * 
	 * @param rid
	 */
	public final static void deleteUserRing(final String rid) {
		// uid is read on the calling thread before the task is queued, so the value at call time
		// is the one used.
		final String uid = PrefsUtil.getStringWithDefault(RingDDApp.getContext(),
				"user_uid", "");
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String query = baseQuery + "&type=userringdel&uid=" + uid
						+ "&rid=" + rid;

				Logger.info(logTag, "httpUploadSuccess: url = "
						+ getBaseUrl() + query);
				String url = getBaseUrl() + encryptParams(query);
				Logger.info(logTag, "httpUploadSuccess: url = " + url);
				byte[] data = HttpUtil.httpGetGzip(url);

				// The reply is only logged; callers get no success or failure signal.
				if (data != null) {

					String ret = new String(data);
					Logger.info(logTag, "delete ring, ret:" + ret);
				}
			}
		});
	}

	/**
	 * 简单的事件统计分析，直接统计某个事件的发生
	 * 
	 * @param name
	 *            ：事件名称
	 * @param param
	 *            ：事件参数
	 */
	public final static void logEvent(String name, String param) {
		// Passes an empty extra string, so only name and param are sent.
		logEventWithParam(name, param, "");
	}

	/**
	 * 简单的事件统计分析，直接统计某个事件的发生。<br>
	 * 
	 * @param name
	 *            ：事件名称
	 * @param param
	 *            ：事件参数
	 * @param extraParam
	 *            :格外的参数
	 */
	public final static void logEventWithParam(final String name,
			final String param, final String extraParam) {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				StringBuilder sbParam = new StringBuilder();
				String encodedParam;
				try {
					// param is UTF-8 URL-encoded and becomes an empty string if encoding throws; a
					// null param throws NullPointerException inside the task. name and extraParam
					// are appended raw, so extraParam must start with & or be empty.
					encodedParam = URLEncoder.encode(param, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					encodedParam = "";
				}

				sbParam.append(baseQuery).append("&type=keyvalue")
						.append("&key=")
						.append("CailingDD_ar:" + name)
						.append("&param=").append(encodedParam)
						.append(extraParam);

				// Log events go as a plain query to the log endpoint and never pass through
				// encryptParams or the retry path.
				String url = "http://log.ringapp.example/log.php?"
						+ sbParam;

				Logger.info(logTag, url);

				HttpUtil.httpGet(url);
			}
		});
	}

	/**
	 * 生成铃声id
	 * 
	 * @return ：返回获取的ringid
	 */
	public final static String genRingId() {
		String uid = PrefsUtil.getStringWithDefault(RingDDApp.getContext(), "user_uid", "");
		String query = baseQuery + "&type=genrid&uid=" + uid;

		String url = getBaseUrl() + encryptParams(query);

		Logger.info(logTag, "httpGenRid: url = " + getBaseUrl() + query);
		Logger.info(logTag, "httpGenRid: url = " + url);

		// Uses plain httpGet rather than the gzip variant and returns the raw body without
		// script-tag removal; an empty string means no id was obtained.
		byte[] data = HttpUtil.httpGet(url);

		if (data != null) {
			return new String(data);
		}
		return "";
	}

	/***
	 * 调用远程方法
	 * 
	 * @param method
	 *            :方法名
	 * @param param
	 *            :参数
	 * @return
	 */
	public static final String callMethod(String method, String param) {
		Logger.debug(logTag, "method: " + method);
		Logger.info(logTag, "param: " + param);

		// method follows baseQuery with no separator, so it must carry its own leading & and type
		// field, such as "&type=x"; param is appended only when it is non-empty.
		StringBuilder paraString = new StringBuilder();
		paraString.append(baseQuery);
		paraString.append(method);
		if (!TextUtils.isEmpty(param)) {
			paraString.append(param);
		}

		Logger.info(logTag, "request param:" + paraString.toString());

		String query = encryptParams(paraString.toString());

		// A fresh builder holds the final URL, while the encrypted query is kept so that the retry
		// sends the same text.
		paraString = new StringBuilder();
		paraString.append(getBaseUrl());
		paraString.append(query);
		Logger.info(logTag, "request url encoded:" + paraString.toString());

		byte[] data = HttpUtil.httpGetGzip(paraString.toString());
		// Same single retry as sendRequest, with an empty string when both fetches fail.
		if (data == null) {
			data = retryRequest(query);
		}

		if (data != null) {
			return StringUtils.removeScriptTag(new String(data));
		} else {
			return "";
		}
	}

	/***
	 * 调用反盗链的方法<br>
	 * 
	 * @param extra
	 *            :附加参数
	 */
	public static final String getAntiStealUrl(String extra) {
		StringBuilder paraString = new StringBuilder();
		paraString.append(baseQuery);
		paraString.append("&type=geturlv1");// 传递参数
		// extra is appended raw, so it must start with & and, when encryption is off, be encoded
		// by the caller.
		paraString.append(extra);// 传入的东西
		Logger.info(logTag,
				"httpGetAntiStealLink: paraString = "
						+ paraString.toString());
		return sendRequest(paraString.toString());
	}

	public final static String getBannerAdList() {
		String paraString = baseQuery + "&type=getbanner";
		Logger.info(logTag, "httpGetBannerAdList: paraString = " + paraString);
		return sendRequest(paraString);// 直接进行请求
	}

	/***
	 * 获取移动的彩铃链接<br>
	 * 
	 * @param cid
	 *            :彩铃id
	 * @param refresh
	 *            :是否不使用缓存
	 * @param format
	 *            :格式
	 * @return
	 */
	public final static String getCMCailingUrl(String cid, boolean refresh,
			String format)
	{
		String imsi = DeviceInfo.getImsi();
		StringBuilder sbCmd = new StringBuilder();

		sbCmd.append(baseQuery);
		sbCmd.append("&type=cailingurl");// cm彩铃
		sbCmd.append("&mode=");
		sbCmd.append(format);
		sbCmd.append("&cid=");
		sbCmd.append(cid);
		sbCmd.append("&nocache=");
		sbCmd.append(refresh ? "1" : "0");// 是否不缓存
		// The imsi field is added only when DeviceInfo reports a non-empty IMSI; nocache is 1 when
		// refresh is set, otherwise 0.
		String imsiParam = TextUtils.isEmpty(imsi) ? "" : "&imsi=" + imsi;
		sbCmd.append(imsiParam);
		Logger.info(logTag, "httpGetCMCailingUrl: " + sbCmd.toString());
		return sendRequest(sbCmd.toString());
	}

	/***
	 * 获取电信的彩铃链接。<br>
	 * 
	 * @param ctCid
	 *            :电信彩铃id
	 * @param refresh
	 *            :是否不使用缓存
	 * @return
	 */
	public static final RingUrlInfo getCTCailingUrl(String ctCid, boolean refresh) {
		// Expects a tab-separated reply of bitrate, format and URL; for example, 128<TAB>MP3<TAB>u
		// gives RingUrlInfo(u, "mp3", 128).
		StringBuilder sbCmd = new StringBuilder();

		sbCmd.append(baseQuery);
		sbCmd.append("&type=ctcailingurl");
		sbCmd.append("&ctcid=");
		sbCmd.append(ctCid);
		sbCmd.append("&nocache=");
		sbCmd.append(refresh ? "1" : "0");

		Logger.info(logTag, "httpGetCTCailingUrl, paraString:"
				+ sbCmd.toString());
		String resp = sendRequest(sbCmd.toString());

		// sendRequest returns an empty string instead of null on failure. Splitting that gives one
		// element, which fails the length check and returns null.
		if ((resp != null)) {
			try {
				// split with limit 0 drops trailing empty fields, so a reply with an empty URL has
				// fewer than three parts and is rejected.
				String[] sub = resp.split("\t", 0);
				if (sub.length != 3) {
					// ret code error
					return null;
				}

				for (int i = 0; i < sub.length; i++) {
					Logger.info(logTag, "result " + i + ": " + sub[i]);
				}

				// set audio url
				String url = sub[2];
				Logger.info(logTag, "httpGetCTCailingUrl: url =" + url);

				// bitrates
				Logger.info(logTag, "httpGetCTCailingUrl: bitrate ="
						+ sub[0]);

				// set audio format
				Logger.info(logTag, "httpGetCTCailingUrl: format =" + sub[1]);

				int bitrates;
				try {
					// A non-numeric bitrate returns null; any other parse error is caught below
					// and also ends in null.
					bitrates = Integer.valueOf(sub[0]);
				} catch (NumberFormatException e) {
					return null;
				}

				String fmt = sub[1].toLowerCase();

				return new RingUrlInfo(url, fmt, bitrates);
			} catch (Exception e) {
				// 解析失败返回null
			}
		}

		return null;
	}

	/***
	 * 获取联通的彩铃链接
	 * 
	 * @param cuCid
	 *            :联通彩铃id
	 * @param refresh
	 *            ：是否不使用缓存
	 * @return
	 */
	public final static RingUrlInfo getCUCailingUrl(String cuCid, boolean refresh) {
		// Same request and parsing as getCTCailingUrl, using the cucid field; here an empty
		// response is rejected before splitting.
		StringBuilder sbCmd = new StringBuilder();

		sbCmd.append(baseQuery);
		sbCmd.append("&type=cucailingurl");
		sbCmd.append("&cucid=");
		sbCmd.append(cuCid);
		sbCmd.append("&nocache=");
		sbCmd.append(refresh ? "1" : "0");

		Logger.info(logTag, "httpGetCUCailingUrl, paraString:"
				+ sbCmd.toString());
		String resp = sendRequest(sbCmd.toString());

		if (!StringUtils.isEmpty(resp)) {
			try {
				String[] sub = resp.split("\t", 0);
				if (sub.length != 3) {
					// ret code error
					return null;
				}

				for (int i = 0; i < sub.length; i++) {
					Logger.info(logTag, "result " + i + ": " + sub[i]);
				}

				// set audio url
				String url = sub[2];
				Logger.info(logTag, "httpGetCUCailingUrl: url =" + url);

				// bitrates
				Logger.info(logTag, "httpGetCUCailingUrl: bitrate ="
						+ sub[0]);

				// set audio format
				Logger.info(logTag, "httpGetCUCailingUrl: format =" + sub[1]);

				int bitrates;
				try {
					bitrates = Integer.valueOf(sub[0]);
				} catch (NumberFormatException e) {
					return null;
				}

				String fmt = sub[1].toLowerCase();

				return new RingUrlInfo(url, fmt, bitrates);
			} catch (Exception e) {
				// 解析失败返回null
			}
		}

		return null;
	}

	public final static String getCategoryList() {
		StringBuilder sbCmd = new StringBuilder();
		// The carrier type is only logged; it is already sent in baseQuery as sp.
		Logger.info(logTag,
				"httpGetCategoryList, st:" + DeviceInfo.getCarrierType());

		sbCmd.append(baseQuery);
		sbCmd.append("&type=getcategory");
		Logger.info(logTag,
				"httpGetCategoryList: paraString = " + sbCmd.toString());
		return sendRequest(sbCmd.toString());
	}

	public final static String getServerConfig() {
		String query = baseQuery + "&type=getconfig";
		Logger.debug(logTag, "httpGetConfig: " + query);

		// Tries up to four hosts in order: the cailing domain host, then the dd_server_ip_1, _2
		// and _3 config values, stopping at the first one that returns data.
		String domainServer = ServerHost.getInstance().getCailingHost();

		String server1 = ServerConfig.getInstance().getString("dd_server_ip_1");
		String server2 = ServerConfig.getInstance().getString("dd_server_ip_2");
		String server3 = ServerConfig.getInstance().getString("dd_server_ip_3");

		byte[] data = null;

		// eventMap records which host answered, or fail plus the network name when all four return
		// null.
		HashMap<String, String> eventMap = new HashMap<String, String>();

		// 1. try domain_name server
		data = requestConfig(domainServer);
		// 2.try server1 if retry 1
		if (data == null) {
			Logger.info(logTag, "httpGetConfig retry 1");

			data = requestConfig(server1);
			// 3. try server2 if retry 2
			if (data == null) {
				Logger.info(logTag, "httpGetConfig retry 2");
				data = requestConfig(server2);

				// 4. try server3 if retry 3
				if (data == null) {
					Logger.info(logTag, "httpGetConfig retry 3");
					data = requestConfig(server3);

					if (data == null) {
						eventMap.put("res", "fail");
						String networkState = NetworkStateUtil
								.getNetworkName();
						eventMap.put("network", networkState);
					} else {
						eventMap.put("res", "ip3-success");
					}
				} else {
					eventMap.put("res", "ip2-success");
				}
			} else {
				eventMap.put("res", "ip1-success");
			}
		} else {
			eventMap.put("res", "domain_name-success");
		}

		// The outcome event goes to the analytics agent only while a network is connected, so
		// offline failures are not counted.
		if (NetworkStateUtil.isConnected()) {
			MobclickAgent.onEvent(RingDDApp.getContext(),
					"get_server_config_new2", eventMap);
		}
		// An empty string means every host failed.
		if (data != null) {
			return StringUtils.removeScriptTag(new String(data));
		} else {
			return "";
		}
	}

}
