package com.melnodex.mobads;

/**
 * 发起广告请求的控制类. <br>
 */
public interface IRequestParameters {
	/**
	 * 是否是要展示下载的时候的确认提示框
	 */
	public boolean isConfirmDownloading();
}
