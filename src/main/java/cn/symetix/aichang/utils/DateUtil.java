/*
 * Formats Calendar values and timestamps into display strings, mostly as relative times measured
 * against the current clock. The relative converters take Unix seconds and multiply by 1000 before
 * handing values to the shared SimpleDateFormat fields. getZhongWenTime and the two-argument
 * getTime take milliseconds directly.
 */
package cn.symetix.aichang.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static DateFormat dfMonth = new SimpleDateFormat("MM-dd HH:mm");
	private static DateFormat dfHour = new SimpleDateFormat("HH:mm");
	private static DateFormat dfYear = new SimpleDateFormat("yyyy");
	private static DateFormat dfDay = new SimpleDateFormat("yy-MM-dd");
	private static DateFormat dfDay2 = new SimpleDateFormat("yyyy-MM-dd");

	public static String getDate(Calendar cal, String separator) {
		int month, day;
		// Calendar.MONTH is zero-based, so 1 is added. Single digits are zero-padded, e.g. month
		// index 2 and day 5 with a '-' separator give year-03-05.
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);

		StringBuffer sb = new StringBuffer();
		sb.append(cal.get(Calendar.YEAR));
		sb.append(separator);
		if (month < 10) {
			sb.append(0);
		}
		sb.append(month);
		sb.append(separator);
		if (day < 10) {
			sb.append(0);
		}
		sb.append(day);

		return sb.toString();

	}

	public static String getTimeWithMillSec(Calendar cal, String separator) {
		return getTime(cal, true, separator);
	}

	public static String getTime(Calendar cal, boolean isMillisecond,
			String separator) {
		int hour, minute, second, millisecond;
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		second = cal.get(Calendar.SECOND);
		millisecond = cal.get(Calendar.MILLISECOND);

		StringBuffer sb = new StringBuffer();
		if (hour < 10) {
			sb.append(0);
		}
		sb.append(hour);
		sb.append(separator);
		if (minute < 10) {
			sb.append(0);
		}
		sb.append(minute);
		sb.append(separator);
		if (second < 10) {
			sb.append(0);
		}
		sb.append(second);

		// Milliseconds are padded to three digits, so 7 becomes 007 and 45 becomes 045.
		if (isMillisecond) {
			sb.append(separator);
			if (millisecond < 10) {
				sb.append("00");
			} else if (millisecond < 100) {
				sb.append("0");
			}
			sb.append(millisecond);
		}

		return sb.toString();
	}

	/**
	 * 将时间戳转换为时间
	 */
	public static String convertTimeTime(long seconds) {
		String dayTime = null;

		Long curTime = System.currentTimeMillis() / 1000;

		// The cast applies to the difference in seconds before the division by 60. A timestamp in
		// the future gives a negative count and falls into the just-now branch.
		int min = (int) (curTime - seconds) / 60;

		if (min < 1) {
			dayTime = "刚刚";
		} else if (min < 60) {
			dayTime = String.format("%1$s分钟前", String.valueOf(Math.abs(min)));
		} else {
			// An hour or more in the past falls back to the full year-month-day hour:minute
			// format.
			dayTime = df.format(seconds * 1000);
		}
		return dayTime;

	}

	/**
	 * 将时间戳转换为时间
	 */
	public static String converDayTime(long seconds) {
		String dayTime = null;

		Long curTime = System.currentTimeMillis() / 1000;

		int min = (int) (curTime - seconds) / 60;

		if (min < 1) {
			dayTime = "刚刚";
		} else if (min >= 1 && min < 60) {
			dayTime = String.format("%1$s分钟前", String.valueOf(min));
		} else {
			// Today is detected by comparing the yy-MM-dd parts of now and of the timestamp in the
			// default time zone. Anything an hour or more old but on the same calendar day
			// therefore shows only HH:mm after the today prefix.
			String[] nowArray = dfDay.format(System.currentTimeMillis())
					.split("-");
			String[] oldArray = dfDay.format(seconds * 1000).split("-");

			if (nowArray.length > 2 && oldArray.length > 2
					&& nowArray[0].equals(oldArray[0])
					&& nowArray[1].equals(oldArray[1])
					&& nowArray[2].equals(oldArray[2])) {
				dayTime = String.format("今天 %1$s", dfHour.format(seconds * 1000));
			} else {
				dayTime = df.format(seconds * 1000);
			}
		}
		return dayTime;
	}

	public static String converTime(long time) {
		String result = null;
		Long currentTime = System.currentTimeMillis() / 1000;

		int min = (int) (currentTime - time) / 60;

		if (min < 1) {
			result = "刚刚";
		} else if (min >= 1 && min < 60) {
			result = String.format("%1$s分钟前", String.valueOf(min));
		} else if (min >= 60 && min < 24 * 60) {
			result = String.format("%1$s小时前", String.valueOf(min / 60));
		} else if (min >= 24 * 60 && min < 24 * 60 * 6) {
			result = String.format("%1$s天前", String.valueOf(min / (24 * 60)));
		} else {
			String[] dateParts = dfDay2.format(time * 1000).split("-");
			Calendar cal = Calendar.getInstance();
			// The year is dropped when the timestamp falls in the current calendar year.
			if ((new StringBuilder(String.valueOf((cal.get(Calendar.YEAR)))))
					.toString().equalsIgnoreCase(dateParts[0])) {
				result = new StringBuilder(String.valueOf(dateParts[1])).append(
						"月").append(dateParts[2]).append("日").toString();
			} else {
				result = new StringBuilder(String.valueOf(dateParts[0]))
						.append("年").append(dateParts[1]).append("月")
						.append(dateParts[2]).append("日").toString();
			}
		}

		return result;
	}

	public static String getZhongWenTime(long time) {
		// Takes milliseconds, unlike converTime, and always includes the year.
		String[] dateParts = dfDay2.format(time).split("-");
		return new StringBuilder(String.valueOf(dateParts[0])).append("年")
				.append(dateParts[1]).append("月").append(dateParts[2]).append("日")
				.toString();
	}

	public static String getTime(long timestamp, String format) {
		// A new formatter is built on each call, so any pattern can be passed; the timestamp is in
		// milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(timestamp);

		return sdf.format(date);
	}
}
