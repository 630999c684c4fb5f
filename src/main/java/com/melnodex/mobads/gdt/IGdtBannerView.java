package com.melnodex.mobads.gdt;

/**
 * 广点通横幅广告的开放API接口 <br>
 * 由插件中的 GdtBannerViewWrapper 实现，通过 DGdtUtils.getBannerView 取得；应用中只作类型使用。
 */
public interface IGdtBannerView {
}
