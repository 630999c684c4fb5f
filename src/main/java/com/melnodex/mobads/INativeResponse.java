package com.melnodex.mobads;

import android.content.Context;
import android.view.View;

/**
 * 百度原生广告的一条广告内容 <br>
 */
public interface INativeResponse {
	/**
	 * 广告是否仍然有效（未过期）
	 */
	public abstract boolean isAdAvailable(Context context);

	public abstract String getTitle();

	public abstract String getDesc();

	public abstract String getIconUrl();

	/**
	 * 上报展现
	 * 
	 * @param view
	 *            展示广告的View
	 */
	public abstract void recordImpression(View view);

	/**
	 * 处理点击
	 * 
	 * @param view
	 *            被点击的View
	 */
	public abstract void handleClick(View view);
}
