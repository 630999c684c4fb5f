package news.lib.core.stat;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/** 资讯的统计事件，交给友盟 */
public class StatUtils {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEventMap(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }

    public static void onEventValue(Context context, String eventId, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("value", value);
        MobclickAgent.onEvent(context, eventId, map);
    }
}
