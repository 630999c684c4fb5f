/*
 * Polls the configured device id source on the handler's thread and, once a usable id appears,
 * hands it to the device id store; until then it reposts itself every period.
 */
package app.device.schedule;

import android.os.Handler;
import android.text.TextUtils;

import app.device.core.base.AppConfig;
import app.util.log.Logger;

/**
 * 按间隔检查, 直到取得有效的设备id(did)
 *
 */
public class DeviceIdTask extends DelayedTask {
	DeviceIdTask(Handler handler, long initialDelay, long period) {
		super(handler, initialDelay, period);
	}

	@Override
	public void run() {
		// 获得设备id
		String did = AppConfig.getDeviceIdSource().getDeviceId();
		// Null, empty and "0" all count as no id yet.
		if (TextUtils.isEmpty(did) || "0".equals(did)) {
			// 过了指定时间再次检查是否获取到did
			startAfter(getPeriod());
			Logger.debug("[DeviceIdTask] did is null, continue check.");
		} else {
			// did有效, 保存did
			AppConfig.getDeviceIdStore().saveDeviceId(did);
			Logger.debug("[DeviceIdTask] did is " + did);
		}
	}
}
