/*
 * Performs blocking HTTP calls over Apache HttpClient: a GET that returns the body bytes, a GET
 * that requests gzip and inflates it, and two URL-encoded form POSTs that return a success flag.
 * Each call builds its own DefaultHttpClient and shuts its connection manager down in finally, so
 * no connection is reused between calls. The short overloads use 20000 ms for both the connect and
 * read timeouts. Bad statuses, a missing entity and protocol or I/O errors come back as null or
 * false instead of exceptions.
 */
package com.melnodex.util;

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
import org.apache.http.util.EntityUtils;

import app.util.log.Logger;

/**
 * 网络相关处理的工具方法
 * 
 * 
 */
public class HttpUtil {
	/**
	 * Info logs use this tag, while error logs use "http".
	 */
	private static final String TAG = "r0";
	
	public static byte[] httpGet(String url) {
		Logger.info(TAG, url);
		return httpGetWithTimeout(url, 20000, 20000);
	}

	/**
	 * Returns the body for any 2xx status. It returns null for other statuses, a missing entity or
	 * content stream, or a caught exception.
	 */
	public static byte[] httpGetWithTimeout(String url, int connTimeout,
			int readTimeout) {
		HttpClient client = new DefaultHttpClient();
		try {

			org.apache.http.params.HttpParams param = client.getParams();

			// The connection timeout bounds setting up the connection; the socket timeout bounds
			// each wait for incoming data, not the whole transfer.
			org.apache.http.params.HttpConnectionParams.setConnectionTimeout(
					param, connTimeout);
			org.apache.http.params.HttpConnectionParams.setSoTimeout(param,
					readTimeout);

			HttpGet get = new HttpGet(url);

			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();

			Logger.info(TAG, "httpGet: http client status = " + statusCode);
			// For example, 204 passes and is read, while 301 or 404 returns null.
			if (statusCode < 200 || statusCode >= 300) {
				Logger.info(TAG, "httpGet: Request failed, status code:"
						+ statusCode);
				return null;
			}

			HttpEntity entity = response.getEntity();
			if (entity == null) {
				Logger.info(TAG, "httpGet: Fail to getEntity");
				return null;
			}
			Logger.info(TAG, "httpGet: http response entity = " + entity.toString());

			InputStream inputStream = entity.getContent();
			if (inputStream != null) {
				byte[] buffer = new byte[2 * 1024];
				BufferedInputStream in = new BufferedInputStream(inputStream);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				inputStream.close();
				// Logs the whole body, decoded with the platform default charset.
				Logger.info(TAG, "httpGet: content = " + out.toString());
				if (out.toByteArray() != null)
					return out.toByteArray();
				else
					return "ok".getBytes();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Logger.error("http", "httpGet: ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("http", "httpGet: IOException catched!");
		} finally {
			// Runs on every exit, including the early returns, and closes the client's
			// connections.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	public static byte[] httpGetGzip(String url) {
		return httpGetGzipWithTimeout(url, 20000, 20000);
	}

	public static byte[] httpGetGzipWithTimeout(String url, int connTimeout,
			int readTimeout) {
		HttpClient client = new DefaultHttpClient();
		try {

			HttpParams param = client.getParams();

			HttpConnectionParams.setConnectionTimeout(param, connTimeout);
			HttpConnectionParams.setSoTimeout(param, readTimeout);

			HttpGet get = new HttpGet(url);

			// Only asks for gzip; the server may ignore this, so decoding is decided by the
			// response's Content-Encoding below.
			get.addHeader("Accept-Encoding", "gzip");

			HttpResponse response = client.execute(get);

			int statusCode = response.getStatusLine().getStatusCode();

			Logger.info(TAG, "httpGetGZIP: http client status = " + statusCode);
			if (statusCode < 200 || statusCode >= 300) {
				Logger.info(TAG, "httpGetGZIP: Request failed, status code:"
						+ statusCode);
				return null;
			}

			// Only a Content-Encoding of gzip, in any case, turns on inflation. Any other encoding
			// is logged, and the body is still returned raw rather than rejected.
			boolean isGZIPEncoding = false;
			Header encoding = response.getFirstHeader("Content-Encoding");
			if (encoding != null
					&& encoding.getValue().equalsIgnoreCase("gzip")) {
				isGZIPEncoding = true;
			} else if (encoding != null) {
				Logger.info(TAG, "httpGetGZIP: Request failed,"
						+ " response encoding is " + encoding.getValue());
			}

			HttpEntity entity = response.getEntity();
			if (entity == null) {
				Logger.info(TAG, "httpGetGZIP: Fail to getEntity");
				return null;
			}

			InputStream inputStream = entity.getContent();
			if (inputStream != null) {
				byte[] buffer = new byte[2 * 1024];
				InputStream in;
				// GZIPInputStream reads the gzip header in its constructor, so a body that is not
				// gzip throws IOException here, and the call returns null.
				if (isGZIPEncoding) {
					in = new GZIPInputStream(inputStream);
				} else {
					in = new BufferedInputStream(inputStream);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int n;
				// Both streams are closed even when reading or inflating fails partway.
				try {
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					inputStream.close();
				}

				if (out.toByteArray() != null)
					return out.toByteArray();
				else
					return "ok".getBytes();
			}
		} catch (ClientProtocolException e) {
			Logger.logException(e);
			e.printStackTrace();
			Logger.error("http", "httpGetGZIP: ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.logException(e);
			Logger.error("http", "httpGetGZIP: IOException catched!");
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Sends postData as the single form field "content" and reports true only for status 200.
	 */
	public static boolean httpPost(String url, String postData) {
		return httpPostWithTimeout(url, postData, 20000, 20000);
	}

	public static boolean httpPostWithTimeout(String url, String postData,
			int connTimeout, int readTimeout) {
		HttpClient client = new DefaultHttpClient();
		try {

			HttpParams param = client.getParams();

			HttpConnectionParams.setConnectionTimeout(param, connTimeout);
			HttpConnectionParams.setSoTimeout(param, readTimeout);
			HttpPost httpPost = new HttpPost(url);

			httpPost.addHeader("Content-Type",
					"application/x-www-form-urlencoded");

			// The value goes out as passed in; the only encoding applied is the form URL-encoding
			// of the entity.
			Logger.info(TAG, "post data after Base64: " + postData);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("content", postData));
			// Without a charset argument, this entity encodes the field as ISO-8859-1, unlike the
			// UTF-8 used by httpPostFormWithTimeout.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			httpPost.setEntity(entity);

			HttpResponse response = client.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success, so 201 or 204 return false, unlike the 2xx range
			// accepted by the GET methods.
			if (statusCode != 200) {
				Logger.error("http", "httpPost: Request failed, status code:"
						+ statusCode);
				return false;
			}
			return true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Logger.error("http", "httpPost: ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("http", "httpPost: IOException catched!");
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;
	}

	public static boolean httpPostForm(String url, List<NameValuePair> params) {
		return httpPostFormWithTimeout(url, params, 20000, 20000);
	}

	public static boolean httpPostFormWithTimeout(String url,
			List<NameValuePair> params, int connTimeout, int readTimeout) {
		HttpClient client = new DefaultHttpClient();
		try {

			HttpParams clientParam = client.getParams();
			HttpConnectionParams.setConnectionTimeout(clientParam, connTimeout);
			HttpConnectionParams.setSoTimeout(clientParam, readTimeout);
			HttpPost httpPost = new HttpPost(url);
			// The name/value pairs are URL-encoded as UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				Logger.error("http", "httpPost: Request failed, status code:"
						+ statusCode);
				return false;
			}
			// The body is read only for logging. An IOException while reading it still makes the
			// method return false, even though the status was 200.
			HttpEntity entity = response.getEntity();
			if (null != entity)
				Logger.info(TAG, "post response entity:"
						+ EntityUtils.toString(entity));
			else
				Logger.error(TAG, "entity is null");
			return true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Logger.error("http", "httpPost: ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("http", "httpPost: IOException catched!");
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;
	}

}
