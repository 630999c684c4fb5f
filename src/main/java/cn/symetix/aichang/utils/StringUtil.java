/*
 * Small string helpers: reading a URL-decoded string field from a JSONObject, and counting CJK
 * ideographs in a string.
 */
package cn.symetix.aichang.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtil {
    public final static String Encoding = "utf-8";

    /**
     * A missing key yields defaultvalue, which is also URL-decoded, e.g. "a%20b+c" becomes "a b
     * c". If decoding throws, the raw value is returned. A null jsonobj returns defaultvalue
     * untouched.
     */
    public static String optStringFromJson(JSONObject jsonobj, String name, String defaultvalue) {
        if (jsonobj != null) {
            String rawValue = "";
            try {
                rawValue = jsonobj.optString(name, defaultvalue);

                return URLDecoder.decode(rawValue, Encoding);
            } catch (UnsupportedEncodingException e1) {

                e1.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
            return rawValue;
        }
        return defaultvalue;
    }

    public static int getChineseCount(String strName) {
        // The pattern has no groups, so groupCount() is 0 and the inner loop adds one per match;
        // "ab中文" gives 2.
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(strName);
        int count = 0;
        while (m.find()) {
            for (int j = 0; j <= m.groupCount(); j++) {
                count++;
            }
        }
        return count;
    }

}
