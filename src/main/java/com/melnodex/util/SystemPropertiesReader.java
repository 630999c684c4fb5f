/*
 * Reads Android system properties through reflection on android.os.SystemProperties.get, caching
 * the looked-up method and each non-empty value in static fields.
 */
package com.melnodex.util;

import java.lang.reflect.Method;
import java.util.HashMap;

public class SystemPropertiesReader {

    private static HashMap<String, String> cache = new HashMap<String, String>();
    private static Method getMethod;

    public static String get(String key, String defaultValue) {
        String value = cache.get(key);
        if (null != value) {
            return value;
        }

        try {
            // Queries with "" as the fallback, so an unset property comes back empty. Empty
            // results are not cached and are looked up again on the next call; errors return
            // defaultValue.
            value = (String) getSystemPropertyMethod().invoke(null, key, "");
            if (null != value && !value.isEmpty()) {
                cache.put(key, value);
                return value;
            }
            return defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    private static Method getSystemPropertyMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (null == getMethod) {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            getMethod = clazz.getMethod("get", String.class, String.class);
        }

        return getMethod;
    }
}
