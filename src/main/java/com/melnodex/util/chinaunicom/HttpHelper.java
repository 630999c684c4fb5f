/*
 * HTTP client of the China Unicom cailing API, used by both copies of ChinaUnicomUtils
 * (chinaunicom, and apiclient which once called it SignedHttpClient). A request goes to
 * http://<DOMAIN><path> (paths such as /v1/product/qrySubedProductsNoToken) with the caller's
 * parameters plus appId, platformId, timestamp and sign; sign is the MD5 of
 * appId&platformId&timestamp&value1&value2...&signKey, the values in the order the caller gave
 * them. DOMAIN, APP_ID, SIGN_KEY and PLATFORM_ID are the values the apiclient copy keeps in its
 * own fields. A reply with HTTP status 200 is returned as its UTF-8 text, any other status as
 * null (the callers then report the service as under maintenance); a failed connection throws,
 * which the callers report as a network failure.
 */
package com.melnodex.util.chinaunicom;

import com.melnodex.util.chinatelecom.Md5Utils;

import app.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {
    private static final String TAG = "HttpHelper";

    // 以下是中国联通业务参数
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String DOMAIN = "www.ringtone-app.example";
    private static final String PLATFORM_ID = "openplatform";

    private static final int TIMEOUT = 20000;

    /**
     * GET: all parameters go in the query string.
     */
    public static String get(List<NameValuePair> params, String path) throws IOException {
        String url = buildUrl(path, buildQuery(signedParams(params)));
        return execute(url, "GET", null, null);
    }

    /**
     * POST: the parameters go as a form body.
     */
    public static String post(List<NameValuePair> params, String path) throws IOException {
        String url = buildUrl(path, null);
        return execute(url, "POST", buildQuery(signedParams(params)), "application/x-www-form-urlencoded;charset=UTF-8");
    }

    /**
     * POST with a body of its own (a JSON object, or a form field such as setting={...}); the
     * parameters go in the query string.
     */
    public static String postWithBody(List<NameValuePair> params, String body, String path) throws IOException {
        String url = buildUrl(path, buildQuery(signedParams(params)));
        String contentType = body != null && body.trim().startsWith("{")
                ? "application/json;charset=UTF-8" : "application/x-www-form-urlencoded;charset=UTF-8";
        return execute(url, "POST", body, contentType);
    }

    private static List<NameValuePair> signedParams(List<NameValuePair> params) {
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        StringBuilder text = new StringBuilder();
        text.append(APP_ID).append("&").append(PLATFORM_ID).append("&").append(timestamp).append("&");
        List<NameValuePair> all = new ArrayList<NameValuePair>();
        if (params != null) {
            for (NameValuePair pair : params) {
                all.add(pair);
                text.append(pair.getValue() == null ? "" : pair.getValue()).append("&");
            }
        }
        text.append(SIGN_KEY);
        all.add(new BasicNameValuePair("appId", APP_ID));
        all.add(new BasicNameValuePair("platformId", PLATFORM_ID));
        all.add(new BasicNameValuePair("timestamp", timestamp));
        all.add(new BasicNameValuePair("sign", Md5Utils.md5String(text.toString())));
        return all;
    }

    private static String buildQuery(List<NameValuePair> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (NameValuePair pair : params) {
            if (query.length() > 0) {
                query.append("&");
            }
            query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static String buildUrl(String path, String query) {
        StringBuilder url = new StringBuilder("http://").append(DOMAIN).append(path);
        if (query != null && query.length() > 0) {
            url.append("?").append(query);
        }
        return url.toString();
    }

    private static String execute(String url, String method, String body, String contentType) throws IOException {
        Logger.debug(TAG, method + " " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            if (body != null) {
                byte[] data = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            Logger.debug(TAG, "status code:" + status);
            if (status != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    content.write(buffer, 0, read);
                }
                return content.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
