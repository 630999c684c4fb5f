package news.lib.core;

import com.melnodex.cailing.R;

/** The article page's title-bar icons (R.drawable) and the news lists' text styles (R.style). */
public final class DimenRes {
    public static final int actionIconDark = R.drawable.news_action_dark;
    public static final int actionIconLight = R.drawable.news_action_light;
    public static final int backIconDark = R.drawable.news_back_dark;
    public static final int backIconLight = R.drawable.news_back_light;
    public static final int countTextSize = R.style.NewsCountText;
    public static final int countTextStyle = R.style.NewsCountText;
    public static final int labelTextSize = R.style.NewsBadgeText;
    public static final int topBadgeStyle = R.style.NewsBadgeText;
}
