/*
 * Pulls query parameters out of URL strings and fills a ResultWrapper.StatusCodeInfo from them,
 * along with small helpers that split, check or rewrite URLs. parseUrlToItem calls URLRequest, and
 * URLRequest calls TruncateUrlPage, which lowercases the whole string, so every key and value
 * these return is lowercase. The ITEM_KEY table decides which parameters are read and which must
 * be present. All methods are static and share no state.
 */
package cn.symetix.aichang.utils;

import android.text.TextUtils;

import cn.symetix.aichang.api.KURL;

import com.garretra.kshare.requestobjs.ResultWrapper;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLUtils {

    private static final String TAG = "URLUtils";

    /**
     * Each constant pairs a query-parameter name with whether it may be missing or empty.
     * Declaration order is the order parseUrlToItem reads them in. Only URL, DATA_TYPE and
     * ACCESS_TYPE are required.
     */
    enum ITEM_KEY {
        TITLE("title", true),
        IMAGE("image", true),
        IMG("img", true),
        URL("url", false),
        DATA_TYPE("data_type", false),
        ACCESS_TYPE("access_type", false),
        KEYWORDS("keywords", true),
        VIEW_TYPE("view_type", true),
        CLOSE_VIEW("close_view", true),
        CONTENTS("contents", true);

        /**
         * These initial values are always replaced by the constructor.
         */
        private String value = "title";
        private boolean canEmpty = false;
        ITEM_KEY(String value, boolean canEmpty){
            this.value = value;
            this.canEmpty = canEmpty;
        }
    }

    /**
     * Returns null for empty input, for a missing required parameter, on any exception, or when
     * isKnownCode() rejects the filled item. Example: "x?url=a%2Fb&data_type=2&access_type=1"
     * gives platform "a/b", statusCode "2" and errorMessage "1"; without access_type it returns
     * null.
     */
    public static ResultWrapper.StatusCodeInfo parseUrlToItem(String loc) {
        if (TextUtils.isEmpty(loc)) {
            return null;
        }
        try {
            Map<String,String> map = URLRequest(loc);
            ResultWrapper.StatusCodeInfo item = new ResultWrapper.StatusCodeInfo();
            String value = map.get(ITEM_KEY.CLOSE_VIEW.value);
            // close_view为1时直接返回，其余参数不再解析
            if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("1")) {
                item.success = true;
                return item;
            }
            // Keys are handled in enum order, so when both image and img are given, img is written
            // last and its value ends up in traceId.
            for (ITEM_KEY key : ITEM_KEY.values()) {
                if(key == null || TextUtils.isEmpty(key.value)){
                    return null;
                }
                String data = map.get(key.value);
                // A parameter written as a bare "name" or as "name=" is stored as an empty string
                // and counts as missing here.
                if (TextUtils.isEmpty(data)) {
                    if (key.canEmpty) {
                        continue;
                    } else {
                        return null;
                    }
                }
                ULog.d(TAG, data);
                switch (key) {
                    case TITLE:
                        item.detailMessage = URLDecoder.decode(data, "UTF-8");
                        break;
                    case IMAGE:
                        item.traceId = URLDecoder.decode(data, "UTF-8");
                        break;
                    case IMG:
                        item.traceId = URLDecoder.decode(data, "UTF-8");
                        break;
                    case URL:
                        item.platform = URLDecoder.decode(data, "UTF-8");
                        break;
                    case DATA_TYPE:
                        // data_type, access_type and view_type are stored as they are, with no URL
                        // decoding.
                        item.statusCode = data;
                        break;
                    case ACCESS_TYPE:
                        item.errorMessage = data;
                        break;
                    case KEYWORDS:
                        item.version = URLDecoder.decode(data, "UTF-8");
                        break;
                    case VIEW_TYPE:
                        item.device = data;
                        break;
                    case CLOSE_VIEW:
                        if ("1".equalsIgnoreCase(data)) {
                            item.success = true;
                        }
                        break;
                    case CONTENTS:
                        item.extraJson = URLDecoder.decode(data, "UTF-8");
                        break;
                    default:
                        break;

                }

            }
            if (item.isKnownCode()) {
                return item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns the trimmed, lowercased part before the first '?', or null when there is no '?' or
     * nothing follows it, because split drops trailing empty strings. "A/b?" yields null and
     * "A/b?x=1" yields "a/b". A null argument throws.
     */
    public static String UrlPage(String strURL) {
        String strPage = null;
        String[] arrSplit = null;
        strURL = strURL.trim().toLowerCase();
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 0) {
            if (arrSplit.length > 1) {
                if (arrSplit[0] != null) {
                    strPage = arrSplit[0];
                }
            }
        }
        return strPage;
    }

    /**
     * Splits at the last '/'. It needs at least 4 characters, a slash that is not at index 0 and
     * at least one character after the slash. "ab/cd" gives ["ab", "cd"], while "abc/" and "/abc"
     * give null.
     */
    public static String[] UrlProgress(String strURL) {
        if (strURL != null && strURL.length() >= 4) {

            int start = strURL.lastIndexOf("/");
            String[] ret = new String[2];
            if (start > 0 && start <= strURL.length() - 2) {
                ret[0] = strURL.substring(0, start);
                ret[1] = strURL.substring(start + 1);
                System.out.println("ret_0: " + ret[0]);
                System.out.println("ret_1: " + ret[1]);
                return ret;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null whatever the input; a missing "://" or an address that does not parse only
     * prints a stack trace.
     */
    public static String UrlGetHost(String strURL) {
        try {
            String protocol = strURL.substring(0, strURL.indexOf("://"));
            String httpURL = strURL.replaceFirst(protocol, "http");

            // 只校验地址格式，不取出主机
            new URL(httpURL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String UrlReplaceHost(String strURL, String newHost) {
        String url = strURL;
        String protocol = "";
        try {
            protocol = strURL.substring(0, strURL.indexOf("://"));
            // The scheme is swapped for http because java.net.URL rejects unknown schemes.
            // replaceFirst treats the scheme text as a regular expression.
            String httpURL = strURL.replaceFirst(protocol, "http");

            URL parsedURL = new URL(httpURL);
            System.out.println("URL is " + parsedURL.toString());
            System.out.println("protocol is " + parsedURL.getProtocol());
            System.out.println("authority is " + parsedURL.getAuthority());
            System.out.println("file name is " + parsedURL.getFile());
            System.out.println("host is " + parsedURL.getHost());
            System.out.println("path is " + parsedURL.getPath());
            System.out.println("port is " + parsedURL.getPort());
            System.out.println("default port is " + parsedURL.getDefaultPort());
            System.out.println("query is " + parsedURL.getQuery());
            System.out.println("ref is " + parsedURL.getRef());

            url = protocol + "://" + newHost + parsedURL.getFile();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return url;
    }

    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;

        strURL = strURL.trim().toLowerCase();

        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }

        return strAllParam;
    }

    /**
     * Splits the query on '&' and each pair on '='. For "a=1=2" only "1" is kept, a later
     * duplicate key replaces an earlier one, a bare name maps to "", and empty segments from "&&"
     * are skipped. Values are not decoded. With no query it returns an empty map, never null.
     */
    public static Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();

        String[] arrSplit = null;

        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        // 每个键值为一组
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");

            // 解析出键值
            if (arrSplitEqual.length > 1) {
                // 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                if (!"".equals(arrSplitEqual[0])) {
                    // 只有参数没有值，值记为空
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * Puts the base URL and every entry of get into a new KURL and returns its urlEncode() result;
     * a null map adds no parameters.
     */
    public static String URLEncode(String url, Map<String, String> get) {
        KURL kurl = new KURL();
        kurl.baseURL = url;
        if (get != null)
            kurl.getParameter.putAll(get);

        return kurl.urlEncode();
    }
}
