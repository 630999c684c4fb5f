package com.melnodex.mobads;

/**
 * 百度原生广告返回的错误
 */
public interface INativeErrorCode {
	/** 
	 * 获取错误码
	 */
	public abstract int getErrorCode();
}
