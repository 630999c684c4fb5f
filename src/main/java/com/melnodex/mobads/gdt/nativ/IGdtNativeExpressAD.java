package com.melnodex.mobads.gdt.nativ;

/**
 * 广点通模板广告的开放API接口 <br>
 * 由插件中的 GdtNativeExpressADWrapper 实现，通过 DGdtUtils.getNativeExpressAD 取得；应用中只作类型使用。
 */
public interface IGdtNativeExpressAD {
}
