package com.melnodex.mobads.gdt.nativ;

/**
 * 广点通自渲染2.0原生广告的开放API接口 <br>
 * 由插件中的 GdtNativeUnifiedADWrapper 实现，通过 DGdtUtils.getNativeUnifiedAD 取得；应用中只作类型使用。
 */
public interface IGdtNativeUnifiedAD {
}
