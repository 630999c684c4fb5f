/*
 * Sends one command to the configured endpoint by GET or POST with Apache HttpClient. Each request
 * URL is the base URL plus cmd (method name plus suffix), mode and a param string built from the
 * name/value list. addAuthHeaders adds signed headers built from that same list. Both calls return
 * the UTF-8 body on status 200 and null on any other status, a missing body or an I/O error. Each
 * call creates its own client and shuts its connection manager down in finally, so no connection
 * outlives a call.
 */
package com.melnodex.util.chinatelecom;

import com.melnodex.util.IntParser;
import com.melnodex.util.StringUtils;

import app.util.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;

public class HttpUtils {
    /**
     * The list may be null or empty, giving an empty param. Otherwise each pair becomes
     * name=URL-encoded value, joined by "&", and the whole string is passed once more through
     * StringUtils.urlEncode as the single param query value. For example, [a=1, b="x y"] gives
     * "a=1&b=x+y" before that second encoding.
     */
    public static String httpGet(List<NameValuePair> list, String methodName, String suffix, HttpConfig httpConfig) {
        Logger.info("HttpUtils", "httpGetTool:methodName:" + methodName);
        if (list != null) {
            for (NameValuePair nameValuePair : list) {
                Logger.debug("HttpUtils", "name:" + nameValuePair.getName() + " , value:" + nameValuePair.getValue());
            }
        }
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        StringBuilder sb = new StringBuilder();
        sb.append(httpConfig.url + "cmd=" + StringUtils.urlEncode(methodName + suffix) + "&mode=get");
        StringBuilder paramBuilder = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    // UTF-8 is always supported by Java, so the catch below is not reached in
                    // practice.
                    paramBuilder.append(list.get(i).getName()).append("=").append(URLEncoder.encode(list.get(i).getValue(), "utf-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                }
            }
            // Only the single trailing separator is dropped, so "a=1&b=2&" becomes "a=1&b=2".
            if (paramBuilder.toString().endsWith("&")) {
                paramBuilder.deleteCharAt(paramBuilder.lastIndexOf("&"));
            }
        }
        sb.append("&param=" + StringUtils.urlEncode(paramBuilder.toString()));
        HttpGet httpGet = new HttpGet(sb.toString());
        Logger.debug("HttpUtils", "url=" + sb.toString());
        // Headers must be attached before execute. The signature covers the same list, so the
        // list's values and order must match what was sent.
        addAuthHeaders(httpGet, list, httpConfig);
        try {
            HttpResponse response = defaultHttpClient.execute(httpGet);
            Logger.debug("HttpUtils", "status code:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream content = entity.getContent();
                    if (content != null) {
                        byte[] buffer = new byte[2048];
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(content);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Reads in 2048-byte chunks until read reports end of stream (-1). A
                        // zero-length read also stops the loop.
                        while (true) {
                            int read = bufferedInputStream.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            byteArrayOutputStream.write(buffer, 0, read);
                        }
                        bufferedInputStream.close();
                        content.close();
                        Logger.debug("HttpUtils", "httpGet: content = " + byteArrayOutputStream.toString());
                        if (byteArrayOutputStream.toByteArray() != null) {
                            return byteArrayOutputStream.toString("utf-8");
                        }
                        return "OK";
                    }
                    return null;
                }
                return null;
            }
            return null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Logger.error("http", "httpGet: ClientProtocolException catched!");
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("http", "httpGet: IOException catched!");
            return null;
        } finally {
            // Runs on every path, including the returns inside try, so the client's connections
            // are always released.
            defaultHttpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * The list must be non-null: the logging loop iterates it before the null check, and it also
     * becomes the form body. Parameters travel twice, encoded into the URL's param value and again
     * as a UTF-8 form entity. For the DIY apply method, the caller's list loses its packageId
     * pair, so it must be mutable.
     */
    public static String httpPost(List<NameValuePair> list, String methodName, String suffix, HttpConfig httpConfig) {
        NameValuePair packageIdPair;
        Logger.info("HttpUtils", "httpPostTool:" + methodName);
        for (NameValuePair nameValuePair : list) {
            Logger.debug("HttpUtils", "name:" + nameValuePair.getName() + " , value:" + nameValuePair.getValue());
        }
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        String url = httpConfig.url;
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            NameValuePair foundPair = null;
            for (int i = 0; i < list.size(); i++) {
                try {
                    NameValuePair pair = list.get(i);
                    String name = pair.getName();
                    // If several pairs are named packageId, the last one is kept, and only that
                    // one is removed later.
                    if ("packageId".equals(name)) {
                        foundPair = pair;
                    }
                    sb.append(name).append("=").append(URLEncoder.encode(pair.getValue(), "utf-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                }
            }
            if (sb.toString().endsWith("&")) {
                sb.deleteCharAt(sb.lastIndexOf("&"));
            }
            packageIdPair = foundPair;
        } else {
            packageIdPair = null;
        }
        String requestUrl = url + "cmd=" + StringUtils.urlEncode(methodName + suffix) + "&mode=post&param=" + StringUtils.urlEncode(sb.toString());
        HttpPost httpPost = new HttpPost(requestUrl);
        Logger.debug("HttpUtils", "url=" + requestUrl);
        try {
            // The form entity is built before packageId is removed, so the body still carries
            // packageId while the signature below leaves it out. Swapping these two steps would
            // drop it from the body too.
            httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // the DIY apply call is signed without its packageId parameter
        if ("/openapi/services/v3/diyvrbtservice/diy/applydiy".equals(methodName) && packageIdPair != null) {
            // The caller's list is changed in place and stays without packageId after this call
            // returns.
            list.remove(packageIdPair);
        }
        addAuthHeaders(httpPost, list, httpConfig);
        try {
            HttpResponse response = defaultHttpClient.execute(httpPost);
            Logger.debug("HttpUtils", "status code:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream content = entity.getContent();
                    if (content != null) {
                        byte[] buffer = new byte[2048];
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(content);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        while (true) {
                            int read = bufferedInputStream.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            byteArrayOutputStream.write(buffer, 0, read);
                        }
                        bufferedInputStream.close();
                        content.close();
                        Logger.debug("HttpUtils", "httpPost: content = " + byteArrayOutputStream.toString());
                        if (byteArrayOutputStream.toByteArray() != null) {
                            return byteArrayOutputStream.toString("utf-8");
                        }
                        return "OK";
                    }
                    return null;
                }
                return null;
            }
            return null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Logger.error("http", "httpPost: ClientProtocolException catched!");
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("http", "httpPost: IOException catched!");
            return null;
        } finally {
            defaultHttpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Adds the device, channel, timestamp and method headers, then signs a string made of
     * deviceId, channelId, timestamp and each parameter value in list order, joined by "&".
     * Parameter names are not part of the signed text. For deviceId D, channelId C, timestamp T
     * and values [1, x], the signed text is "D&C&T&1&x". The timestamp uses the device's local
     * time in yyyyMMddHHmmss form, and one value goes into both the header and the signed text.
     */
    private static void addAuthHeaders(AbstractHttpMessage abstractHttpMessage, List<NameValuePair> list, HttpConfig httpConfig) {
        abstractHttpMessage.addHeader("auth-deviceid", httpConfig.deviceId);
        abstractHttpMessage.addHeader("auth-channelid", httpConfig.channelId);
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        abstractHttpMessage.addHeader("auth-timestamp", timestamp);
        abstractHttpMessage.addHeader("auth-signature-method", "HmacSHA1");
        // signed text: deviceId&channelId&timestamp&value1&value2...
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(httpConfig.deviceId).append("&");
        stringBuffer.append(httpConfig.channelId).append("&");
        stringBuffer.append(timestamp).append("&");
        if (list != null && list.size() > 0) {
            for (NameValuePair nameValuePair : list) {
                // Values are signed raw, not URL-encoded. A null value is appended as the text
                // "null".
                stringBuffer.append(nameValuePair.getValue()).append("&");
            }
        }
        // Dropping the last character always removes a trailing "&", since at least the three
        // fixed fields were appended with one. The result of IntParser.sign becomes the
        // auth-signature header.
        String signature = IntParser.sign(stringBuffer.substring(0, stringBuffer.length() - 1));
        Logger.debug("HttpUtils", "auth_signature:" + signature);
        abstractHttpMessage.addHeader("auth-signature", signature);
    }
}
