/*
 * Holds the Android resource ids used by the pull-to-refresh header as mutable static ints,
 * grouped by resource type. Every field starts at 0 and is not assigned here, so each must be set
 * before a LoadingLayout is constructed.
 */
package cn.symetix.aichang.res;

public final class AppResources {

    public static final class Drawables {
        public static int pulltorefresh_down_arrow;
        public static int pulltorefresh_up_arrow;
    }

    public static final class Ids {
        public static int pull_to_refresh_image;
        public static int pull_to_refresh_progress;
        public static int pull_to_refresh_sub_text;
        public static int pull_to_refresh_text;
    }

    public static final class Layouts {
        public static int pull_to_refresh_header;
    }

    public static final class Strings {
        public static int pull_to_refresh_from_bottom_pull_label;
        public static int pull_to_refresh_from_bottom_refreshing_label;
        public static int pull_to_refresh_from_bottom_release_label;
        public static int pull_to_refresh_pull_label;
        public static int pull_to_refresh_refreshing_label;
        public static int pull_to_refresh_release_label;
    }

    /**
     * Indexes into the TypedArray that LoadingLayout receives, used with hasValue and the getters.
     */
    public static final class Styleable {
        public static int PullToRefresh_ptrHeaderBackground;
        public static int PullToRefresh_ptrHeaderSubTextColor;
        public static int PullToRefresh_ptrHeaderTextColor;
    }
}
