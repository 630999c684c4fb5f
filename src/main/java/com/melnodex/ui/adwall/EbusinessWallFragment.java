/*
 * Inflates a static layout and works out an ad list URL from device identifiers, logging how long
 * onCreateView takes. The url field starts with a built-in address carrying the values of
 * DeviceInfo.getMacAddress and getDeviceId2; if MobclickAgent.getConfigParams returns a non-empty string for
 * "taobao_url", that string plus the same two values replaces it.
 */
package com.melnodex.ui.adwall;

import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.DeviceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.umeng.analytics.MobclickAgent;

public class EbusinessWallFragment extends Fragment {
	
	private String url = "http://w.m.taobao.com/api/wap?slot_id=YOUR_SLOT_ID&resource_type=itemlist&mc="
			+ DeviceInfo.getMacAddress() + "&device_id=" + DeviceInfo.getDeviceId2(RingDDApp.getContext());
	
	private class WallHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
		}
	}

	private WallHandler handler = new WallHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.debug("EbusinessWallFragment","EbusinessWallFragment onCreateView in");
		long current = System.currentTimeMillis();
		View middle = inflater.inflate(
			R.layout.fragment_ebusiness_wall, container, false);
		String taobaoUrl = MobclickAgent.getConfigParams(getActivity(), "taobao_url");
		if(!TextUtils.isEmpty(taobaoUrl)) {
			// The replacement names the device id parameter imei, while the default names it
			// device_id; the mac value is mc in both.
			url = taobaoUrl + "&mc=" + DeviceInfo.getMacAddress() + "&imei=" + DeviceInfo.getDeviceId2(RingDDApp.getContext());
			AppLog.debug("EbusinessWallFragment", "url:" + url);
		}

		AppLog.debug("EbusinessWallFragment", "EbusinessWallFragment onCreateView out, cost:" + (System.currentTimeMillis() - current));
		return middle;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
