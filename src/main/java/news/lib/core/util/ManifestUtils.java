package news.lib.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** 清单里的资讯开关: meta-data news_auto_play(视频新闻打开后自动播放，默认开) */
public class ManifestUtils {

    public static boolean isAutoPlayEnabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null || info.metaData.getBoolean("news_auto_play", true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
