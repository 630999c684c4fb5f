package news.lib.core;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.cailing.R;
import com.melnodex.duonewslib.ad.AdManager;

/** 资讯库: 主线程的Handler、广告管理器(创建时加载热搜词)、详情页的主题色 */
public class NewsManager {
    private static NewsManager instance;
    private final AdManager adManager = new AdManager();

    private NewsManager() {
        adManager.load();
    }

    public static synchronized NewsManager getInstance() {
        if (instance == null) {
            instance = new NewsManager();
        }
        return instance;
    }

    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public int getStatusBarColor() {
        return R.color.news_theme;
    }

    public int getThemeBackground() {
        return R.color.news_theme;
    }
}
