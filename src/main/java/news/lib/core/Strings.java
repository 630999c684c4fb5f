package news.lib.core;

import com.melnodex.cailing.R;

/** The news screens' strings (R.string). */
public final class Strings {
    public static final int news_load_failed = R.string.news_load_failed;
    public static final int news_network_error = R.string.news_network_error;
}
