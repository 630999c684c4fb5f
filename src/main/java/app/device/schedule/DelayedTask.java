/*
 * Posts itself on a Handler, first after the initial delay and later after any chosen delay;
 * subclasses implement run and call startAfter with the period to repeat.
 */
package app.device.schedule;

import android.os.Handler;

/**
 * 延时执行的任务
 */
public abstract class DelayedTask implements Runnable {

	/* 初次延迟时间 */
	private final long initialDelay;

	/* 延迟时间 */
	private final long period;

	private Handler handler;

	DelayedTask(Handler handler, long initialDelay, long period) {
		this.handler = handler;
		this.initialDelay = initialDelay;
		this.period = period;
	}

	/** 开始执行 */
	void start() {
		// A zero or negative delay posts the task right away instead of using a timed post.
		if (getInitialDelay() > 0)
			handler.postDelayed(this, getInitialDelay());
		else
			handler.post(this);
	}

	/** 指定延迟执行 */
	void startAfter(long delay) {
		if (delay > 0)
			handler.postDelayed(this, delay);
		else
			handler.post(this);
	}

	/** 初次延迟时间 */
	long getInitialDelay() {
		return initialDelay;
	}

	/** 再次执行的间隔时间 */
	long getPeriod() {
		return period;
	}
}
