package news.lib.core;

import com.melnodex.cailing.R;

/** The news screens' layouts (R.layout). */
public final class Layouts {
    public static final int activity_main_duo_news = R.layout.activity_main_duo_news;
    public static final int activity_search = R.layout.news_activity_search;
    public static final int fragment_duo_news = R.layout.fragment_duo_news;
    public static final int fragment_hot_word = R.layout.fragment_hot_word;
    public static final int fragment_news = R.layout.fragment_news;
    public static final int fragment_search_result = R.layout.news_fragment_search_result;
    public static final int hot_word_item = R.layout.hot_word_item;
}
