/*
 * Builds a list of delayed tasks that share one Handler and starts them together; the constructor
 * adds only the device id task.
 */
package app.device.schedule;

import android.content.Context;
import android.os.Handler;

import app.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理定时任务
 */
public final class ScheduleTaskManager {

	/** 设备id任务的初次延迟 */
	private final static long DEVICE_ID_INITIAL_DELAY = 0;

	/** 设备id任务的再次执行延迟 */
	private final static long DEVICE_ID_PERIOD = 15000;

	/** 执行列表 */
	private List<DelayedTask> tasks = new ArrayList<DelayedTask>(3);

	private ScheduleTaskManager(Handler handler, Context context) {
		// Initial delay 0 runs the first check right away, and retries follow every 15000 ms until
		// an id is found.
		DeviceIdTask deviceIdTask = new DeviceIdTask(handler, DEVICE_ID_INITIAL_DELAY, DEVICE_ID_PERIOD);
		tasks.add(deviceIdTask); // 添加设备id任务
	}

	/** 获得实例 */
	public static ScheduleTaskManager create(Handler handler, Context context) {
		return new ScheduleTaskManager(handler, context);
	}

	/** 启动所有任务 */
	public void runAll() {
		Logger.debug("[ScheduleTaskManager] execute, task size=" + tasks.size());
		for (DelayedTask task : tasks) {
			// A task that throws while being scheduled is skipped, so the rest still start.
			try {
				task.start();
			} catch (Throwable e) {
				// catch and ignore
			}
		}
	}
}
