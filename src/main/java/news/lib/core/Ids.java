package news.lib.core;

import com.melnodex.cailing.R;

/** View ids of the news host and the hot-word items (R.id). */
public final class Ids {
    public static final int key_word_text = R.id.key_word_text;
    public static final int main_container = R.id.main_news_container;
    public static final int new_flag_icon = R.id.new_flag_icon;
    public static final int rank_text = R.id.rank_text;
    public static final int trend_icon = R.id.trend_icon;
}
