package com.melnodex.mobads;

/**
 * 百度原生广告API接口 <br>
 */
public interface IBaiduNative {

	/**
	 * 发起百度原生广告请求
	 */
	public abstract void makeRequest();

	/**
	 * 发起百度原生广告请求
	 * 
	 * @param requestParameters
	 *            广告属性配置
	 */
	public abstract void makeRequest(IRequestParameters requestParameters);
}
