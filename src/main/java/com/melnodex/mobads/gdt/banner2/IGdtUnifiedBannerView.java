package com.melnodex.mobads.gdt.banner2;

/**
 * 广点通统一横幅广告的开放API接口 <br>
 * 由插件中的 GdtUnifiedBannerViewWrapper 实现，通过 DGdtUtils.getUnifiedBannerView 取得；应用中只作类型使用。
 */
public interface IGdtUnifiedBannerView {
}
