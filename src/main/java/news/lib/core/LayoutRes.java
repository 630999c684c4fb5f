package news.lib.core;

import com.melnodex.cailing.R;

/** The news screens' layouts, their items and the article page (R.layout). */
public final class LayoutRes {
    public static final int activity_main_duo_news = R.layout.activity_main_duo_news;
    public static final int activity_search = R.layout.news_activity_search;
    public static final int footer = R.layout.news_footer;
    public static final int fragment_duo_news = R.layout.fragment_duo_news;
    public static final int fragment_hot_word = R.layout.fragment_hot_word;
    public static final int fragment_news = R.layout.fragment_news;
    public static final int fragment_search_result = R.layout.news_fragment_search_result;
    public static final int hot_word_item = R.layout.hot_word_item;
    public static final int imageLayout = R.layout.news_item_image;
    public static final int loadMoreLayout = R.layout.news_item_load_more;
    public static final int multiImageLayout = R.layout.news_item_multi_image;
    public static final int newsDetail = R.layout.news_detail;
    public static final int placeholderLayout = R.layout.news_item_placeholder;
    public static final int plainItem = R.layout.news_search_item_plain;
    public static final int singleImageItem = R.layout.news_search_item_single_image;
    public static final int singleImageLayout = R.layout.news_item_single_image;
    public static final int threeImageItem = R.layout.news_search_item_three_image;
    public static final int videoItem = R.layout.news_search_item_video;
    public static final int videoLayout = R.layout.news_item_video;
}
