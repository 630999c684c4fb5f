package com.melnodex.mobads.gdt;

/**
 * 广点通开屏广告状态监听器 <br>
 */
public interface IGdtSplashAdListener {
	/* 广告成功展示时调用 */
	void onADPresent();

	/* 广告被点击时调用 */
	void onADClicked();

	/* 广告消失时调用 */
	void onADDismissed();

	/*
	 * 拉取广告失败或者倒计时完成时没有广告 <br>
	 * @param errorCode 错误码
	 */
	void onNoAD(int errorCode);
}
