package com.melnodex.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 录制/截取铃声时的时间显示: setDuration 显示一个时长 "分:秒",
 * setProgress 显示试听进度 "当前/总长".
 */
public class Chronometer extends TextView {

	public Chronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDuration(0);
	}

	/** @param seconds 时长, 秒 */
	public void setDuration(long seconds) {
		setText(format(seconds));
	}

	/**
	 * @param current 当前位置, 秒
	 * @param total 总长, 秒
	 */
	public void setProgress(int current, int total) {
		if (current < 0) {
			current = 0;
		}
		if (current > total) {
			current = total;
		}
		setText(format(current) + "/" + format(total));
	}

	private static String format(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
