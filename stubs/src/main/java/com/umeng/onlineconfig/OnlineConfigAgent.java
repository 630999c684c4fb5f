/*
 * Stand-in for the Umeng online-config SDK (com.umeng.onlineconfig). The real agent fetches the
 * app's switches from Umeng's server and caches them; here the "fetched" values are the settings
 * file online_config.properties that ships with the stubs on the class path. A key that the file
 * does not hold answers "", as the real SDK does before it has fetched anything.
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class OnlineConfigAgent {

    private static final String TAG = "OnlineConfigAgent";

    /** The settings file, read from the class path. */
    private static final String SETTINGS_FILE = "/online_config.properties";

    private static OnlineConfigAgent instance;

    private volatile Properties params = new Properties();

    private OnlineConfigAgent() {
        // 手机上已缓存上次拉取的参数：启动时即可读到
        params = readSettings();
    }

    public static synchronized OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    /** Reads the settings again, as the real agent fetches them again from its server. */
    public void updateOnlineConfig(Context context) {
        params = readSettings();
    }

    public String getConfigParams(Context context, String key) {
        if (key == null) {
            return "";
        }
        String value = params.getProperty(key);
        return value == null ? "" : value;
    }

    private static Properties readSettings() {
        Properties settings = new Properties();
        InputStream in = OnlineConfigAgent.class.getResourceAsStream(SETTINGS_FILE);
        if (in == null) {
            Log.w(TAG, "no " + SETTINGS_FILE + " on the class path: every parameter answers \"\"");
            return settings;
        }
        try {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + SETTINGS_FILE, e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        return settings;
    }
}
