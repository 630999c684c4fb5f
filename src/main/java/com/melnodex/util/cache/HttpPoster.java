/*
 * Sends a byte body as an HTTP POST and returns the response text decoded as UTF-8, or null on any
 * non-200 status or exception. Before writing, post picks one of three Authorization header
 * builders. It uses the token form when GetAppInfoInterface reports a non-empty token. Otherwise
 * it uses the form carrying GetAppInfo.getIMEI when that value is non-blank, and otherwise the
 * form with an empty IMSI field. All three builders share the same OEPAUTH layout of quoted
 * key=value pairs, differ only in the first identifying pair, and each logs the values it used.
 */
package com.melnodex.util.cache;

import android.content.Context;

import com.cmsc.cmmusic.init.GetAppInfo;
import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.melnodex.base.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {
	private static final String TAG = HttpPoster.class.getSimpleName();

	/**
	 * @param url 请求地址
	 * @param body 请求消息体
	 * @return 服务器返回的数据
	 */
	public static String post(Context context, String url, byte[] body,
			boolean isPublicVersion) {
		// Stays null unless a 200 response is read in full; every other path returns null.
		String resultString = null;	
		AppLog.info(TAG, "address----"+url); 
		HttpURLConnection conn = null;
		try {
			// Decoding the body for the log throws on a null body, and the catch below turns that
			// into a null result.
			AppLog.debug(TAG, "requestString : " + new String(body,"UTF-8"));
			URL urlRealm = new URL(url);
			conn=(HttpURLConnection) urlRealm.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// Connecting and reading each time out after 30 seconds, and a timeout surfaces as an
			// exception that ends in a null result.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			
			// The branch order means a token always takes precedence over the IMEI, and the
			// empty-IMSI form is the last fallback. If getIMEI returned null, trim would throw and
			// post would return null.
			if (HttpPoster.hasToken(context)) {
				HttpPoster.addTokenAuthHeader(context, conn,
						isPublicVersion);
			} else {
				String IMEI = GetAppInfo.getIMEI(context);
				if (IMEI.trim().length() != 0) {
					HttpPoster.addImsiAuthHeader(context, conn,
							isPublicVersion);
				} else {
					HttpPoster.addNoImsiAuthHeader(context, conn,
							isPublicVersion);
				}
			}
			// Content-length is taken from the array length, so the body must be written unchanged
			// below.
			conn.setRequestProperty("Content-length", "" + body.length);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// The Token and excode headers are added on every branch, whichever Authorization form
			// was chosen, so with the token form the token is sent twice.
			conn.setRequestProperty("Token", GetAppInfoInterface
					.getToken(context));
			conn.setRequestProperty("excode", GetAppInfo
					.getexCode(context));
			AppLog.info(TAG, "output before"); 
			// Opening the output stream commits the request headers, so nothing more may be set on
			// conn after this point.
			OutputStream outputStream=conn.getOutputStream();	
			outputStream.write(body);
			outputStream.flush();
			AppLog.info(TAG, "output flush"); 
			outputStream.close();
			// Blocks until the server answers or the 30-second read timeout fires.
			int responseCode = conn.getResponseCode();
			AppLog.info(TAG, "responseCode-----"+responseCode); 
			// Any other status, including other 2xx codes, skips reading and returns null.
			if (200 == responseCode) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int i = 0;
				// Each read returns at most 1024 bytes, so a 2500-byte body takes at least three
				// reads.
				InputStream inputStream = conn.getInputStream();
				while ((i = inputStream.read(bytes, 0, bytes.length)) != -1) {
					bos.write(bytes, 0, i);
				}
				inputStream.close();
				// The whole body is buffered before decoding, so a multibyte UTF-8 character split
				// across two chunks still decodes correctly.
				resultString = new String(bos
						.toByteArray(), "UTF-8");	
				AppLog.info(TAG, "responseBody------------"+"\r\n"+resultString);
				return resultString;
			}
			
		} catch (Exception e) {
			AppLog.debug(TAG, "cm httppostcore return: null");
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * 账号和校验码
	 * @param context
	 * @param postRequest
	 */
	private static void addImsiAuthHeader(final Context context,final HttpURLConnection postRequest,
			boolean isPublicVersion) {
		// Builds OEPAUTH realm="OEP" followed by comma-separated key="value" pairs with no spaces.
		// The IMSI pair carries GetAppInfo.getIMEI, and appID becomes a fixed literal when
		// isPublicVersion is true.
		String authorization = new StringBuilder().append("OEPAUTH realm=").append(
				"\"OEP\"").append(",IMSI=").append("\"").append(
				GetAppInfo.getIMEI(context)).append("\"").append(",appID=")
				.append("\"").append(
						isPublicVersion ? "YOUR_APP_ID"
								: GetAppInfoInterface.getAppid(context))
				.append("\"").append(",pubKey=").append("\"").append(
						GetAppInfoInterface.getSign(context)).append("\"")
				.append(",netMode=").append("\"").append(
						GetAppInfoInterface.getNetMode(context)).append("\"")
				.append(",packageName=").append("\"").append(
						GetAppInfoInterface.getPackageName(context)).append(
						"\"").append(",version=").append("\"").append(
						GetAppInfoInterface.getSDKVersion()).append("\"")
				.append(",excode=").append("\"").append(
						GetAppInfo.getexCode(context)).append("\"").toString();
		// addRequestProperty appends rather than replaces, so calling more than one builder on a
		// connection would send several Authorization values; post calls exactly one.
		postRequest.addRequestProperty("Authorization", authorization);
		AppLog.debug(TAG, "===============================================================");
		AppLog.debug(TAG, "imsi"+"\r\n"+GetAppInfoInterface.getIMSI(context)+"\r\n");
		AppLog.debug(TAG, "sign"+"\r\n"+GetAppInfoInterface.getSign(context)+"\r\n");
		AppLog.debug(TAG, "appid"+"\r\n"+GetAppInfoInterface.getAppid(context)+"\r\n");
		AppLog.debug(TAG, "netmode"+"\r\n"+GetAppInfoInterface.getNetMode(context)+"\r\n");
		AppLog.debug(TAG, "packagename"+"\r\n"+GetAppInfoInterface.getPackageName(context)+"\r\n");
		AppLog.debug(TAG, "sdkversion"+"\r\n"+GetAppInfoInterface.getSDKVersion()+"\r\n");
		AppLog.debug(TAG, "excode"+"\r\n"+GetAppInfo.getexCode(context)+"\r\n");
		AppLog.debug(TAG, "===============================================================");
	}

	/**
	 * 帐号和校验码，无IMSI
	 * 
	 * @param context
	 * @param postRequest
	 */
	private static void addNoImsiAuthHeader(final Context context,final HttpURLConnection postRequest,
			boolean isPublicVersion) {
		// Same layout as addImsiAuthHeader, except that the IMSI pair is always an empty quoted
		// string. post uses this form when the IMEI value is blank.
		String authorization = new StringBuilder().append("OEPAUTH realm=").append(
				"\"OEP\"").append(",IMSI=").append("\"\"").append(",appID=")
				.append("\"").append(
						isPublicVersion ? "YOUR_APP_ID"
								: GetAppInfoInterface.getAppid(context))
				.append("\"").append(",pubKey=").append("\"").append(
						GetAppInfoInterface.getSign(context)).append("\"")
				.append(",netMode=").append("\"").append(
						GetAppInfoInterface.getNetMode(context)).append("\"")
				.append(",packageName=").append("\"").append(
						GetAppInfoInterface.getPackageName(context)).append(
						"\"").append(",version=").append("\"").append(
						GetAppInfoInterface.getSDKVersion()).append("\"")
				.append(",excode=").append("\"").append(
						GetAppInfo.getexCode(context)).append("\"").toString();
		postRequest.addRequestProperty("Authorization", authorization);
		AppLog.debug(TAG, "===============================================================");
		AppLog.debug(TAG, "sign"+"\r\n"+GetAppInfoInterface.getSign(context)+"\r\n");
		AppLog.debug(TAG, "appid"+"\r\n"+GetAppInfoInterface.getAppid(context)+"\r\n");
		AppLog.debug(TAG, "netmode"+"\r\n"+GetAppInfoInterface.getNetMode(context)+"\r\n");
		AppLog.debug(TAG, "packagename"+"\r\n"+GetAppInfoInterface.getPackageName(context)+"\r\n");
		AppLog.debug(TAG, "sdkversion"+"\r\n"+GetAppInfoInterface.getSDKVersion()+"\r\n");
		AppLog.debug(TAG, "excode"+"\r\n"+GetAppInfo.getexCode(context)+"\r\n");
		AppLog.debug(TAG, "===============================================================");
	}

	/**
	 * 帐号和校验码，使用Token
	 * 
	 * @param context
	 * @param postRequest
	 */
	private static void addTokenAuthHeader(final Context context,final HttpURLConnection postRequest,
			boolean isPublicVersion) {
		// Replaces the IMSI pair with a Token pair holding GetAppInfoInterface.getToken; the
		// remaining pairs match the other two builders.
		String authorization = new StringBuilder().append("OEPAUTH realm=").append(
				"\"OEP\"").append(",Token=").append("\"").append(
				GetAppInfoInterface.getToken(context)).append("\"").append(
				",appID=").append("\"").append(
				isPublicVersion ? "YOUR_APP_ID"
						: GetAppInfoInterface.getAppid(context)).append("\"")
				.append(",pubKey=").append("\"").append(
						GetAppInfoInterface.getSign(context)).append("\"")
				.append(",netMode=").append("\"").append(
						GetAppInfoInterface.getNetMode(context)).append("\"")
				.append(",packageName=").append("\"").append(
						GetAppInfoInterface.getPackageName(context)).append(
						"\"").append(",version=").append("\"").append(
						GetAppInfoInterface.getSDKVersion()).append("\"")
				.append(",excode=").append("\"").append(
						GetAppInfo.getexCode(context)).append("\"").toString();
		postRequest.addRequestProperty("Authorization", authorization);
		AppLog.debug(TAG, "===============================================================");
		// The token itself is kept out of the log, while the other values are logged as they were
		// built.
		AppLog.debug(TAG, "token"+"\r\n"+"<hidden>"+"\r\n");
		AppLog.debug(TAG, "sign"+"\r\n"+GetAppInfoInterface.getSign(context)+"\r\n");
		AppLog.debug(TAG, "appid"+"\r\n"+GetAppInfoInterface.getAppid(context)+"\r\n");
		AppLog.debug(TAG, "netmode"+"\r\n"+GetAppInfoInterface.getNetMode(context)+"\r\n");
		AppLog.debug(TAG, "packagename"+"\r\n"+GetAppInfoInterface.getPackageName(context)+"\r\n");
		AppLog.debug(TAG, "sdkversion"+"\r\n"+GetAppInfoInterface.getSDKVersion()+"\r\n");
		AppLog.debug(TAG, "excode"+"\r\n"+GetAppInfo.getexCode(context)+"\r\n");
		AppLog.debug(TAG, "===============================================================");
	}

	/**
	 * Package-private. Returns true only for a token of length one or more. A null token would
	 * throw here, which inside post ends in a null result.
	 */
	static boolean hasToken(Context context) {
		String token = GetAppInfoInterface.getToken(context);
		if (token.length() <= 0)
			return false;
		return true;
	}
}
