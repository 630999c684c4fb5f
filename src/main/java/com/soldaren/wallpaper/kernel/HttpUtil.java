/*
 * Performs blocking HTTP GET and POST requests with Apache HttpClient, creating a fresh client for
 * each call with connection and socket timeouts and shutting its connection manager down in
 * finally. The GET variants read the whole response body into a byte array for any 2xx status and
 * return null on other statuses, a missing body, or an I/O or protocol exception. The gzip variant
 * asks for compressed content and inflates the body only when the server marks it as gzip. POST
 * sends one form field and reports success as a boolean. Each call blocks the calling thread until
 * the exchange completes or times out.
 */
package com.soldaren.wallpaper.kernel;

import com.soldaren.wallpaper.utils.AppUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {
	private static final String TAG = "e";

    /**
     * Uses 20 seconds for both the connection timeout and the socket read timeout.
     */
    public static byte[] httpGet(String sUrl){
        return httpGetWithTimeout(sUrl, 20000, 20000);
    }
    /**
     * Timeouts are in milliseconds: connTimeout limits establishing the connection and soTimeout
     * limits how long a read may wait for incoming data.
     */
    public static byte[] httpGetWithTimeout(String sUrl, int connTimeout, int soTimeout) {
        String log;
        byte[] res = null;
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, connTimeout);
            HttpConnectionParams.setSoTimeout(params, soTimeout);

            HttpGet httpRequest = new HttpGet(sUrl);
            HttpResponse response = httpClient.execute(httpRequest);

            int state = response.getStatusLine().getStatusCode();
            AppLog.logDebug(TAG, "httpGet: http client status = " + state);
            // Any status from 200 to 299 counts as success; other statuses skip the body and leave
            // res null.
            if (state >= 200 && state < 300) {
                HttpEntity entity = response.getEntity();
                if(entity == null) {
                    AppLog.logDebug(TAG, "httpGet: Fail to getEntity");
                    return null;
                }
                AppLog.logDebug(TAG, "httpGet: http response entity = " + entity.toString());
                InputStream inputStream = entity.getContent();
                if(inputStream == null)
                    return null;
                byte[] buff = new byte[2048];
                BufferedInputStream in = new BufferedInputStream(inputStream);
                ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
                int read = 0;
                try {
                    // read returns -1 at end of stream, which ends the loop, and each pass appends
                    // exactly the bytes read, so a 5000-byte body could arrive as chunks of 2048,
                    // 2048 and 904.
                    while ((read = in.read(buff)) > 0){
                        bodyStream.write(buff, 0, read);
                    }
                } finally {
                    // Closing in finally releases the streams even when reading throws; that
                    // IOException then reaches the outer catch and the method returns null.
                    in.close();
                    inputStream.close();
                }
                // The whole body is turned into a string with the platform charset only for this
                // debug line.
                AppLog.logDebug(TAG, "httpGet: content = " + bodyStream.toString());
                res = bodyStream.toByteArray();
                if(res == null) {
                    String okstr = "ok";
                    res = okstr.getBytes();
                }
            } else{
                log = "httpGet: Request failed, status code:" + state ;
                AppLog.logDebug(TAG, log);
                AppUtil.getActiveNetworkInfo();
            }
            // Returning inside try still runs the finally block, so the client is shut down on
            // this path too.
            return res;
        }catch(ClientProtocolException e){
            res = null;
            e.printStackTrace();
            log = "httpGet: ClientProtocolException catched!";
            AppLog.logError("http", log);
        } catch (IOException e) {
            res = null;
            e.printStackTrace();
            log = "httpGet: IOException catched!";
            AppLog.logError("http", log);
        } finally {
            // Each call owns its client, so shutting down its connection manager releases the
            // connections it opened.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        return res;
    }

    public static byte[] httpGetGzip(String sUrl, int connTimeout, int soTimeout) {
        String log;
        byte[] res = null;
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, connTimeout);
            HttpConnectionParams.setSoTimeout(params, soTimeout);
            HttpGet httpRequest = new HttpGet(sUrl);
            // Asks the server for gzip; whether it complied is checked from the Content-Encoding
            // response header below.
            httpRequest.addHeader("Accept-Encoding", "gzip");
            HttpResponse response = httpClient.execute(httpRequest);

            int state = response.getStatusLine().getStatusCode();
            AppLog.logDebug(TAG, "httpGetGZIP: http client status = " + state);
            if (state >= 200 && state < 300) {
                // Starts assuming gzip and is cleared when the header is absent or names another
                // encoding such as "deflate", in which case the body is read unchanged; the
                // comparison ignores case, so "GZIP" also counts.
                boolean useZip = true;
                // 首先判断服务器返回的编码是否是gzip
                Header header = response.getFirstHeader("Content-Encoding");
                if (header == null) {
                    log = "httpGetGZIP: Request failed, server did NOT return encoding!";
                    AppLog.logDebug(TAG, log);
                    useZip = false;
                } else {
                    String encode = header.getValue();
                    if (!encode.equalsIgnoreCase("gzip")) {
                        log = "httpGetGZIP: Request failed, response encoding is " + encode;
                        AppLog.logDebug(TAG, log);
                        useZip = false;
                    }
                }

                HttpEntity entity = response.getEntity();
                if(entity == null) {
                    AppLog.logDebug(TAG, "httpGetGZIP: Fail to getEntity");
                    return null;
                }
                AppLog.logDebug(TAG, "httpGetGZIP: http response entity = " + entity.toString());
                InputStream inputStream = entity.getContent();
                if(inputStream == null)
                    return null;
                byte[] buff = new byte[2048];
                InputStream in = null;
                // GZIPInputStream reads the gzip header in its constructor, so a body that is not
                // valid gzip throws here and the method returns null through the IOException
                // handler.
                if (useZip){
                    in = new GZIPInputStream(inputStream);
                }else{
                    in = new BufferedInputStream(inputStream);
                }

                ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
                int read = 0;
                try {
                    while ((read = in.read(buff)) > 0){
                        bodyStream.write(buff, 0, read);
                    }
                } finally {
                    in.close();
                    inputStream.close();
                }
                AppLog.logDebug(TAG, "httpGetGZIP: content = " + bodyStream.toString());
                res = bodyStream.toByteArray();
                if(res == null) {
                    String okstr = "ok";
                    res = okstr.getBytes();
                }
            } else{
                log = "httpGetGZIP: Request failed, status code:" + state ;
                AppLog.logDebug(TAG, log);
                AppUtil.getActiveNetworkInfo();
            }
            return res;
        }catch(ClientProtocolException e){
            res = null;
            e.printStackTrace();
            log = "httpGetGZIP: ClientProtocolException catched!";
            AppLog.logError("http", log);
        } catch (IOException e) {
            res = null;
            e.printStackTrace();
            log = "httpGetGZIP: IOException catched!";
            AppLog.logError("http", log);
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        return res;
    }
	
    /**
     * Uses 20-second connection and socket timeouts.
     */
    public static boolean httpPost(String sUrl, String content) {
    	return httpPostWithTimeout(sUrl, content, 20000, 20000);
    }
	public static boolean httpPostWithTimeout(String sUrl, String content,
											  int connTimeout, int soTimeout) {
		String log;
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, connTimeout);
			HttpConnectionParams.setSoTimeout(params, soTimeout);

			HttpPost httpRequest = new HttpPost(sUrl);
			// The content string is sent as the single form field "content" and URL-encoded by
			// UrlEncodedFormEntity, so a value such as "a b&c" is sent as content=a+b%26c.
			httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
			AppLog.logDebug(TAG, "post data after Base64: " + content);
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("content", content));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramList);
			httpRequest.setEntity(formEntity);

			HttpResponse response = httpClient.execute(httpRequest);

			int state = response.getStatusLine().getStatusCode();
			// Only status 200 counts as success; other 2xx codes such as 201 or 204 return false.
			if (state == HttpStatus.SC_OK)
				return true;
			else
				log = "httpPost: Request failed, status code:" + state;
			AppLog.logError("http", log);
			return false;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			log = "httpPost: ClientProtocolException catched!";
			AppLog.logError("http", log);
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			log = "httpPost: IOException catched!";
			AppLog.logError("http", log);
			return false;
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
}
