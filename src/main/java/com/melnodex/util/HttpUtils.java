/*
 * Blocking HTTP helpers built on the Apache HttpClient. GET returns the response body as bytes,
 * optionally requesting and decoding gzip, and POST sends one form field and returns a success
 * flag. Each call creates its own DefaultHttpClient with the given connect and socket timeouts.
 * Failures are logged and turned into null or false instead of exceptions, so callers must check
 * the result. Calls block until a response or timeout, so they belong off the Android main thread.
 */
package com.melnodex.util;

import com.melnodex.base.log.AppLog;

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

public class HttpUtils {
    private final static String TAG = HttpUtils.class.getSimpleName();


    /**
     * Uses 20000 ms for both the connect and the read timeout.
     */
    public static byte[] httpGet(String url) {
         AppLog.debug(TAG, url);
        return httpGet(url, 20000, 20000);
    }

    /**
     * Returns the whole body buffered in memory. The result is null when the status is outside
     * 2xx, there is no entity or stream, or a protocol or IO error occurs. An empty body gives an
     * empty array.
     */
    public static byte[] httpGet(String url, int connTimeout, int readTimeout) {
        byte[] result = null;
        InputStream inputStream = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        HttpResponse resp = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();

            // 设置连接超时和读取超时时间
            HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

            HttpGet get = new HttpGet(url);
            resp = httpClient.execute(get);

            int statusCode = resp.getStatusLine().getStatusCode();
            AppLog.debug(TAG, "httpGet: http client status = " + statusCode);
            // Any 2xx status counts as success.
            if (statusCode >= 200 && statusCode < 300) {
                HttpEntity entity = resp.getEntity();
                if(entity == null) {
                    AppLog.debug(TAG, "httpGet: Fail to getEntity");
                } else {
                    AppLog.debug(TAG, "httpGet: http response entity = " + entity.toString());
                    inputStream = entity.getContent();
                    if (inputStream != null) {

                        byte[] buffer = new byte[2048];
                        int len = 0;
                        bis = new BufferedInputStream(inputStream);
                        bos = new ByteArrayOutputStream();
                        // Reads 2048-byte chunks until read returns −1 at end of stream.
                        while((len = bis.read(buffer)) > 0) {
                            bos.write(buffer, 0, len);
                        }
                        bis.close();
                        inputStream.close();
                        // Logs the entire body decoded as text.
                        AppLog.debug(TAG, "httpGet: content = " + bos.toString());

                        if (bos.toByteArray() != null) {
                            result = bos.toByteArray();
                        } else {
                            result = "ok".getBytes();
                        }
                    }
                }
            } else {
                // 请求失败
                AppLog.debug(TAG, "httpGet: Request failed, status code:" + statusCode);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            AppLog.error("http", "httpGet: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.error("http", "httpGet: IOException catched!");
        } finally {
            FileUtils2.closeQuietly(bis);
            FileUtils2.closeQuietly(inputStream);
        }

        return result;
    }

    public static byte[] httpGetGzip(String url) {
        return httpGetGzip(url, 20000, 20000);
    }

    /**
     * 使用GZIP压缩发送http get请求
     * @param url
     * @param connTimeout
     * @param readTimeout
     * @return
     */
    public static byte[] httpGetGzip(String url, int connTimeout, int readTimeout) {
        // Asks the server for gzip but decompresses only when Content-Encoding says gzip;
        // otherwise the raw body is read, so servers that ignore the request still work. The null
        // and error results match httpGet.
        byte[] result = null;
        InputStream inputStream = null;
        InputStream bis = null;
        ByteArrayOutputStream bos = null;
        HttpResponse resp = null;// http client的响应体定义
        boolean isGzip = false;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();

            // 设置连接超时和读取超时时间
            HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

            HttpGet get = new HttpGet(url);
            get.addHeader("Accept-Encoding", "gzip");
            resp = httpClient.execute(get);
            int statusCode = resp.getStatusLine().getStatusCode();
            AppLog.debug(TAG, "httpGetGZIP: http client status = " + statusCode);
            if (statusCode >= 200 && statusCode < 300) {
                // 请求成功
                Header header = resp.getFirstHeader("Content-Encoding");
                if (header != null) {
                    String contentEncoding = header.getValue();
                    // Matched case-insensitively; another encoding is logged as a failure, but the
                    // body is still read raw.
                    if (contentEncoding.equalsIgnoreCase("gzip")) {
                        isGzip = true;
                    } else {
                        AppLog.debug(TAG, "httpGetGZIP: Request failed, response encoding is " + header.getValue());
                    }
                }

                HttpEntity entity = resp.getEntity();// 获取响应体内容
                if(entity == null) {
                    AppLog.debug(TAG, "httpGetGZIP: Fail to getEntity");
                } else {
                    inputStream = entity.getContent();// 获取通信输入流
                    if (inputStream != null) {

                        byte[] buffer = new byte[2048];
                        int len = 0;

                        if (isGzip) {
                            // GZIPInputStream reads the gzip header in its constructor, so a
                            // malformed body throws an IOException here and the method returns
                            // null.
                            bis = new GZIPInputStream(inputStream);// 包装成Gzip流
                        } else {
                            bis = new BufferedInputStream(inputStream);
                        }

                        bos = new ByteArrayOutputStream();
                        while((len = bis.read(buffer)) > 0) {
                            bos.write(buffer, 0, len);
                        }
                        bis.close();
                        inputStream.close();

                        if (bos.toByteArray() != null) {
                            result = bos.toByteArray();
                        } else {
                            result = "ok".getBytes();
                        }
                    }
                }
            } else {
                // 请求失败
                AppLog.debug(TAG, "httpGetGZIP: Request failed, status code:" + statusCode);
            }
        } catch (ClientProtocolException e) {
        	AppLog.logException(e);
            e.printStackTrace();
            AppLog.error("http", "httpGetGZIP: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logException(e);
        	AppLog.error("http", "httpGetGZIP: IOException catched!");
        } finally {
            FileUtils2.closeQuietly(bis);
            FileUtils2.closeQuietly(inputStream);
        }

        return result;
    }
    
    public static boolean httpPost(String url, String content){
    	return httpPost(url, content, 20000, 20000);
    }

    /**
     * Sends content as one URL-encoded form field named content and returns true only for status
     * exactly 200, stricter than the 2xx accepted by the GET helpers. The response body is never
     * read.
     */
    public static boolean httpPost(String url, String content, int connTimeout, int readTimeout) {

        boolean result = false;

        HttpClient httpClient = new DefaultHttpClient();
        try {

            // 设置连接超时和读取超时时间
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

            HttpPost post = new HttpPost(url);

            post.addHeader("Content-Type", "application/x-www-form-urlencoded");

            /* 填入各个表单域的值 */
            AppLog.debug(TAG, "post data after Base64: " + content);
            BasicNameValuePair contentPair = new BasicNameValuePair("content", content);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(contentPair);

            // Encodes the pair with the library's default charset; an encoding failure is an
            // IOException and yields false.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);

            post.setEntity(formEntity);

            // Exceptions from sending are caught below, so callers only ever see false, never an
            // exception.
            HttpResponse response = httpClient.execute(post);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                result = true;
            } else {
                // 请求失败
                AppLog.error("http", "httpPost: Request failed, status code:" + statusCode);
            }
        } catch (ClientProtocolException e) {
            // request error
            e.printStackTrace();
            AppLog.error("http", "httpPost: ClientProtocolException catched!");
            result = false;
        } catch (IOException e) {
            // request error
            e.printStackTrace();
            AppLog.error("http", "httpPost: IOException catched!");
            result = false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }
}
