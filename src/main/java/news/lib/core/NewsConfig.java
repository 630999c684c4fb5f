package news.lib.core;

import com.melnodex.cailing.R;
import com.melnodex.util.AppState;

import news.lib.core.data.NewsParams;

/** 资讯的配置: 主题色、频道标签的颜色、是否插广告 */
public class NewsConfig {
    private static NewsConfig instance;

    public static synchronized NewsConfig getInstance() {
        if (instance == null) {
            instance = new NewsConfig();
            // 资讯库随配置一起启动: 广告管理器开始加载热搜词
            NewsManager.getInstance();
        }
        return instance;
    }

    public int getThemeColor() {
        return R.color.news_theme;
    }

    public int getTabTextColor() {
        return R.color.news_tab_text;
    }

    public int getTabSelectedTextColor() {
        return R.color.news_tab_selected;
    }

    /** 会员不看广告 */
    public boolean isAdEnabled() {
        return !AppState.isVipUser();
    }

    /** 有了电话权限，请求参数里的设备号重新读取 */
    public void onPhonePermissionGranted() {
        NewsParams.getInstance().resetDeviceId();
    }
}
