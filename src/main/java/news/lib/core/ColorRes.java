package news.lib.core;

import com.melnodex.cailing.R;

/** The news lists' colours (R.color). */
public final class ColorRes {
    public static final int activeColor = R.color.news_active;
    public static final int label = R.color.news_label;
    public static final int labelColor = R.color.news_label;
    public static final int readTitleColor = R.color.news_title_read;
    public static final int titleRead = R.color.news_title_read;
    public static final int titleUnread = R.color.news_title_unread;
    public static final int unreadTitleColor = R.color.news_title_unread;
}
