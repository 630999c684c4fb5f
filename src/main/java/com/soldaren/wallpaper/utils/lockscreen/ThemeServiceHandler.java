/*
 * Receives message 7200 from XiaomiLockScreenSetter.onServiceConnected, then applies the pending lock-screen wallpaper
 * on the looper thread and unbinds the service.
 */
package com.soldaren.wallpaper.utils.lockscreen;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ThemeServiceHandler extends Handler {
	private XiaomiLockScreenSetter setter;

	ThemeServiceHandler(XiaomiLockScreenSetter owner) {
		setter = owner;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
			case 7200:
				if (setter.pendingPath != null) {
					if (setter.applyLockWallpaper(setter.pendingPath)) {
						Toast.makeText(setter.context, "锁屏壁纸设置成功。", Toast.LENGTH_SHORT).show();
					}
					// Unbinds even when applying fails, but only if a path was pending, and then lets
					// setWallpaper take the next request.
					setter.context.unbindService(setter);
					setter.pendingPath = null;
				}
				break;
		}
	}
}
