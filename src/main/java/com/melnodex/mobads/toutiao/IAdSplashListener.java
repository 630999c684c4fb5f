package com.melnodex.mobads.toutiao;

/**
 * 今日头条开屏广告状态监听器 <br>
 * 只作为 IAdSplash.setAdListener 的参数类型；应用中没有实现或调用它的地方（插件已取消今日头条）。
 */
public interface IAdSplashListener {
}
