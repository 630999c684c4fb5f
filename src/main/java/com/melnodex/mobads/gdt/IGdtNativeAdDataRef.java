package com.melnodex.mobads.gdt;

import android.view.View;

/**
 * 广点通原生广告的一条广告数据 <br>
 */
public interface IGdtNativeAdDataRef {
	String getTitle();

	String getDesc();

	String getIconUrl();

	/**
	 * 上报曝光
	 * 
	 * @param view
	 *            展示广告的View
	 */
	void onExposured(View view);

	/**
	 * 处理点击
	 * 
	 * @param view
	 *            被点击的View
	 */
	void onClicked(View view);
}
