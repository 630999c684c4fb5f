package news.lib.core.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.melnodex.cailing.RingDDApp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 新闻流请求的参数: 频道、本频道第几次请求(新闻流每次给下一批)、设备号。
 */
public class NewsParams {
    private static NewsParams instance;
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private String deviceId;

    public static synchronized NewsParams getInstance() {
        if (instance == null) {
            instance = new NewsParams();
        }
        return instance;
    }

    public synchronized Map<String, String> build(String category) {
        Integer count = requestCounts.get(category);
        int page = count == null ? 0 : count;
        requestCounts.put(category, page + 1);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("category", category == null ? "" : category);
        params.put("page", String.valueOf(page));
        params.put("device_id", getDeviceId());
        return params;
    }

    public synchronized void resetDeviceId() {
        deviceId = null;
    }

    /** 有电话权限时用设备的IMEI，否则用ANDROID_ID */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getDeviceId() {
        if (deviceId == null) {
            Context context = RingDDApp.getAppContext();
            try {
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                deviceId = null;
            }
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId == null ? "" : deviceId;
    }
}
