package com.melnodex.mobads.gdt.banner2;

/**
 * 广点通统一横幅广告状态监听器 <br>
 * 作为 DGdtUtils.getUnifiedBannerView 的参数交给插件；应用中没有实现它的地方，只作类型使用。
 */
public interface IGdtUnifiedBannerADListener {
}
