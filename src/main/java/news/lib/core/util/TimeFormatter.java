package news.lib.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 新闻的时间: 时长、相对时间、日期(时间都以秒计) */
public class TimeFormatter {

    /** 时长，如 03:25 或 1:02:03 */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** 相对现在的时间: 刚刚、N分钟前、N小时前，一天以前的是日期 */
    public static String formatTime(long seconds) {
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 3600) {
            return diff / 3600 + "小时前";
        }
        return formatDate(seconds);
    }

    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000));
    }
}
