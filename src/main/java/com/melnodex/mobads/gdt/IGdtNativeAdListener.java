package com.melnodex.mobads.gdt;

import java.util.List;

/**
 * 广点通原生广告状态监听器 <br>
 */
public interface IGdtNativeAdListener {
	/* 广告加载成功 */
	void onADLoaded(List<IGdtNativeAdDataRef> list);

	/*
	 * 没有拉取到广告 <br>
	 * @param errorCode 错误码
	 */
	void onNoAD(int errorCode);

	/* 广告状态变化（如应用下载状态） */
	void onADStatusChanged(IGdtNativeAdDataRef adData);

	/* 某条广告出错 */
	void onADError(IGdtNativeAdDataRef adData, int errorCode);
}
