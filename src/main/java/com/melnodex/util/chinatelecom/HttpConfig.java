/*
 * Holds the endpoint base URL and the device and channel identifiers that HttpUtils reads directly
 * to build request URLs and signed auth headers; instances come only from the two factories, which
 * currently set identical values.
 */
package com.melnodex.util.chinatelecom;

public class HttpConfig {
    String channelId;
    String deviceId;
    String url;

    private HttpConfig() {
    }

    public static HttpConfig createDefault() {
        HttpConfig httpConfig = new HttpConfig();
        // The URL must end in "?" because HttpUtils appends "cmd=..." straight after it.
        httpConfig.url = "https://api.ringtone.example/ct/ct_v1.php?";
        httpConfig.channelId = "YOUR_CHANNEL_ID";
        httpConfig.deviceId = "YOUR_DEVICE_ID";
        return httpConfig;
    }

    public static HttpConfig createBackup() {
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.url = "https://api.ringtone.example/ct/ct_v1.php?";
        httpConfig.channelId = "YOUR_CHANNEL_ID";
        httpConfig.deviceId = "YOUR_DEVICE_ID";
        return httpConfig;
    }
}
