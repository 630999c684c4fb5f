package news.lib.core;

import com.melnodex.cailing.R;

/** The hot words' trend icons (R.drawable). */
public final class Drawables {
    public static final int ic_trend_up = R.drawable.ic_trend_up;
    public static final int ic_trend_down = R.drawable.ic_trend_down;
}
