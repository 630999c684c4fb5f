package com.melnodex.mobads;

import java.util.List;

/**
 * 百度原生广告监听器 <br>
 * 
 */
public interface IBaiduNativeNetworkListener {
	/**
	 * 网络请求失败的回调函数
	 * @param iNativeErrorCode
	 *            网络请求的错误信息，如果需要处理可通过{@link INativeErrorCode#getErrorCode()} 获取具体的错误码
	 */
	public abstract void onNativeFail(INativeErrorCode iNativeErrorCode);

	/**
	 * 网络请求成功的回调函数
	 * 
	 * @param nativeResponse
	 *            广告内容列表
	 */
	public abstract void onNativeLoad(List<INativeResponse> nativeResponse);
}
