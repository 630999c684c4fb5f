package com.melnodex.mobads.gdt.splash;

/**
 * 广点通开屏广告的开放API接口 <br>
 * 由插件中的 GdtAdSplashWrapper 实现，通过 DGdtUtils.getSplashAd 取得；应用中只作类型使用。
 */
public interface IGdtSplashAd {
}
