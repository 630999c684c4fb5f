package news.lib.core;

import com.melnodex.cailing.R;

/** View ids of the news screens (R.id). */
public final class ViewIds {
    public static final int hot_word_list = R.id.hot_word_recycler_view;
    public static final int news_error_icon = R.id.news_error_icon;
    public static final int news_error_layout = R.id.news_error_layout;
    public static final int news_error_stub = R.id.news_error_stub;
    public static final int news_error_text = R.id.news_error_text;
    public static final int news_list = R.id.news_recycler_view;
    public static final int news_pager = R.id.duo_news_view_pager;
    public static final int news_refresh_layout = R.id.news_refresh_layout;
    public static final int news_search_bar = R.id.news_search_bar;
    public static final int news_tabs = R.id.duo_news_tab;
    public static final int news_title_bar = R.id.news_title_bar;
    public static final int search_back = R.id.search_back;
    public static final int search_button = R.id.search_button;
    public static final int search_clear = R.id.search_clear;
    public static final int search_fragment_container = R.id.search_fragment_container;
    public static final int search_input = R.id.search_input;
    public static final int search_keyword = R.id.search_keyword;
    public static final int search_result_list = R.id.search_result_recycler_view;
    public static final int search_title_bar = R.id.search_title_bar;
}
